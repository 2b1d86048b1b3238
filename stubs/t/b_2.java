// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package t;

import android.os.Looper;

import l.D_2;
import l.f_2;

/** Metadata renderer. */
public class b_2 implements f_2 {
    public final D_2 output;
    public final Looper looper;

    public b_2(D_2 output, Looper looper) {
        this.output = output;
        this.looper = looper;
    }
}
