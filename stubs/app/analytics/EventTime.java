// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.analytics;

/** Time of an analytics event. */
public class EventTime {
    public final long realtimeMs;

    public EventTime(long realtimeMs) {
        this.realtimeMs = realtimeMs;
    }
}
