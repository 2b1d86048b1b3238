// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package B;

import l.f_2;

/** Camera-motion renderer. */
public class a_2 implements f_2 {
    public a_2() {
    }
}
