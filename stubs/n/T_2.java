// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n;

import android.content.Context;
import android.os.Handler;

import A.M_2;
import A.d_2;
import l.D_2;
import l.f_2;
import s.v_2;

/** Audio renderer. */
public class T_2 implements f_2 {
    public final v_2 selector;
    public final boolean preferSoftware;
    public final P_2 audioSink;
    /** Event dispatcher. */
    public M_2 P0 = new M_2();

    public T_2(Context context, d_2 helper, v_2 selector, boolean preferSoftware, Handler handler, D_2 listener, P_2 audioSink) {
        this.selector = selector;
        this.preferSoftware = preferSoftware;
        this.audioSink = audioSink;
    }
}
