// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.codec;

/** A codec. */
public class CodecInfo {
    public final String name;

    public CodecInfo(String name) {
        this.name = name;
    }
}
