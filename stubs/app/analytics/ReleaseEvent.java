// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.analytics;

/** The player was released. */
public class ReleaseEvent {
    public final EventTime eventTime;

    public ReleaseEvent(EventTime eventTime) {
        this.eventTime = eventTime;
    }
}
