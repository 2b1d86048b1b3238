/*
 * Tests managing playlists from the settings menu and refreshing them against a local server.
 * startWithTwoPlaylists adds playlist A (two channels) and B (one channel) through the M3U dialog,
 * waiting on the channel count after each one. The first test disables and renames B, then checks
 * that "refresh all" skips it and that the row summaries change. The second test checks
 * single-playlist refresh, that failures keep the stored channels, the per-playlist user agent,
 * and the start-up reload of playlists older than a day. requests counts server hits per path, so
 * checks compare counts before and after rather than totals.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

/** Manage the playlists in the settings and refresh them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class PlaylistRefreshJobTest {

    /**
     * Builds a playlist in which group and channel names share the prefix, e.g. m3u("A", 2) gives
     * channels A1 and A2 in group A.
     */
    static String m3u(String group, int count) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (int i = 1; i <= count; i++) {
            text.append("#EXTINF:-1 group-title=\"").append(group).append("\",").append(group).append(i)
                    .append("\nhttp://s/").append(group).append(i).append(".ts\n");
        }
        return text.toString();
    }

    /**
     * The second dialog is only opened once A's two channels have loaded, so B is the playlist at
     * index 1.
     */
    static MainActivity startWithTwoPlaylists(TestSupport.LocalServer server) {
        server.put("/a.m3u", m3u("A", 2)).put("/b.m3u", m3u("B", 1));
        MainActivity activity = TestSupport.start();
        activity.menuController.showM3uDialog(new Playlist());
        M3uPlaylistJobTest.confirmM3uDialog("A", server.url("/a.m3u"));
        TestSupport.waitFor("A", () -> activity.channels.size() == 2);
        activity.menuController.showM3uDialog(new Playlist());
        M3uPlaylistJobTest.confirmM3uDialog("B", server.url("/b.m3u"));
        TestSupport.waitFor("B", () -> activity.channels.size() == 3);
        return activity;
    }

    static long requests(TestSupport.LocalServer server, String path) {
        // Counts exact path matches among the server's logged requests.
        return server.requests.stream().filter(path::equals).count();
    }

    @Test
    public void disableRenameAndRefreshFromTheSettings() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startWithTwoPlaylists(server);
            activity.menuController.openSettings();
            TestSupport.clickRow(activity.menuController, "B");
            // Switching B off drops its one channel, leaving 2.
            TestSupport.clickRow(activity.menuController, "Afspeellijst inschakelen");
            TestSupport.waitFor("B disabled", () -> activity.channels.size() == 2);
            assertEquals(List.of("Favorieten", "A"), M3uPlaylistJobTest.names(activity.getGroups()));

            TestSupport.clickRow(activity.menuController, "Afspeellijst naam");
            // The text field sits two levels inside the dialog's custom view; " Bee " is entered
            // with spaces and stored trimmed as "Bee".
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) input.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText(" Bee ");
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("renamed", () -> activity.database.getPlaylists().get(1).name.equals("Bee"));

            server.put("/a.m3u", m3u("A", 3));
            // Goes back from B's submenu to the playlist list, where the refresh-all row is.
            activity.menuController.popLevel();
            long bRequests = requests(server, "/b.m3u");
            TestSupport.clickRow(activity.menuController, "Alle afspeellijsten bijwerken");
            TestSupport.waitFor("A refreshed", () -> activity.channels.size() == 3);
            // B is disabled, so refresh-all leaves its request count unchanged.
            assertEquals(bRequests, requests(server, "/b.m3u"));
            activity.menuController.refreshList();
            assertEquals("M3U  \u00b7  Kanalen 3", activity.menuController.adapter.rows.get(XmltvGuideJobTest.indexOf(activity, "A"))[1]);
            // Disabled playlists get the "Uit" suffix and keep their last channel count.
            assertEquals("M3U  \u00b7  Kanalen 1  \u00b7  Uit", activity.menuController.adapter.rows.get(XmltvGuideJobTest.indexOf(activity, "Bee"))[1]);
        }
    }

    @Test
    public void onlyTheAskedPlaylistFailuresKeepChannelsUserAgentAndStartReload() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startWithTwoPlaylists(server);
            List<Playlist> playlists = activity.database.getPlaylists();

            // One playlist asked for: only its file is downloaded.
            long aRequests = requests(server, "/a.m3u");
            long bRequests = requests(server, "/b.m3u");
            // Index 1 is B, so only /b.m3u is fetched.
            activity.refreshPlaylist(playlists.get(1).id);
            TestSupport.waitFor("B again", () -> requests(server, "/b.m3u") == bRequests + 1);
            // Waits for the loading status to clear so a late request for A would still be
            // counted.
            TestSupport.waitFor("loaded", () -> !activity.statusView.getText().toString().startsWith("Afspeellijst"));
            assertEquals(aRequests, requests(server, "/a.m3u"));

            // A failed and an empty download both keep the stored channels and report "name: error".
            server.files.remove("/a.m3u");
            server.put("/b.m3u", "#EXTM3U\n");
            // A null id refreshes every playlist; A now answers 404 and B has no channels.
            activity.refreshPlaylist(null);
            TestSupport.waitFor("errors", () -> "Bijwerken mislukt: A: HTTP 404, B: geen kanalen gevonden".equals(ShadowToast.getTextOfLatestToast()));
            // The 3 stored channels (A's 2 and B's 1) survive both failures.
            assertEquals(3, activity.channels.size());

            // The playlist's own user agent is sent with its download.
            List<String> agents = new CopyOnWriteArrayList<>();
            // Port 0 lets the system pick a free port, read back below for A's new URL.
            HttpServer agentServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            agentServer.createContext("/", exchange -> {
                agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
                byte[] body = m3u("A", 1).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            agentServer.start();
            try {
                Playlist a = activity.database.getPlaylists().get(0);
                a.url = "http://127.0.0.1:" + agentServer.getAddress().getPort() + "/a.m3u";
                activity.database.savePlaylist(a);
                // The user agent is stored under "ua:" plus the playlist id.
                activity.prefs.edit().putString("ua:" + a.id, "Kijker/2").apply();
                activity.refreshPlaylist(a.id);
                TestSupport.waitFor("user agent", () -> !agents.isEmpty());
                assertEquals("Kijker/2", agents.get(0));
            } finally {
                agentServer.stop(0);
            }

            // At start, stored channels older than a day are downloaded again; fresh ones are not.
            for (Playlist p : activity.database.getPlaylists()) {
                // Stamping every playlist with the current time makes it fresh, so a new start
                // should not download it.
                p.time = System.currentTimeMillis();
                activity.database.savePlaylist(p);
            }
            long before = requests(server, "/b.m3u");
            TestSupport.start();
            // There is no event to wait for when nothing should happen, so a fixed pause gives any
            // start-up download time to show up.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(before, requests(server, "/b.m3u"));
            for (Playlist p : activity.database.getPlaylists()) {
                // 25 hours back puts each playlist past the one-day age, so the next start
                // downloads B again.
                p.time = System.currentTimeMillis() - 25 * 3600000L;
                activity.database.savePlaylist(p);
            }
            TestSupport.start();
            TestSupport.waitFor("start reload", () -> requests(server, "/b.m3u") == before + 1);
        }
    }
}
