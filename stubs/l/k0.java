// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import e.a0_2;

/** Playlist timeline made of child timelines ({@code h_3}). */
public class k0 extends a0_2 {
    public a0_2[] h_3 = new a0_2[0];
}
