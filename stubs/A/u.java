// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package A;

import android.content.Context;
import android.os.Handler;

import l.D_2;
import l.f_2;
import s.v_2;

/** Video renderer. */
public class u implements f_2 {
    public final v_2 selector;
    public final long joiningTimeMs;
    public final boolean preferSoftware;

    public u(Context context, d_2 helper, v_2 selector, long joiningTimeMs, boolean preferSoftware, Handler handler, D_2 listener) {
        this.selector = selector;
        this.joiningTimeMs = joiningTimeMs;
        this.preferSoftware = preferSoftware;
    }
}
