// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Format of a track. */
public class TrackFormat {
    public final int width;
    public final int height;
    public final String mimeType;

    public TrackFormat(TrackFormatBuilder builder) {
        width = builder.width;
        height = builder.height;
        mimeType = builder.mimeType;
    }
}
