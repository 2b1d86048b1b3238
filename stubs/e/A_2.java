// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Live configuration builder of a media item. */
public class A_2 {
    public A_2() {
    }
}
