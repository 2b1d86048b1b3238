// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package m;

import l.g_2;

/** Analytics event carrying decoder counters. */
public class c_2 {
    public final a_2 eventTime;
    public final g_2 counters;
    public final int kind;

    public c_2(a_2 eventTime, g_2 counters, int kind) {
        this.eventTime = eventTime;
        this.counters = counters;
        this.kind = kind;
    }
}
