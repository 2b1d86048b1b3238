// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Video frame size. */
public class FrameSize {
    public static final FrameSize UNKNOWN = new FrameSize(-1, -1);

    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
