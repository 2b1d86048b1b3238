// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

/** Parts a {@link PlaybackController} is built from. */
public class ControllerParts {
    public Object context;
    public Object clock;
    public Object renderState;
    public Object graphStarter;
}
