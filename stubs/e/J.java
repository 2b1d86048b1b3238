// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Media metadata. */
public class J {
    public static final J H = new J();
}
