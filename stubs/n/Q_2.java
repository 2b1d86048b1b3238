// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n;

/** Audio track provider / offload support. */
public class Q_2 {
    public static final Q_2 a = new Q_2();
}
