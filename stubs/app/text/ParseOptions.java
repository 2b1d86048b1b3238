// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.text;

/** Subtitle parsing options. */
public class ParseOptions {
    public static final ParseOptions DEFAULT = new ParseOptions();
}
