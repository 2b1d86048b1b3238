// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n;

/** Audio capabilities. */
public class g_2 {
    public static final g_2 c = new g_2();
}
