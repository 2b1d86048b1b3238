// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Timeline. */
public abstract class a0_2 {
    /** True when the timeline is empty. */
    public boolean q() {
        return true;
    }

    /** Fills {@code period} for the period with the given uid. */
    public Y h(Object uid, Y period) {
        return period;
    }
}
