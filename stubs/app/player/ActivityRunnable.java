// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.player;

/** Target of a {@link PlaybackMonitor}: refreshes when asked. */
public class ActivityRunnable {
    public boolean needsRefresh;
}
