// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.common;

/** Small helpers. */
public final class CommonUtil {
    /** Milliseconds to microseconds. */
    public static long msToUs(long timeMs) {
        return timeMs * 1000;
    }

    /** Checks a value (the stand-in accepts every value). */
    public static void check(int value) {
    }
}
