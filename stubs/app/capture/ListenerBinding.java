// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

import android.content.Context;

import java.util.concurrent.Executor;

/** A listener with the executor it is called on. */
public class ListenerBinding {
    public final PlaybackController owner;
    public VideoSinkListener listener;
    public Executor executor = PlaybackController.noOpExecutor;

    public ListenerBinding(PlaybackController owner, Context context) {
        this.owner = owner;
    }
}
