// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import e.a0_2;
import v.z_2;

/** Playback info: timeline {@code a}, period id {@code b}, requested position {@code d}, position {@code s} (µs). */
public class f0_2 {
    public a0_2 a;
    public z_2 b;
    public long d;
    public long s;
}
