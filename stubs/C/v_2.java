// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package C;

/** Seek map of a stream that cannot seek. */
public class v_2 implements E_2 {
    public final long durationUs;

    public v_2(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long h() {
        return durationUs;
    }

    @Override
    public boolean b() {
        return false;
    }
}
