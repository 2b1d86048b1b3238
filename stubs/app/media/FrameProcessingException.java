// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Video frame processing failure. */
public class FrameProcessingException extends Exception {
    public FrameProcessingException(Exception cause) {
        super(cause);
    }
}
