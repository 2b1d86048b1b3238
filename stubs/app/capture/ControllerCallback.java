// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

/** Callback of a {@link FrameScheduler} into its controller. */
public class ControllerCallback {
    public final Object owner;

    public ControllerCallback(PlaybackController owner) {
        this.owner = owner;
    }

    public void dispatch() {
    }
}
