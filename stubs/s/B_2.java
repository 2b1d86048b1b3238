// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package s;

import java.util.ArrayList;
import java.util.List;

/** Codec lookup. The stand-in has no decoders. */
public class B_2 {
    /** The decoders ({@link DecoderInfo}) for a MIME type. */
    public static List e(String mimeType, boolean secure, boolean tunneling) {
        return new ArrayList<DecoderInfo>();
    }
}
