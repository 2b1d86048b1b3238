// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Clipping configuration builder of a media item. */
public class v_2 {
    public v_2() {
    }
}
