// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package f;

/** Audio processor. */
public interface d_2 {
}
