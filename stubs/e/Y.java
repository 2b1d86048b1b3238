// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Timeline period; {@code e_3} is its position in the window (µs). */
public class Y {
    public long e_3;
}
