/*
 * Static helpers that each wrap a single platform call: building MediaCodec crypto patterns and
 * taking the recorder service out of the foreground.
 */
package app.capture;

import android.app.Service;
import android.media.MediaCodec;

import nl.taltaria.Recorder;

public abstract class MediaCalls {
    public static MediaCodec.CryptoInfo.Pattern defaultPattern() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static MediaCodec.CryptoInfo.Pattern createPattern(int encrypted, int clear) {
        return new MediaCodec.CryptoInfo.Pattern(encrypted, clear);
    }

    public static void doNothing() {
    }

    public static void stopForegroundNotification(Recorder recorder) {
        // STOP_FOREGROUND_REMOVE also removes the service's ongoing notification, not just its
        // foreground status.
        recorder.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
