// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package h;

import android.util.Log;

/** Checks and logging. */
public class a_2 {
    /** Throws IllegalStateException when the expression is false. */
    public static void i(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void n(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
