// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.media;

/** Factory of the previewing video graph; start() builds and starts the graph. */
public interface VideoGraphFactory {
    void start();
}
