// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package o;

import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import e.s_2;

/** DRM session manager. */
public class i_2 {
    public int x;
    public Looper B;
    public final Set v = new HashSet();

    /** Acquires a session. */
    public Object b(Looper looper, Object eventDispatcher, s_2 format, boolean shouldReportAcquire) {
        return null;
    }
}
