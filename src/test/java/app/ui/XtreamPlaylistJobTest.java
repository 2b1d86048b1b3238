/*
 * Adds an Xtream Codes playlist through the start screen's dialogs and checks what the app stores
 * and shows. Each test starts an XtreamServer on a free port that serves the files under
 * stubs/xtream/data. After addXtream fills and submits the form, loading runs off the main thread.
 * So each test waits with TestSupport.waitFor before it checks groups, channels, programmes, the
 * stored EPG URL or the login-error toast. The last test calls PlaylistUtils.loadXtreamPlaylist
 * directly to check channel numbering and order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import data.ChannelResult;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtream.XtreamServer;

/** Adding an Xtream Codes playlist, against the stand-in server with its sample data (stubs/xtream/data). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class XtreamPlaylistJobTest {

    /** "Afspeellijst toevoegen" -> "Xtream Codes" -> fields -> "Volgende", as a user does. */
    static void addXtream(MainActivity activity, String server, String user, String password) {
        activity.findViewById(R.id.start_add_playlist).performClick();
        // Item 0 of the add-playlist list is "Xtream Codes". The click makes the form the latest
        // dialog, so it is fetched again below.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // collect walks the tree depth first, so the fields arrive in layout order. The indices
        // below rely on that order being name, server, user, password.
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("Mijn Xtream");
        fields.get(1).setText(server);
        fields.get(2).setText(user);
        fields.get(3).setText(password);
        // Submitting only starts the load, so callers must wait for its results.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    @Test
    public void addedPlaylistFillsTheGuideWithGroupsChannelsAndProgrammes() throws Exception {
        // Port 0 lets the server pick any free port, so every expected URL is built from
        // server.url().
        try (XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"), 0)) {
            MainActivity activity = TestSupport.start();
            addXtream(activity, server.url(), "demo", "geheim");
            TestSupport.waitFor("channels", () -> !activity.channels.isEmpty());

            List<String> groups = new ArrayList<>();
            for (String[] row : activity.getGroups()) groups.add(row[0]);
            assertEquals(List.of("Favorieten", "Sport", "Nederland"), groups);
            assertEquals(View.VISIBLE, activity.guideView.getVisibility());
            // Channels are keyed by stream URL, built from the server, user, password and stream
            // id (101 here).
            Channel npo1 = activity.channelsById.get(server.url() + "/live/demo/geheim/101.ts");
            assertEquals("NPO 1", npo1.name);
            assertEquals(7, npo1.catchupDays);
            // Programmes arrive after the channels, so they get their own wait on three rows in
            // the prog table for this guide id.
            TestSupport.waitFor("programmes", () -> DatabaseUtils.queryNumEntries(
                    activity.database.getReadableDatabase(), "prog", "epg=?", new String[]{"npo1.nl"}) == 3);
            assertEquals(server.url() + "/xmltv.php?username=demo&password=geheim",
                    activity.database.getPlaylists().get(0).epgUrl);
        }
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStoresNoChannels() throws Exception {
        try (XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"), 0)) {
            MainActivity activity = TestSupport.start();
            addXtream(activity, server.url(), "demo", "fout");
            TestSupport.waitFor("message", () -> ShadowToast.getLatestToast() != null);
            assertEquals("Bijwerken mislukt: Mijn Xtream: Inloggen mislukt: controleer gebruikersnaam en wachtwoord",
                    ShadowToast.getTextOfLatestToast());
            // The playlist row stays stored although the login failed; only the channel table
            // stays empty.
            assertEquals(1, activity.database.getPlaylists().size());
            assertEquals(0, DatabaseUtils.queryNumEntries(activity.database.getReadableDatabase(), "channel"));
            assertTrue(activity.channels.isEmpty());
        }
        // A server that answers player_api.php with something other than an account object.
        try (TestSupport.LocalServer other = new TestSupport.LocalServer().put("/player_api.php", "[]")) {
            PlaylistUtils.loadXtreamPlaylist(other.url(""), "demo", "geheim");
            // fail throws an AssertionError, which the IOException catch does not take, so a load
            // that raises no error fails the test.
            fail("no error");
        } catch (IOException e) {
            assertEquals("Geen geldige Xtream Codes-server", e.getMessage());
        }
    }

    @Test
    public void channelsFollowServerCategoryOrderWithUnknownLastAndKeepTheirCatchUpDays() throws Exception {
        try (XtreamServer server = new XtreamServer(Paths.get("stubs/xtream/data"), 0)) {
            // The trailing slash on the server URL must not double in the stream URLs, as the
            // check on 201.ts shows.
            ChannelResult result = PlaylistUtils.loadXtreamPlaylist(server.url() + "/", "demo", "geheim");
            List<String> order = new ArrayList<>();
            for (Channel c : result.channels) order.add(c.number + " " + c.name + " " + c.group + " " + c.catchupDays);
            // Numbers start at 1 in server category order. The channel with no known category
            // comes last with an empty group, hence the two spaces. Catch-up days pass through
            // unchanged.
            assertEquals(List.of("1 Ziggo Sport Sport 2", "2 NPO 1 Nederland 7", "3 NPO 2 Nederland 0", "4 Testkanaal  0"), order);
            assertEquals(server.url() + "/live/demo/geheim/201.ts", result.channels.get(0).url);
        }
    }
}
