/*
 * Per-track bookkeeping holding a counter, an active flag, a last time and two JitterTrackers.
 */
package app.capture;

public final class TrackState {
    public int counter;
    public boolean active;
    public long lastTime;
    public JitterTracker fastTracker;
    public JitterTracker slowTracker;
}
