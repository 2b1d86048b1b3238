// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

/** Decoder counters. */
public class g_2 {
}
