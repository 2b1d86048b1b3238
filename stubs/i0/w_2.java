// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package i0;

/** Playback-info update. */
public class w_2 {
    public int b;
    public boolean c;
    public int d;
    public Object e;
}
