package app.ui;

import java.net.URL;

import nl.taltaria.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check and download state: check() fetches the version file on the executor
 * (UpdateChecker), started guards against a second download.
 */
public final class UpdateState {
    public final MainActivity activity;
    public boolean started;

    public UpdateState(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A manual check always runs; an automatic one at most once per 24 hours after the last
     * successful check.
     */
    public final void check(boolean manual) {
        long now = System.currentTimeMillis();
        // A missing update_last reads as 0, so the first automatic check runs. A clock set back
        // makes the difference negative and skips checks until 24 h past the stored time.
        if (!manual && now - activity.prefs.getLong("update_last", 0) < 24L * 3600_000L) return;
        activity.executor.execute(new UpdateChecker(this, now, manual));
    }

    /**
     * Reads the version file: {"versionCode", "buildNumber", "versionName", "downloadUrl",
     * "checksum" (SHA-256, hex), "releaseNotes", "minSdk"}. A relative downloadUrl is resolved
     * against the address of the version file.
     */
    public static UpdateInfo parse(String json, String baseUrl) throws JSONException, java.net.MalformedURLException {
        JSONObject o = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        // versionCode and downloadUrl are required and throw JSONException when missing. The opt
        // fields fall back to 0 or "".
        info.versionCode = o.getInt("versionCode");
        info.buildNumber = o.optInt("buildNumber");
        info.versionName = o.optString("versionName");
        // An absolute downloadUrl replaces the base, and a malformed baseUrl throws
        // MalformedURLException.
        info.downloadUrl = new URL(new URL(baseUrl), o.getString("downloadUrl")).toString();
        info.checksum = o.optString("checksum");
        info.releaseNotes = o.optString("releaseNotes");
        info.minSdk = o.optInt("minSdk");
        return info;
    }
}
