// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package s;

/** A decoder as listed by {@link B_2#e}. */
public class DecoderInfo {
    public final String name;
    public final boolean softwareOnly;

    public DecoderInfo(String name, boolean softwareOnly) {
        this.name = name;
        this.softwareOnly = softwareOnly;
    }
}
