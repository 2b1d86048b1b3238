// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package v;

import C.E_2;
import P.b_2;

/** Progressive media period. */
public class N_2 {
    /** Source info listener. */
    public interface Listener {
        void t(long durationUs, boolean seekable, boolean live);
    }

    public b_2 B;
    public E_2 J;
    public long K;
    public boolean Q;
    public boolean L;
    public int M;
    public boolean F;
    public Listener p;

    /** Continues preparation. */
    public void x() {
    }
}
