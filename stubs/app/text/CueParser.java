// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.text;

import java.util.function.Consumer;

/** Subtitle parser: hands each cue it finds to {@code output}. */
public interface CueParser {
    void parse(byte[] data, int offset, int length, ParseOptions options, Consumer output);
}
