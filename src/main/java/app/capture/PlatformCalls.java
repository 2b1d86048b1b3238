/*
 * Static wrappers around Android framework constructors and calls used for recording
 * notifications, picture-in-picture and audio focus. The notification builder and the channel
 * share the channel id "rec". A notification built here therefore goes to the channel created here
 * once that channel is registered.
 */
package app.capture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import nl.taltaria.MainActivity;

public abstract class PlatformCalls {
    public static Notification.Builder createNotificationBuilder(Context context) {
        return new Notification.Builder(context, "rec");
    }

    public static NotificationChannel createChannel() {
        // Low importance lets the channel show its notifications without sound or a heads-up
        // popup. The second argument is the name users see.
        return new NotificationChannel("rec", "Opnames", NotificationManager.IMPORTANCE_LOW);
    }

    public static PictureInPictureParams.Builder createPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static AudioFocusRequest.Builder createFocusRequestBuilder(int gainType) {
        return new AudioFocusRequest.Builder(gainType);
    }

    public static AudioFocusRequest.Builder disablePauseWhenDucked(AudioFocusRequest.Builder builder) {
        // With this false, the system lowers the app's volume itself for a ducking focus loss
        // instead of expecting the app to pause.
        return builder.setWillPauseWhenDucked(false);
    }

    public static AudioFocusRequest.Builder copyFocusRequestBuilder(AudioFocusRequest req) {
        // Starts a builder pre-filled with the settings of an existing request, so one setting can
        // change while the rest carry over.
        return new AudioFocusRequest.Builder(req);
    }

    public static void doNothing() {
    }

    public static void startForeground(Context context, Intent intent) {
        // A service started this way must call startForeground soon after starting, or the system
        // stops it with an error.
        context.startForegroundService(intent);
    }

    public static void abandonFocus(AudioManager am, AudioFocusRequest request) {
        am.abandonAudioFocusRequest(request);
    }

    public static void enterPip(MainActivity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }
}
