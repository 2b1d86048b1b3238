/*
 * Returns the decoder list that s.B_2.e gives for a MIME type. When the flag for that media kind
 * is set, it returns a copy reordered with DecoderComparator(13).
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/** Geeft de decoders van s.B_2 terug, voor audio en/of video opnieuw gesorteerd. */
public final class DecoderSelector implements s.v_2 {
    public final boolean audioEnabled;
    public final boolean videoEnabled;

    public DecoderSelector(boolean audio, boolean video) { audioEnabled = audio; videoEnabled = video; }

    @Override
    public final List b(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) {
        List result = s.B_2.e(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        // && binds tighter than ||, so each flag only applies to its own prefix. With audio true
        // and video false, video/avc is returned unsorted. Sorting a copy leaves the returned list
        // itself unchanged.
        if (audioEnabled && mimeType.startsWith("audio/") || videoEnabled && mimeType.startsWith("video/")) {
            ArrayList sorted = new ArrayList(result);
            sorted.sort(new DecoderComparator(13));
            result = sorted;
        }
        return result;
    }
}
