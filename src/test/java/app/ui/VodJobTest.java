/*
 * Drives the VOD browser end to end under Robolectric on a TV-sized landscape screen. Each test
 * starts the activity against a local Xtream server that serves the sample data folder, adds that
 * server as a playlist with the credentials demo/geheim, and waits for a selected channel before
 * it reads vod. Helpers act like the remote: the MENU key opens a dialog whose rows are matched on
 * their first string, OK is a DPAD_CENTER down/up pair sent to a focused view, and action buttons
 * are found by their label in actionLayout. The tests check categories, details, stream URLs,
 * resume positions, My List, Back navigation and rating formatting.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import xtream.XtreamServer;

/** VOD films and series, against the Xtream stand-in with its sample data (stubs/xtream/data). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class VodJobTest {
    /**
     * Created fresh for each test and closed in stopServer; its url() is the base of every
     * expected stream URL below.
     */
    private XtreamServer server;
    private MainActivity activity;
    private VodBrowser vod;

    @Before
    public void addXtreamPlaylist() throws Exception {
        server = new XtreamServer(Paths.get("stubs/xtream/data"), 0);
        activity = TestSupport.start();
        // The credentials demo and geheim reappear in the expected /movie/demo/geheim/ and
        // /series/demo/geheim/ URLs, so changing them here means changing those assertions too.
        XtreamPlaylistJobTest.addXtream(activity, server.url(), "demo", "geheim");
        // A selected channel shows that the playlist load has finished, so every test starts from
        // a loaded guide; vodBrowser is read only after this wait.
        TestSupport.waitFor("channels", () -> activity.guideView.getSelectedChannel() != null);
        vod = activity.vodBrowser;
    }

    @After
    public void stopServer() {
        // JUnit runs @After methods even when a test fails, so the server is closed after every
        // test.
        server.close();
    }

    /** Menu in the guide, then the row with this label. */
    private void openFromMenu(String label) {
        // Both the down and the up of MENU are sent, as the remote would send them; the dialog
        // this opens is then the latest dialog Robolectric recorded.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The list is found by walking the dialog's decor view. Each adapter item is a String[]
        // whose first element is the row label.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every matching row is clicked, not only the first; if no row matches, nothing is
            // clicked.
            if (label.equals(((String[]) list.getAdapter().getItem(i))[0])) shadowOf(list).performItemClick(i);
        }
    }

    /**
     * Depth-first search that returns the first ListView found, checking the view itself before
     * its children; it returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The instanceof test in the loop condition keeps plain views from being cast, so for them
        // the loop body never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** OK on the remote while this view has the focus. */
    private static void ok(View view) {
        // Focus is requested, then the main looper is advanced 20 ms so that focus handling posted
        // to it has run before the key reaches the view.
        view.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the panel
     * has no view with that id.
     */
    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * Labels of the action buttons in on-screen order, with each child of actionLayout read as a
     * TextView.
     */
    private List<String> actions() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < vod.actionLayout.getChildCount(); i++) labels.add(((TextView) vod.actionLayout.getChildAt(i)).getText().toString());
        return labels;
    }

    private void press(String label) {
        // An unknown label gives indexOf -1, and getChildAt(-1) returns null, so the test fails
        // with a NullPointerException.
        vod.actionLayout.getChildAt(actions().indexOf(label)).performClick();
    }

    /** A long press as the remote sends it: down, its repeat with the long-press flag, then up. */
    private void longPress(int code) {
        // All three events share the down time t. The repeat is stamped 600 ms later with repeat
        // count 1 and FLAG_LONG_PRESS, and the up follows at 700 ms, which is the sequence a held
        // key produces.
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, code, 0));
    }

    private String playing() {
        // Reads the URI of the first media item queued on the player, which is what the last play
        // action started.
        return ((e.G_2) activity.player.mediaItems.get(0)).localConfiguration.uri.toString();
    }

    @Test
    public void filmIsChosenFromItsCategoryPlayedStoppedAndResumed() {
        openFromMenu("Films");
        TestSupport.waitFor("films", () -> vod.adapter.itemCount == 4);
        List<String> categories = new ArrayList<>();
        // Element 1 of each category row is its display label; the list begins with My List and
        // History, before the server's categories.
        for (String[] c : vod.categories) categories.add(c[1]);
        assertEquals(List.of("Mijn lijst", "Geschiedenis", "Alle Films", "Actie", "Drama", "Verborgen"), categories);
        // Details are asked 350 ms after the selection settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        TestSupport.waitFor("details", () -> !text(vod.infoPanel, R.id.iMeta).isEmpty());
        // The meta line joins year, duration and genre with bullets; a 90-minute film is shown as
        // 1h 30m.
        assertEquals("2019  •  1h 30m  •  Actie", text(vod.infoPanel, R.id.iMeta));
        assertEquals("7.3", text(vod.infoPanel, R.id.iRating));
        assertEquals("J. de Vries", text(vod.infoPanel, R.id.iDirector));

        // OK on the grid opens the detail view of the selected film, whose actions are then read.
        ok(vod.gridView);
        assertEquals(List.of("Afspelen", "Open in externe speler", "Trailer", "Toevoegen aan mijn lijst"), actions());
        press("Afspelen");
        // Film URLs take the form /movie/user/password/streamId.extension; the sample's film 501
        // keeps its mkv extension.
        assertEquals(server.url() + "/movie/demo/geheim/501.mkv", playing());
        // A position of 90 000 ms in window 0 is what the resume button must later offer as 1:30.
        activity.player.seekTo(0, 90_000);
        // Long Back is the player's "stop"; its release must not close the details it returns to.
        longPress(KeyEvent.KEYCODE_BACK);
        // The detail container is still visible after the long Back, which shows that the key's
        // release was not handled as a second Back.
        assertEquals(View.VISIBLE, vod.detailContainer.getVisibility());
        // With a saved position, the play action splits into resume and restart, and an action to
        // remove the film from history appears.
        assertEquals(List.of("Hervatten 1:30", "Speel vanaf het begin", "Open in externe speler", "Trailer",
                "Toevoegen aan mijn lijst", "Verwijderen uit geschiedenis"), actions());
        press("Hervatten 1:30");
        // Resuming must seek to exactly the saved 90 000 ms.
        assertEquals(90_000, activity.player.getCurrentPosition());
    }

    @Test
    public void seriesOffersTheNextEpisodeOrResumesTheLastOneAndIsFoundInMyList() throws Exception {
        openFromMenu("Series");
        // The sample data holds one series; clicking grid position 0 opens its details.
        TestSupport.waitFor("series", () -> vod.adapter.itemCount == 1);
        vod.gridView.performItemClick(null, 0, 0);
        // The first action starts with "Afspelen S" only after the episodes have loaded.
        TestSupport.waitFor("episodes", () -> actions().get(0).startsWith("Afspelen S"));
        assertEquals("2020  •  2 seizoenen  •  Drama", text(vod.detailPanel, R.id.iMeta));
        press("Afspelen S1 E1");
        // Episode URLs use the /series/ path with the episode id, here with an mp4 extension.
        assertEquals(server.url() + "/series/demo/geheim/9001.mp4", playing());
        // Calls the player's stop action directly, without a key event.
        activity.runAction("stop", null, null);
        // Stopped at 0 counts as watched: the next episode is offered.
        assertEquals("Afspelen S1 E2", actions().get(0));
        // A 5 ms pause makes the clock times taken for the two plays differ.
        Thread.sleep(5);
        press("Afspelen S1 E2");
        activity.player.seekTo(0, 65_000);
        activity.runAction("stop", null, null);
        // Stopped at 65 s, episode 2 is offered for resuming rather than counted as watched.
        assertEquals("Hervatten S1 E2", actions().get(0));

        press("Toevoegen aan mijn lijst");
        assertTrue(actions().contains("Verwijderen uit mijn lijst"));
        // Back leaves the details; side menu row 0 is My List, which must then hold only the
        // series just added.
        activity.onBackPressed();
        activity.sideMenuList.performItemClick(null, 0, 0);
        assertEquals("Mijn lijst", vod.titleView.getText().toString());
        assertEquals(1, vod.adapter.itemCount);
        assertEquals("Dijkwachters", vod.adapter.getItem(0).name);
    }

    @Test
    public void categoriesAreReachableOnEveryVisitAndBackLeavesAnEmptyPage() {
        openFromMenu("Films");
        TestSupport.waitFor("films", () -> vod.adapter.itemCount == 4);
        // Side menu row 4 is Drama: rows 0 to 3 are Mijn lijst, Geschiedenis, Alle Films and
        // Actie, in the order of vod.categories.
        activity.sideMenuList.performItemClick(null, 4, 4);
        assertEquals("Drama", vod.titleView.getText().toString());
        // Two Backs from a category leave the VOD browser and return to page 0, the page the
        // activity started on.
        TestSupport.pressKey(activity, KeyEvent.KEYCODE_BACK);
        TestSupport.pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(0, activity.page);
        openFromMenu("Films");
        // On a later visit the side menu starts hidden; DPAD_LEFT shows it and gives its list the
        // focus, so the categories stay reachable.
        assertEquals(View.GONE, activity.sideMenu.getVisibility());
        TestSupport.pressKey(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.sideMenu.getVisibility());
        assertTrue(activity.sideMenuList.hasFocus());

        // "Mijn lijst" is empty: Back closes the menu, the next Back leaves the page.
        activity.sideMenuList.performItemClick(null, 0, 0);
        // Choosing the empty My List leaves the side menu open.
        assertEquals(View.VISIBLE, activity.sideMenu.getVisibility());
        TestSupport.pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.sideMenu.getVisibility());
        TestSupport.pressKey(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(0, activity.page);
    }

    @Test
    public void savedCategoryThatIsGoneShowsAsAllAndHiddenCategoriesAreLeftOut() {
        // The saved category 42 is not among the server's categories, so the browser falls back to
        // All Films. The organizer hides vm:3, which the expected list shows to be Verborgen.
        activity.prefs.edit().putString("vod_cat_m", "42").apply();
        activity.organizer.setHidden("vm:3", true);
        openFromMenu("Films");
        // Waits for more than three entries, that is, until the server's categories have been
        // added to the fixed ones.
        TestSupport.waitFor("films", () -> vod.categories.size() > 3);
        List<String> categories = new ArrayList<>();
        for (String[] c : vod.categories) categories.add(c[1]);
        assertEquals(List.of("Mijn lijst", "Geschiedenis", "Alle Films", "Actie", "Drama"), categories);
        assertEquals("Alle Films", vod.titleView.getText().toString());
    }

    @Test
    public void ratingsShowOneDecimalAndZeroOrNoneHidesThem() {
        VodItem item = new VodItem();
        item.type = "m";
        VodDetails details = new VodDetails();
        // Each case is item rating, details rating and expected text. 7.25 rounds to 7.3, 8 gains
        // a decimal as 8.0, and zero in either form hides the field. The non-numeric PG is shown
        // as it is, and a details rating of 7.5 wins over the item's 6.
        String[][] cases = {{"7.25", "", "7.3"}, {"8", "", "8.0"}, {"0", "", ""}, {"0.0", "", ""}, {"PG", "", "PG"}, {"6", "7.5", "7.5"}};
        for (String[] c : cases) {
            item.rating = c[0];
            details.rating = c[1];
            // bindDetails is static and writes into the live info panel, so each case overwrites
            // the one before it.
            VodBrowser.bindDetails(vod.infoPanel, item, details);
            // The failure message names the failing case as item/details.
            assertEquals(c[0] + "/" + c[1], c[2], text(vod.infoPanel, R.id.iRating));
            assertEquals(c[2].isEmpty() ? View.GONE : View.VISIBLE, vod.infoPanel.findViewById(R.id.iRating).getVisibility());
        }
    }

    @Test
    public void filmUrlsDefaultToMp4AndM3uFilmsKeepTheirOwnUrl() throws Exception {
        VodItem film = new VodItem();
        film.streamId = "503";
        // A film with no extension set gets .mp4 in its Xtream URL.
        assertEquals(server.url() + "/movie/demo/geheim/503.mp4", vod.buildStreamUrl(film));
        // The file holds one film and one live channel. Only the live entry becomes a channel,
        // numbered 1, while the film goes to the VOD lists with its group title as its category.
        String m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"Films\",Een Film\nhttp://127.0.0.1:1/movie/u/p/7.mkv\n"
                + "#EXTINF:-1 group-title=\"TV\",Kanaal\nhttp://127.0.0.1:1/live/u/p/8.ts\n";
        try (TestSupport.LocalServer files = new TestSupport.LocalServer().put("/tv.m3u", m3u)) {
            data.ChannelResult result = PlaylistUtils.loadM3uPlaylist(files.url("/tv.m3u"));
            assertEquals(1, result.channels.size());
            assertEquals(1, result.channels.get(0).number);
            assertEquals("Films", result.vodCategories.get(0)[0]);
            // A film from an M3U keeps its own URL, mkv extension included, instead of having one
            // built from the server and credentials.
            assertEquals("http://127.0.0.1:1/movie/u/p/7.mkv", vod.buildStreamUrl(result.vodItems.get(0)));
        }
    }
}
