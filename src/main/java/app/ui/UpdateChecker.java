/*
 * Fetches version data when run and reports back through runOnUiThread. It reads the whole body at
 * the stored update_url, or a built-in default, and parses it with UpdateState.parse. Only if both
 * steps succeed does it record lastCheck under update_last. A BackgroundTask is then posted
 * whether or not an Exception occurred, with info left null on failure.
 */
package app.ui;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import nl.taltaria.MainActivity;
import app.ui.UpdateState;

public final class UpdateChecker implements Runnable {
    public final UpdateState callback;
    public final long lastCheck;
    public final boolean showResult;

    public UpdateChecker(UpdateState callback, long lastCheck, boolean showResult) {
        this.callback = callback;
        this.lastCheck = lastCheck;
        this.showResult = showResult;
    }

    @Override
    public void run() {
        MainActivity activity = callback.activity;
        UpdateInfo info = null;
        try {
            String base = activity.prefs.getString("update_url", "https://updates.example/version.json");
            String body;
            try (InputStream in = PlaylistUtils.openFollowingRedirects(base)) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream(); byte[] buffer = new byte[8192]; int n;
                while ((n = in.read(buffer)) > 0) buf.write(buffer, 0, n);
                body = buf.toString(StandardCharsets.UTF_8.name());
            }
            info = UpdateState.parse(body, base);
            // update_last is written only after the fetch and the parse both succeed; any
            // exception leaves the previous timestamp in place.
            activity.prefs.edit().putLong("update_last", lastCheck).apply();
        } catch (Exception e) {
            Log.w("tvz", "update check", e);
        }
        // Reached after an exception too, in which case info is null.
        activity.runOnUiThread(new BackgroundTask(callback, info, showResult, 5));
    }
}
