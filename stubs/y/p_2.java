// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package y;

/** Track selector; {@link #e()} gives the current parameters. */
public class p_2 {
    public j_2 parameters = new j_2();

    public j_2 e() {
        return parameters;
    }
}
