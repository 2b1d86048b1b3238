// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Live configuration of a media item. */
public class B_2 {
    public final A_2 builder;

    public B_2(A_2 builder) {
        this.builder = builder;
    }
}
