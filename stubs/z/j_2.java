// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package z;

/** Scheduled task. */
public class j_2 {
    public void k() {
    }
}
