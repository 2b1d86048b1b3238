// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package C;

import m.a_2;

/** Analytics/listener event. */
public class l_2 {
    public final a_2 eventTime;
    public final Object value;
    public final int kind;

    public l_2(int kind) {
        this(null, null, kind);
    }

    public l_2(a_2 eventTime, Object value, int kind) {
        this.eventTime = eventTime;
        this.value = value;
        this.kind = kind;
    }
}
