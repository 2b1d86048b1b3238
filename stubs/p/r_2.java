// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package p;

import A.d_2;

/** HLS media source part. */
public class r_2 {
    public d_2 l;
}
