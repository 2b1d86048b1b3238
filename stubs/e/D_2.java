// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Request metadata of a media item. */
public class D_2 {
    public static final D_2 a = new D_2();
}
