// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package r;

import l.f_2;

/** Image renderer. */
public class h_2 implements f_2 {
    public final c_2 decoderFactory;

    public h_2(c_2 decoderFactory) {
        this.decoderFactory = decoderFactory;
    }
}
