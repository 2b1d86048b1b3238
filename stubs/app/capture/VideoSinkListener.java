// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

/** Video sink listener. */
public interface VideoSinkListener {
    void onFrameDropped();

    void onFirstFrameRendered();
}
