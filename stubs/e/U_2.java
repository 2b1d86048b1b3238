// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** The player as its listeners see it. */
public interface U_2 {
}
