// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Track override: a track group and the chosen track in it. */
public class c0_2 {
    public final Object group;
    public final int track;

    public c0_2(Object group, int track) {
        this.group = group;
        this.track = track;
    }
}
