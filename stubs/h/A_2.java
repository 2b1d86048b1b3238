// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package h;

import android.os.Build;

/** Device facts. */
public class A_2 {
    public static final int a = Build.VERSION.SDK_INT;
}
