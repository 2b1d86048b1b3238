// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Video frame processing failure. */
public class FrameProcessingException extends Exception {
    public static final int defaultCode = 0;

    public FrameProcessingException(Exception cause) {
        super(cause);
    }
}
