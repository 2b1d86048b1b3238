package callback;

/**
 * Told on the main thread which port the web server listens on once it has started.
 */
public interface ResultListener {
    /**
     * Implementations may update views directly, since the call comes on the main thread.
     */
    void onResult(int port);
}
