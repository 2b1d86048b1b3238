// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package g;

/** Player value type (no members are used). */
public class c_2 {
}
