// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package r;

/** Image decoder factory. */
public class c_2 {
    public static final c_2 f = new c_2();
}
