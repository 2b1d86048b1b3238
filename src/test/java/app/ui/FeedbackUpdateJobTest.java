/*
 * Robolectric tests for feedback sent through the phone remote's HTTP API, crash reports offered
 * at the next start, and the update check. Before each test a FeedbackServer is created and its
 * URL is stored under feedback_url in the shared preferences, so the activity started by the test
 * posts there. After each test the server is closed. The tests read the received JSON from
 * service.posts and wait for dialogs and toasts through Robolectric shadows and
 * TestSupport.waitFor.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import feedback.FeedbackServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class FeedbackUpdateJobTest {

    MainActivity activity;
    FeedbackServer service;

    @Before
    public void feedbackService() throws Exception {
        service = new FeedbackServer(0, null);
        // commit writes synchronously, so the URL is stored before TestSupport.start reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("tvz", 0).edit().putString("feedback_url", service.url()).commit();
    }

    @After
    public void stop() {
        service.close();
    }

    /** A feedback key from a redeemed "Feedback versturen" code (stored as buildPairUrl stores it). */
    String feedbackKey() throws Exception {
        // Puts a token straight into pairTokens with an expiry ten minutes (600000 ms) ahead and
        // the role "feedback".
        activity.phoneLink.pairTokens.put("FEED2345", new String[]{String.valueOf(System.currentTimeMillis() + 600000), "feedback"});
        // The reply has the form "status body". substring(4) drops "200 " to leave the JSON with
        // the key.
        return new JSONObject(call("POST", "/api/pair", null, "{\"token\":\"FEED2345\"}").substring(4)).getString("key");
    }

    String call(String method, String path, String key, String body) {
        // Returns the status code, a space and the body, which is the form the asserts compare
        // against.
        return WebRemoteJobTest.request(activity, method, path, key, body);
    }

    String feedback(String key, String category, String message, String contact, String website) throws Exception {
        return call("POST", "/api/feedback", key, new JSONObject().put("category", category).put("message", message)
                .put("contact", contact).put("website", website).toString());
    }

    AlertDialog dialog(String title) {
        TestSupport.waitFor("dialog " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Checks the latest dialog's title, so an earlier dialog that is still showing does
            // not end the wait.
            return d != null && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void toast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackFromThePhoneReachesTheFeedbackService() throws Exception {
        activity = TestSupport.start();
        String key = feedbackKey();
        assertEquals("200 {\"ok\":true}", feedback(key, "suggestie", "  Graag een klok in de speler  ", "ik@thuis.nl", ""));
        assertEquals(1, service.posts.size());
        JSONObject post = new JSONObject(service.posts.get(0));
        assertEquals("suggestie", post.getString("category"));
        assertEquals("Graag een klok in de speler", post.getString("message"));
        assertEquals("ik@thuis.nl", post.getString("contact"));
        assertEquals("TVZ 1.0", post.getString("app"));
        // The sender is the first 12 hex characters of the SHA-256 of the key, not the key itself.
        assertEquals(RemoteServer.sha256Hex(key).substring(0, 12), post.getString("sender"));
    }

    @Test
    public void feedbackIsCheckedAndLimitedToFivePerHour() throws Exception {
        activity = TestSupport.start();
        String key = feedbackKey();
        // An unknown category, a message of 4 characters after trimming, a message of 4001
        // characters and a contact of 201 characters are each refused with status 400.
        assertEquals("400 {\"error\":\"Kies een categorie\"}", feedback(key, "klacht", "Werkt niet goed", "", ""));
        assertEquals("400 {\"error\":\"Schrijf iets meer\"}", feedback(key, "bug", " abcd ", "", ""));
        assertEquals("400 {\"error\":\"Bericht is te lang\"}", feedback(key, "bug", "x".repeat(4001), "", ""));
        assertEquals("400 {\"error\":\"Bericht is te lang\"}", feedback(key, "bug", "Werkt niet", "c".repeat(201), ""));
        // Exactly 4000 and 200 characters are still accepted.
        assertTrue(feedback(key, "bug", "x".repeat(4000), "c".repeat(200), "").startsWith("200 "));
        // the honeypot: a silent ok, nothing sent, nothing counted
        assertTrue(feedback(key, "algemeen", "Koop nu goedkoop", "", "http://spam").startsWith("200 "));
        // Only that one valid message has reached the service so far.
        assertEquals(1, service.posts.size());
        // a failing service: the code's message, and the try counts
        activity.prefs.edit().putString("feedback_url", "http://127.0.0.1:" + activity.phoneLink.webServer.port + "/nergens").commit();
        assertTrue(feedback(key, "bug", "Derde bericht", "", "").startsWith("502 {\"error\":\"Versturen mislukt (404)\"}"));
        activity.prefs.edit().putString("feedback_url", service.url()).commit();
        // Counting sends: the first success is 1, the honeypot is not counted, and the failed send
        // is 2. Messages 3 to 5 fill the limit of five, so the sixth gets 429. The service holds 1
        // + 3 = 4 posts.
        for (int i = 3; i <= 5; i++) assertTrue(feedback(key, "bug", "Bericht " + i, "", "").startsWith("200 "));
        assertEquals("429 {\"error\":\"Je hebt al veel berichten gestuurd. Probeer het later opnieuw.\"}",
                feedback(key, "bug", "Bericht 6", "", ""));
        assertEquals(4, service.posts.size());
    }

    @Test
    public void anUncaughtExceptionIsReportedAtTheNextStart() throws Exception {
        activity = TestSupport.start();
        // The thread is named "main" to match the "Thread: main" header. The message is over 5000
        // characters to force truncation.
        Thread crash = new Thread(() -> { throw new IllegalStateException("kapot " + "x".repeat(5000)); }, "main");
        crash.start();
        crash.join();
        String report = new String(Files.readAllBytes(activity.crashFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("Automatisch foutrapport (TVZ stopte onverwacht)\nThread: main\n\njava.lang.IllegalStateException: kapot"));
        // The report is cut to 3902 characters and ends with the last x, a newline and an
        // ellipsis.
        assertEquals(3902, report.length());
        assertTrue(report.endsWith("x\n…"));

        activity = TestSupport.start();
        // The next start has consumed the crash file and shows a dialog instead. Its positive
        // button sends the report.
        assertFalse(activity.crashFile().exists());
        dialog("TVZ is onverwacht gestopt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Bedankt, je melding is verstuurd");
        JSONObject post = new JSONObject(service.posts.get(0));
        assertEquals("bug", post.getString("category"));
        assertEquals(report, post.getString("message"));
        // A crash report uses the stored crash_id as sender, which has 12 characters.
        assertEquals(activity.prefs.getString("crash_id", null), post.getString("sender"));
        assertEquals(12, post.getString("sender").length());
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersionThisDeviceCanRun() throws Exception {
        // The SHA-256 of this same text is later published as the correct checksum.
        byte[] apk = "een nieuwe TVZ".getBytes(StandardCharsets.UTF_8);
        try (TestSupport.LocalServer site = new TestSupport.LocalServer()) {
            site.files.put("/tvz-2.apk", apk);
            activity = TestSupport.start();
            activity.prefs.edit().putString("update_url", site.url("/version.json")).commit();
            // Each run performs a full update check, reading update_url from the preferences.
            MenuAction check = new MenuAction(activity.menuController, 2);

            check.run();
            // Nothing is served at /version.json yet, so the check reports no connection.
            toast("Kan niet controleren op updates: geen verbinding met de TVZ-site");
            // versionCode 1 is treated as already installed. The next version asks for minSdk 99,
            // above the device level, so it is refused.
            site.put("/version.json", "{\"versionCode\":1,\"versionName\":\"1.0\",\"downloadUrl\":\"tvz-2.apk\"}");
            check.run();
            toast("Je hebt de nieuwste versie van TVZ");
            site.put("/version.json", "{\"versionCode\":2,\"versionName\":\"2.0\",\"downloadUrl\":\"tvz-2.apk\",\"minSdk\":99}");
            check.run();
            toast("TVZ 2.0 vraagt een nieuwere Android-versie");

            // This checksum is not the download's hash, so accepting the dialog ends with a
            // mismatch toast, and updateState.started stays false.
            site.put("/version.json", "{\"versionCode\":2,\"versionName\":\"2.0\",\"downloadUrl\":\"tvz-2.apk\",\"minSdk\":21,"
                    + "\"checksum\":\"" + "0".repeat(64) + "\"}");
            check.run();
            dialog("TVZ 2.0 is beschikbaar").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            toast("Bijwerken mislukt: controlegetal klopt niet");
            assertFalse(activity.updateState.started);

            site.put("/version.json", "{\"versionCode\":2,\"versionName\":\"2.0\",\"downloadUrl\":\"tvz-2.apk\",\"minSdk\":21,"
                    + "\"checksum\":\"" + RemoteServer.sha256Hex("een nieuwe TVZ") + "\"}");
            // Taken before the update thread asks for it: the lazy getter is not thread-safe and each
            // Robolectric PackageInstaller keeps its own sessions.
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            check.run();
            dialog("TVZ 2.0 is beschikbaar").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // until the update thread is done (its dialog closed), so it cannot outlive this test
            TestSupport.waitFor("installer session", () ->
                    !installer.getAllSessions().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            // downloadUrl "tvz-2.apk" is relative, and it was fetched from the site's root as
            // /tvz-2.apk.
            assertTrue(site.requests.contains("/tvz-2.apk"));
        }
    }
}
