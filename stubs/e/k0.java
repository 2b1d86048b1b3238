// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Video size, reported to the listeners' {@code k}. */
public class k0 {
    public int height;
}
