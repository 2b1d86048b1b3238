// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package P;

/** Stream header data. */
public class b_2 {
}
