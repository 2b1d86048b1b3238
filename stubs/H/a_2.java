// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package H;

/** Analytics event carrying a value and a time. */
public class a_2 {
    public final m.a_2 eventTime;
    public final Object value;
    public final long time;

    public a_2(m.a_2 eventTime, Object value, long time) {
        this.eventTime = eventTime;
        this.value = value;
        this.time = time;
    }
}
