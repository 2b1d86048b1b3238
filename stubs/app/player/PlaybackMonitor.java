// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.player;

/** Counts the time since its last reset. */
public class PlaybackMonitor {
    /** What the monitor reports to. */
    public static class Host {
        public Object target;
    }

    public final Host host = new Host();
    public long elapsedSinceReset;
}
