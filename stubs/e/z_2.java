// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** DRM configuration of a media item. */
public class z_2 {
    public final y_2 builder;

    public z_2(y_2 builder) {
        this.builder = builder;
    }
}
