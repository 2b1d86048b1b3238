// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package p;

import android.net.Uri;

/** Playlist reference. */
public class k_2 {
    public Uri m;
}
