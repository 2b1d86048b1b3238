// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** MIME type helpers. */
public final class MimeTypeUtil {
    public static String normalize(String mimeType) {
        return mimeType;
    }
}
