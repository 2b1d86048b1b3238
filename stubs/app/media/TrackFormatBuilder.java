// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Builder of a {@link TrackFormat}. */
public class TrackFormatBuilder {
    public int width = -1;
    public int height = -1;
    public String mimeType;
}
