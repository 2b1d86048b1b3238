// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/**
 * Builder used in two roles: the audio-sink builder ({@code d} context, {@code e} capabilities,
 * {@code f} processor chain, {@code g} track provider) and the DRM builder ({@code d} scheme UUID,
 * {@code e} licence URI).
 */
public class y_2 {
    public final int mode;
    public boolean a;
    public boolean b;
    public Object d;
    public Object e;
    public Object f;
    public Object g;

    public y_2() {
        this(0);
    }

    public y_2(int mode) {
        this.mode = mode;
    }

    /** Builds the audio sink. */
    public n.P_2 a() {
        return new n.P_2((Z.o_2) f);
    }
}
