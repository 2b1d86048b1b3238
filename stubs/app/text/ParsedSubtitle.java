// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.text;

import java.util.List;

/** Parsed subtitle: its cues. */
public class ParsedSubtitle {
    public final List cues;

    public ParsedSubtitle(List cues) {
        this.cues = cues;
    }
}
