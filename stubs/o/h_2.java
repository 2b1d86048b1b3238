// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package o;

/** DRM session reference. */
public class h_2 {
    public i_2 m;
    public boolean l;
    public Object k;
    public Object j;
}
