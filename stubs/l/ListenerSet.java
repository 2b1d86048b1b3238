// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import java.util.concurrent.CopyOnWriteArrayList;

import e.S_2;

/** The player's listeners. */
public class ListenerSet {
    public final CopyOnWriteArrayList<S_2> listeners = new CopyOnWriteArrayList<>();
    /** Events sent through {@link #e}, kept as {type, event} pairs. */
    public final CopyOnWriteArrayList<Object[]> events = new CopyOnWriteArrayList<>();

    /** Adds a listener. */
    public void a(S_2 listener) {
        listeners.add(listener);
    }

    /** Sends an event of the given type. */
    public void e(int type, Object event) {
        events.add(new Object[] {type, event});
    }
}
