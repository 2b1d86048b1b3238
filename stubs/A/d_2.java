// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package A;

import android.content.Context;

/** Renderer helper built with a context; {@code j} holds the renderer it belongs to. */
public class d_2 {
    public final Context context;
    public Object j;

    public d_2(Context context) {
        this.context = context;
    }
}
