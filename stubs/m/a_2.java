// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package m;

/** Analytics event time. */
public class a_2 {
}
