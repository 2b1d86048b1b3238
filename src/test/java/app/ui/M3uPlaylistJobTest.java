/*
 * Tests M3U import. One test adds a playlist through the start screen and its dialogs, then checks
 * groups, guide rows and the stored films. Another parses the shared M3U text with PlaylistUtils
 * and checks the attribute rules. The third checks that a blank URL is refused and that a failed
 * refresh keeps the channels already stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import data.ChannelResult;
import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

/** Add an M3U playlist through the dialogs and see its channels in the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class M3uPlaylistJobTest {

    /**
     * Four entries: a url-tvg with two guides, quoted commas, timeshift with and without
     * catchup-days, #EXTGRP both with and without a group-title, and a /movie/ entry.
     */
    static final String M3U = "#EXTM3U url-tvg=\"http://a/epg.xml, http://b/epg.xml\"\n"
            + "#EXTINF:-1 tvg-id=\"een\" group-title=\"Nieuws, NL\" catchup-days=\"3\" timeshift=\"5\",Een, HD\n"
            + "http://s/live/1.ts\n"
            + "#EXTINF:-1 timeshift=\"2\",Twee\n#EXTGRP:Sport\nhttp://s/live/2.ts\n"
            + "#EXTINF:-1 group-title=\"Films\",Film\nhttp://s/movie/u/p/9.mp4\n"
            + "#EXTINF:-1 group-title=\"Nieuws, NL\",Drie\n#EXTGRP:Anders\nhttp://s/live/3.ts\n";

    /** Fills and confirms the M3U dialog that is shown. */
    static void confirmM3uDialog(String name, String url) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form's first two children are the name field (index 0) and the URL field (index 1).
        // This depends on the dialog's layout order.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static List<String> guideRows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (Channel c : activity.guideView.channels) rows.add(c.number + " " + c.displayName + " | " + c.group);
        return rows;
    }

    @Test
    public void addingAnM3uPlaylistShowsItsChannelsInTheGuide() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer().put("/tv.m3u", M3U)) {
            MainActivity activity = TestSupport.start();
            activity.findViewById(R.id.start_add_playlist).performClick();
            // Item 1 of the chooser list is the one that opens the M3U dialog here.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            confirmM3uDialog("Thuis", server.url("/tv.m3u"));
            TestSupport.waitFor("channels", () -> !activity.channels.isEmpty());

            assertEquals("Thuis", activity.database.getPlaylists().get(0).name);
            // Only the first of the two url-tvg addresses is kept.
            assertEquals("http://a/epg.xml", activity.database.getPlaylists().get(0).epgUrl);
            // "Films" is missing because its only entry is a film. "Anders" is missing because
            // group-title beats #EXTGRP.
            assertEquals(List.of("Favorieten", "Nieuws, NL", "Sport"), names(activity.getGroups()));
            // Numbers follow the live list without the film (Een 1, Twee 2, Drie 3), so the Nieuws
            // group shows 1 and 3.
            assertEquals(List.of("1 Een, HD | Nieuws, NL", "3 Drie | Nieuws, NL"), guideRows(activity));
            // Index 2 of the group list above is "Sport".
            activity.selectGroup(2);
            assertEquals(List.of("2 Twee | Sport"), guideRows(activity));
            // The /movie/ entry became a film of the VOD pages.
            assertEquals(1, activity.database.countVod("m", ""));
            assertEquals("Film", activity.database.getVodPage(0, 10, "m", "").get(0).name);
        }
    }

    @Test
    public void parsingRulesOfTheM3u() throws Exception {
        // The raw parse keeps all four entries, the film included, so index 3 is Drie.
        ChannelResult result = PlaylistUtils.parseM3uStream(new BufferedReader(new StringReader(M3U)));
        List<Channel> channels = result.channels;
        assertEquals("http://a/epg.xml", result.epgUrl);
        // A comma inside a quoted attribute does not end the attributes; the title keeps its own comma.
        assertEquals("Een, HD", channels.get(0).name);
        assertEquals("Nieuws, NL", channels.get(0).group);
        // catchup-days wins over timeshift; timeshift alone counts too.
        assertEquals(3, channels.get(0).catchupDays);
        assertEquals(2, channels.get(1).catchupDays);
        // #EXTGRP only fills a missing group-title.
        assertEquals("Sport", channels.get(1).group);
        assertEquals("Nieuws, NL", channels.get(3).group);

        try (TestSupport.LocalServer server = new TestSupport.LocalServer().put("/tv.m3u", M3U)) {
            ChannelResult loaded = PlaylistUtils.loadM3uPlaylist(server.url("/tv.m3u"));
            // The film leaves the live list, which is numbered again without a gap.
            assertEquals(3, loaded.channels.size());
            assertEquals("Drie", loaded.channels.get(2).name);
            assertEquals(3, loaded.channels.get(2).number);
            assertEquals(1, loaded.vodItems.size());
            // The second field of a category row is its name.
            assertEquals("Films", loaded.vodCategories.get(0)[1]);
        }
    }

    @Test
    public void emptyUrlIsRefusedAndAFailedDownloadKeepsTheChannels() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer().put("/tv.m3u", M3U)) {
            MainActivity activity = TestSupport.start();
            activity.menuController.showM3uDialog(new Playlist());
            // A single space counts as no URL, so no playlist is saved.
            confirmM3uDialog("Leeg", " ");
            TestSupport.waitFor("refusal", () -> "URL is verplicht".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.database.getPlaylists().isEmpty());

            activity.menuController.showM3uDialog(new Playlist());
            confirmM3uDialog("Thuis", server.url("/tv.m3u"));
            TestSupport.waitFor("channels", () -> activity.channels.size() == 3);
            // Without the file the server answers HTTP 404, which is the error the toast names.
            server.files.remove("/tv.m3u");
            activity.refreshPlaylist(null);
            TestSupport.waitFor("error", () -> ("Bijwerken mislukt: Thuis: HTTP 404").equals(ShadowToast.getTextOfLatestToast()));
            // Both the in-memory list and the database still hold the three channels from the
            // earlier load.
            assertEquals(3, activity.channels.size());
            assertEquals(3, activity.database.getChannels().size());
        }
    }

    /**
     * Takes the first field of each group row, the group's name.
     */
    static List<String> names(List<String[]> rows) {
        List<String> names = new ArrayList<>();
        for (String[] row : rows) names.add(row[0]);
        return names;
    }
}
