// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n0;

/** Immutable-list factory. */
public class I_2 {
    /** A list holding one element. */
    public static a0_2 n(Object element) {
        return new a0_2(new Object[] {element});
    }
}
