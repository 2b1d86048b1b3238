// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package m;

/** Analytics event carrying a text. */
public class e_2 {
    public final a_2 eventTime;
    public final String text;

    public e_2(a_2 eventTime, String text) {
        this.eventTime = eventTime;
        this.text = text;
    }
}
