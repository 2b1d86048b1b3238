// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package Z;

import f.d_2;

/** Audio processor chain. */
public class o_2 {
    public final d_2[] processors;

    public o_2(d_2[] processors) {
        this.processors = processors;
    }
}
