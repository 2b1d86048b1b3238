// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.errors;

/** Library playlist (not the app's Playlist model). */
public interface Playlist {
    void onRemoved(Object item);
}
