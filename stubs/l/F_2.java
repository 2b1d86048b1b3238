// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import e.a0_2;

/** Media-source holder of the player. */
public class F_2 {
    public a0_2 b;
}
