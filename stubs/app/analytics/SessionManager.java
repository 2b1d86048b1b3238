// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.analytics;

import java.util.Random;

/** Playback session ids. */
public class SessionManager {
    public static final Random random = new Random();
}
