// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

import android.net.Uri;

import java.util.List;

/** Local configuration of a media item: the stream URI and its MIME type. */
public class C_2 {
    public final Uri uri;
    public final String mimeType;
    public final z_2 drm;
    public final List keys;
    public final long imageDurationMs;

    public C_2(Uri uri, String mimeType, z_2 drm, List keys, Object adsConfiguration, n0.a0_2 subtitles, Object tag, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drm = drm;
        this.keys = keys;
        this.imageDurationMs = imageDurationMs;
    }
}
