// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Clipping configuration of a media item. */
public class x_2 {
    public final v_2 builder;

    public x_2(v_2 builder) {
        this.builder = builder;
    }
}
