// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

/** The player's component listener; {@code a} is the player it belongs to. */
public class D_2 {
    public final G_2 a;

    public D_2(G_2 a) {
        this.a = a;
    }
}
