// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package e;

/** Player value type (no members are used). */
public class T_2 {
}
