// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.common;

import android.util.Log;

/** Checks and logging. */
public final class Diagnostics {
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
