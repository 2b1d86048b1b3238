// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

/** Renderer. */
public interface f_2 {
}
