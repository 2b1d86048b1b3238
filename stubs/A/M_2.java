// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package A;

import android.os.Handler;

import l.D_2;

/** Event dispatcher of a renderer: its handler and the player's component listener. */
public class M_2 {
    public Handler b;
    public D_2 c;
}
