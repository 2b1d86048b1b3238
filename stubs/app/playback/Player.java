// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.playback;

/** The main player as the app's own code uses it (readable names); {@code l.G_2} implements it. */
public interface Player {
    void seekTo(int index, long positionMs);

    int getCurrentIndex();

    void prepare();

    void play();

    void pause();

    /** Position in the current item (ms). */
    long getCurrentPosition();

    /** Duration of the current item (ms), or the unset time when unknown. */
    long getDuration();

    boolean isPlaying();
}
