// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Playback error; {@link #a()} is its text. */
public class O_2 extends Exception {
    public O_2(String message) {
        super(message);
    }

    public String a() {
        return getMessage();
    }
}
