// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Track group as offered by the player; {@code b} is the group itself. */
public class g0_2 {
    public Object b;
}
