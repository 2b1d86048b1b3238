// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.analytics;

import android.os.SystemClock;

import java.util.ArrayList;

/** Analytics collector: keeps the events sent to it. */
public class EventCollector {
    /** Its listeners. */
    public static class Listeners {
        public boolean released;

        public void release() {
            released = true;
        }
    }

    public final Listeners listeners = new Listeners();
    /** Events as {eventTime, type, event}. */
    public final ArrayList<Object[]> events = new ArrayList<>();

    public EventTime currentEventTime() {
        return new EventTime(SystemClock.elapsedRealtime());
    }

    public void sendEvent(EventTime eventTime, int type, Object event) {
        events.add(new Object[] {eventTime, type, event});
    }
}
