// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package m;

import java.util.ArrayList;

/** Analytics collector: keeps the events sent to it. */
public class g_2 {
    /** Media-period queue; {@code e} is the reading period. */
    public static class Queue {
        public Object e;
    }

    public final Queue m_3 = new Queue();
    /** Events sent with {@link #P}, as {eventTime, type, event}. */
    public final ArrayList<Object[]> events = new ArrayList<>();

    /** Event time for the current period. */
    public a_2 O() {
        return new a_2();
    }

    /** Event time for the given period. */
    public a_2 M(Object period) {
        return new a_2();
    }

    /** Sends an event. */
    public void P(a_2 eventTime, int type, Object event) {
        events.add(new Object[] {eventTime, type, event});
    }
}
