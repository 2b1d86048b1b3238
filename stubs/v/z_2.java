// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package v;

/** Media period id; {@code a} is the period uid. */
public class z_2 {
    public Object a;
    public int adGroupIndex = -1;

    /** True for an ad period. */
    public boolean b() {
        return adGroupIndex != -1;
    }
}
