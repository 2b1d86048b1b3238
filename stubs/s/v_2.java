// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package s;

import java.util.List;

/** Codec selector. */
public interface v_2 {
    /** The default selector. */
    v_2 g = B_2::e;

    List b(String mimeType, boolean secure, boolean tunneling);
}
