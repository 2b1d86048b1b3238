// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package q;

import android.net.Uri;

/** Media playlist bundle. */
public class b_2 {
    public boolean r;

    public void d(boolean allowDeltaUpdates) {
    }

    public void e(Uri uri) {
    }
}
