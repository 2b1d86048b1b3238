// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package C;

/** Seek map of a stream. */
public interface E_2 {
    long h();

    boolean b();
}
