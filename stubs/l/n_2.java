// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

/** Playback exception. */
public class n_2 extends Exception {
}
