// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.errors;

/** Completion callback. */
public interface CompletionListener {
    void onResult(Object result);
}
