// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.core;

/** Format of a stream as handed to frame listeners. */
public class StreamFormat {
}
