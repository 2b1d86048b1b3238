/*
 * Exercises the phone-link web server that the activity runs on 127.0.0.1. It covers pairing with
 * one-time codes, confirmation on the TV, scoped keys, the lock after repeated failures, and the
 * JSON API for playlists, groups, channels, playback and keys. Each HTTP call runs on its own
 * thread through a FutureTask while the test thread waits with TestSupport.waitFor. Replies are
 * flattened to "status body" strings, which ok() checks for 200 and parses as JSON. Codes are put
 * straight into pairTokens, and dialogs are found by their title among Robolectric's recorded
 * dialogs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class WebRemoteJobTest {

    /**
     * Set by each test after start; the helpers read the server port and the stored codes through
     * it.
     */
    MainActivity activity;

    /** The one-time code of a QR dialog, stored as buildPairUrl stores it (CI may have no LAN address to show). */
    String token(String code, String scope, long validMs) {
        // Each entry maps a code to the pair {expiry in epoch ms as text, scope}; a negative
        // validMs gives a code that has already expired, as the LATE2345 case uses.
        activity.phoneLink.pairTokens.put(code, new String[]{String.valueOf(System.currentTimeMillis() + validMs), scope});
        return code;
    }

    String call(String method, String path, String key, String body) {
        return request(activity, method, path, key, body);
    }

    /** One request to the app's server on 127.0.0.1 from another thread, while the main looper runs; "status body". */
    static String request(MainActivity activity, String method, String path, String key, String body) {
        FutureTask<String> task = new FutureTask<>(() -> {
            // The port comes from the running server. The key header is set only when a key is
            // given, so passing null tests the path without a key.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + activity.phoneLink.webServer.port + path).openConnection();
            c.setRequestMethod(method);
            if (key != null) c.setRequestProperty("x-tvz-key", key);
            if (body != null) {
                c.setDoOutput(true);
                // Only calls with a body send one; GET calls pass null.
                try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            int status = c.getResponseCode();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Replies with status 400 or above are read from the error stream, since
            // HttpURLConnection.getInputStream throws for them.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) { in.transferTo(buf); }
            // Status and body are joined by one space, such as "403 ...", so callers check the
            // prefix or take substring(4).
            return status + " " + buf.toString("UTF-8");
        });
        new Thread(task).start();
        // The test thread waits until the task is done, so task.get then returns at once.
        TestSupport.waitFor(path, task::isDone);
        // Any failure of the request, checked or not, becomes an AssertionError that fails the
        // test.
        try { return task.get(); } catch (Exception e) { throw new AssertionError(e); }
    }

    JSONObject ok(String reply) throws Exception {
        // The whole reply serves as the failure message; substring(4) skips the three-digit status
        // and the space.
        assertTrue(reply, reply.startsWith("200 "));
        return new JSONObject(reply.substring(4));
    }

    AlertDialog dialog(String title) {
        // Polls until the newest dialog is showing with exactly this title, so an older dialog
        // with another title is never taken.
        TestSupport.waitFor("dialog " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void click(AlertDialog dialog, int which) {
        // The click's effects are posted, and idling the main looper runs them before the next
        // assertion.
        dialog.getButton(which).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String pairFull(String code) throws Exception {
        // The reply carries a req id and a short code that the TV dialog must show; pairing with
        // full scope waits for confirmation on the TV.
        JSONObject started = ok(call("POST", "/api/pair", null, "{\"token\":\"" + token(code, "full", 600000) + "\"}"));
        AlertDialog confirm = dialog("Telefoon koppelen?");
        assertEquals("Code op de telefoon: " + started.getString("code"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Until the TV confirms, the status is pending.
        assertEquals("pending", ok(call("GET", "/api/pair/status?req=" + started.getString("req"), null, null)).getString("state"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        JSONObject status = ok(call("GET", "/api/pair/status?req=" + started.getString("req"), null, null));
        assertEquals("ok", status.getString("state"));
        // the key is handed out once
        assertEquals("expired", ok(call("GET", "/api/pair/status?req=" + started.getString("req"), null, null)).getString("state"));
        // The key comes from the one ok reply, since the status call after it already answers
        // expired.
        return status.getString("key");
    }

    @Test
    public void phonePairsAddsAPlaylistConfirmedOnTheTvAndZaps() throws Exception {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        // 65 channels are five more than one page of 60, so the request from offset 60 must return
        // 5.
        for (int i = 1; i <= 65; i++)
            m3u.append("#EXTINF:-1 group-title=\"Nieuws\",Zender ").append(i).append("\nhttp://127.0.0.1:9/z").append(i).append("\n");
        try (TestSupport.LocalServer files = new TestSupport.LocalServer().put("/tv.m3u", m3u.toString())) {
            activity = TestSupport.start();
            String page = call("GET", "/", null, null);
            // The page served at / must already refer to the status route and the key header.
            assertTrue(page.startsWith("200 ") && page.contains("/api/pair/status") && page.contains("x-tvz-key"));
            String key = pairFull("ABCD2345");

            assertEquals("full", ok(call("GET", "/api/hello", key, null)).getString("scope"));
            assertEquals("Bevestig het toevoegen op de tv", ok(call("POST", "/api/playlist", key,
                    "{\"type\":\"m3u\",\"url\":\"" + files.url("/tv.m3u") + "\",\"name\":\"Thuis\"}")).getString("message"));
            click(dialog("Afspeellijst toevoegen?"), DialogInterface.BUTTON_POSITIVE);
            // Confirming on the TV starts the load; this waits until all 65 channels exist.
            TestSupport.waitFor("channels", () -> activity.channels.size() == 65);
            assertEquals("Thuis", activity.database.getPlaylists().get(0).name);

            JSONArray groups = ok(call("GET", "/api/groups", key, null)).getJSONArray("groups");
            // The playlist's group Nieuws is at index 1 of the groups list.
            assertEquals("Nieuws", groups.getJSONObject(1).getString("name"));
            JSONObject second = ok(call("GET", "/api/channels?g=1&off=60", key, null));
            assertEquals(65, second.getInt("total"));
            assertEquals(5, second.getJSONArray("channels").length());
            // A negative offset is not refused: the reply still holds a full page of 60.
            assertEquals(60, ok(call("GET", "/api/channels?g=1&off=-5", key, null)).getJSONArray("channels").length());
            // Index 1 of the page that starts at offset 60 is the 62nd channel.
            JSONObject z62 = second.getJSONArray("channels").getJSONObject(1);
            assertEquals("Zender 62", z62.getString("name"));

            // Channels are addressed by the k value taken from the listing.
            ok(call("POST", "/api/play", key, "{\"k\":\"" + z62.getString("k") + "\"}"));
            assertEquals("Zender 62", activity.currentChannel.name);
            assertEquals("Zender 62", ok(call("GET", "/api/state", key, null)).getJSONObject("channel").getString("name"));
            // the info bar of the zap is open; the phone's Back closes it as the remote's would
            assertEquals(2, activity.panelMode);
            ok(call("POST", "/api/key", key, "{\"k\":\"back\"}"));
            assertEquals(0, activity.panelMode);
            // An unknown key name is refused with 400.
            assertEquals(400, Integer.parseInt(call("POST", "/api/key", key, "{\"k\":\"zap\"}").substring(0, 3)));
        }
    }

    @Test
    public void codesWorkOnceExpireAndTenFailuresLockThePairRouteForAMinute() throws Exception {
        activity = TestSupport.start();
        // Feedback scope pairs at once, returning a key in the first reply without any
        // confirmation on the TV.
        String feedbackKey = ok(call("POST", "/api/pair", null, "{\"token\":\"" + token("FEED2345", "feedback", 600000) + "\"}")).getString("key");
        // A code that has been used is refused with 403.
        assertTrue(call("POST", "/api/pair", null, "{\"token\":\"FEED2345\"}").startsWith("403 "));
        assertTrue(call("POST", "/api/pair", null, "{\"token\":\"" + token("LATE2345", "full", -1) + "\"}").startsWith("403 "));
        // the late code is gone as well
        assertFalse(activity.phoneLink.pairTokens.containsKey("LATE2345"));
        // These eight wrong codes plus the two 403 attempts above make ten failures, after which
        // even a valid code gets 429.
        for (int i = 0; i < 8; i++) call("POST", "/api/pair", null, "{\"token\":\"WRONG" + i + "\"}");
        assertTrue(call("POST", "/api/pair", null, "{\"token\":\"" + token("GOOD2345", "full", 600000) + "\"}").startsWith("429 "));
        // Moving blockedUntil into the past lifts the lock without waiting the minute; the
        // GOOD2345 code, still unused, then pairs.
        activity.phoneLink.blockedUntil = System.currentTimeMillis() - 1;
        assertTrue(call("POST", "/api/pair", null, "{\"token\":\"GOOD2345\"}").startsWith("200 "));
        assertFalse(feedbackKey.isEmpty());
    }

    @Test
    public void keysAreStoredAsHashesWithTheirScopeAndUnpairForgetsThem() throws Exception {
        activity = TestSupport.start();
        String feedbackKey = ok(call("POST", "/api/pair", null, "{\"token\":\"" + token("FEED2345", "feedback", 600000) + "\"}")).getString("key");
        String fullKey = pairFull("FULL2345");
        // Stored entries are the SHA-256 hex of the key, a colon and the scope, so the raw key
        // never appears in the preferences.
        assertTrue(activity.prefs.getStringSet("web_keys", null).contains(RemoteServer.sha256Hex(fullKey) + ":full"));
        assertFalse(activity.prefs.getStringSet("web_keys", null).toString().contains(fullKey));

        assertEquals("feedback", ok(call("GET", "/api/hello", feedbackKey, null)).getString("scope"));
        // A valid key with too small a scope gets 403, while no key or a wrong one gets 401; a key
        // missing its first character counts as wrong.
        assertTrue(call("GET", "/api/state", feedbackKey, null).startsWith("403 "));
        assertTrue(call("GET", "/api/state", null, null).startsWith("401 "));
        assertTrue(call("GET", "/api/state", fullKey.substring(1), null).startsWith("401 "));
        assertTrue(call("GET", "/api/state", fullKey, null).startsWith("200 "));

        // a refused pairing hands out no key
        JSONObject refused = ok(call("POST", "/api/pair", null, "{\"token\":\"" + token("NOPE2345", "full", 600000) + "\"}"));
        // The negative button refuses the pairing; the status then reads refused and carries no
        // key.
        click(dialog("Telefoon koppelen?"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("refused", ok(call("GET", "/api/pair/status?req=" + refused.getString("req"), null, null)).getString("state"));

        // Unpairing forgets only the calling key; the feedback key keeps working.
        ok(call("POST", "/api/unpair", fullKey, null));
        assertTrue(call("GET", "/api/hello", fullKey, null).startsWith("401 "));
        assertTrue(call("GET", "/api/hello", feedbackKey, null).startsWith("200 "));
        // "Alle telefoons ontkoppelen"
        new MenuAction(activity.menuController, 18).run();
        // The feedback key, which unpair did not touch, is now refused as well.
        assertTrue(call("GET", "/api/hello", feedbackKey, null).startsWith("401 "));
    }
}
