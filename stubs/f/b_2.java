// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package f;

/** Audio format: sample rate {@code a}, encoding {@code c} (2 = 16-bit PCM), bytes per frame {@code d}. */
public class b_2 {
    /** Returned for input that is not supported. */
    public static final b_2 e = new b_2(-1, -1, -1);

    public final int a;
    public final int c;
    public final int d;

    public b_2(int a, int c, int d) {
        this.a = a;
        this.c = c;
        this.d = d;
    }
}
