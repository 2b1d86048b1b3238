package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nl.taltaria.TestSupport.idle;
import static nl.taltaria.TestSupport.pick;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class OrganiseChannelsJobTest {

    /**
     * Channel URLs serve as ids here; channelsById and sources are looked up as U plus a file
     * name.
     */
    private static final String U = "http://127.0.0.1:9/";
    /**
     * "%" and "@" expand to the EXTINF prefix and to U. That gives six channels: Nederland 3,
     * Backup 1 and UK 2, with BBC Two listed before BBC One so sorting shows.
     */
    private static final String M3U = ("#EXTM3U\n%Nederland\",NPO 1\n@npo1.ts\n%Nederland\",NPO 2\n@npo2.ts\n"
            + "%Nederland\",RTL 4\n@rtl4.ts\n%Backup\",NL: NPO 1 HD\n@npo1b.ts\n%UK\",BBC Two\n@bbc2.ts\n%UK\",BBC One\n@bbc1.ts\n")
            .replace("%", "#EXTINF:-1 group-title=\"").replace("@", U);

    /** The app keeps its database helper in a static: each test and restart opens its own. */
    @Before
    @After
    public void closeDatabase() {
        // Closing before clearing the static makes the next getInstance open a fresh helper.
        // Running both before and after keeps stored state from leaking between tests.
        if (TvDatabase.instance != null) TvDatabase.instance.close();
        TvDatabase.instance = null;
    }

    /** Favourites, rename, hide, own group with its order, sort by name and a joined source survive a restart. */
    @Test
    public void organisesChannelsThroughTheMenusAndKeepsItAcrossARestart() throws Exception {
        // Built directly, not through TestSupport.start, so the controller can pause, stop and
        // destroy the activity before the restart.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.put("/list.m3u", M3U);
            a.findViewById(R.id.start_add_playlist).performClick();
            pick("M3U afspeellijst");
            // Only the URL field, index 1, is filled; the name stays empty.
            fields().get(1).setText(server.url("/list.m3u"));
            ok();
            TestSupport.waitFor("channels", () -> a.channels.size() == 6 && a.groupChannels.size() == 3);
        }
        // Red on NPO 1 and RTL 4 of the first group: group 0 lists them.
        select(a, "NPO 1");
        key(a, KeyEvent.KEYCODE_PROG_RED);
        select(a, "RTL 4");
        key(a, KeyEvent.KEYCODE_PROG_RED);
        // Group 0 is "Favorieten".
        assertEquals(List.of("NPO 1", "RTL 4"), names(a.getGroupChannels(0)));
        // Green: rename NPO 2, then hide it.
        select(a, "NPO 2");
        key(a, KeyEvent.KEYCODE_PROG_GREEN);
        menu(a, "Kanaal naam");
        type("NPO Twee");
        assertEquals("NPO Twee", a.channelsById.get(U + "npo2.ts").displayName);
        // The first menu row reads the name through a supplier, so it shows the rename at once.
        assertEquals("NPO Twee", a.menuController.items.get(0).supplier.get());
        menu(a, "Verberg kanaal");
        a.closeTopPanel();
        // Menu: copy RTL 4 into a new own group, then NPO 1 into it, and move NPO 1 to the top.
        select(a, "RTL 4");
        key(a, KeyEvent.KEYCODE_MENU);
        pick("Kopieer naar groep");
        pick("Nieuwe groep\u2026");
        type("Mijn groep");
        // The new group comes first; the guide stays on Nederland.
        assertEquals(List.of("NPO 1", "RTL 4"), names(a.groupChannels));
        select(a, "NPO 1");
        key(a, KeyEvent.KEYCODE_MENU);
        pick("Kopieer naar groep");
        pick("Mijn groep");
        // Own groups sit right after "Favorieten", so index 1 is "Mijn groep".
        a.selectGroup(1);
        assertEquals(List.of("RTL 4", "NPO 1"), names(a.groupChannels));
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        menu(a, "Kanalen opnieuw ordenen");
        // Picking rows in turn sets the manual order; the two closes below leave the order panel
        // and the yellow menu.
        menu(a, "NPO 1");
        menu(a, "RTL 4");
        a.closeTopPanel();
        a.closeTopPanel();
        assertEquals(List.of("NPO 1", "RTL 4"), names(a.groupChannels));
        // Yellow on UK: sort its channels by name.
        a.selectGroup(4);
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        menu(a, "Kanalen sorteren");
        a.closeTopPanel();
        assertEquals(List.of("BBC One", "BBC Two"), names(a.groupChannels));
        // Join "NL: NPO 1 HD" as a source of NPO 1 (found by its normalised name) and switch to it while watching.
        a.selectGroup(2);
        a.playChannel(a.groupChannels.get(0), true);
        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        pick("Kanaal opties");
        menu(a, "Bronnen");
        // The source search finishes asynchronously, so the test waits for a new dialog rather
        // than a fixed time.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        menu(a, "Bron toevoegen");
        TestSupport.waitFor("same channel found", () -> ShadowDialog.getLatestDialog() != before);
        pick("NL: NPO 1 HD");
        ok();
        // "Bron 2" is the joined channel; the first source is the channel's own URL.
        menu(a, "Bron 2");
        pick("Nu afspelen met deze bron");
        assertEquals(U + "npo1b.ts", a.currentSource);
        a.closeTopPanel();

        // Destroy, drain the executor so pending writes finish, and close the database, so the
        // second activity sees only what was stored.
        first.pause().stop().destroy();
        a.executor.shutdown();
        assertTrue(a.executor.awaitTermination(10, TimeUnit.SECONDS));
        closeDatabase();
        MainActivity b = TestSupport.start();
        TestSupport.waitFor("stored channels", () -> b.channels.size() == 6);
        assertEquals(List.of("Favorieten", "Mijn groep", "Nederland", "Backup", "UK"), groups(b));
        // Favourites, the own group in its manual order, and Nederland without hidden NPO 2 all
        // list NPO 1 then RTL 4.
        for (int g = 0; g < 3; g++) assertEquals(List.of("NPO 1", "RTL 4"), names(b.getGroupChannels(g)));
        assertEquals("NPO Twee", b.channelsById.get(U + "npo2.ts").displayName);
        // Backup is empty because its only channel is now a source of NPO 1.
        assertTrue(b.getGroupChannels(3).isEmpty());
        assertEquals(List.of("BBC One", "BBC Two"), names(b.getGroupChannels(4)));
        assertEquals(U + "npo1b.ts", b.sourceFor(b.channelsById.get(U + "npo1.ts")));
    }

    /** Own groups come first in the order made; their channels keep the order they were added in, past ten. */
    @Test
    public void ownGroupsKeepTheirOrder() {
        ChannelOrganizer o = organizer();
        ArrayList<Channel> all = new ArrayList<>();
        // Twelve channels so ranks reach two digits.
        for (int i = 0; i < 12; i++) all.add(channel("C" + i, "G", i));
        HashMap<String, Channel> byId = byId(all);
        o.addOwnedChannel("Zet", "u:C5");
        o.addOwnedChannel("Alfa", "u:C0");
        // Adding C5 again does not move it from first place. "u:gone" has no channel in byId and
        // is left out.
        for (int i = 11; i >= 0; i--) o.addOwnedChannel("Zet", "u:C" + i);
        o.addOwnedChannel("Zet", "u:gone");
        List<String> expected = new ArrayList<>(List.of("C5"));
        for (int i = 11; i >= 0; i--) if (i != 5) expected.add("C" + i);
        assertEquals(expected, names(o.visibleChannels("Zet", all, byId, new HashSet<>())));
        // Own groups come first in the order made (Zet before Alfa), then playlist group G.
        assertEquals(List.of("Zet", "Alfa", "G"), o.groupNames(all, false));
        // The same order read back from the kv table by a new organizer.
        assertEquals(expected, names(organizer().channelsInOwnGroup("Zet", all, byId)));
    }

    /** Channel sort modes (global, per group, manual with unranked ones last) and group sort modes. */
    @Test
    public void sortsChannelsAndGroupsByTheChosenMode() {
        ChannelOrganizer o = organizer();
        SharedPreferences prefs = (SharedPreferences) o.prefs;
        ArrayList<Channel> all = new ArrayList<>(List.of(channel("b", "X", 3), channel("C", "Y", 1), channel("a", "X", 2)));
        HashMap<String, Channel> byId = byId(all);
        HashSet<String> none = new HashSet<>();
        // The default keeps list order within a group: b (number 3) before a (number 2).
        assertEquals(List.of("b", "a"), names(o.visibleChannels("X", all, byId, none)));
        prefs.edit().putInt("csort", 1).apply();
        // Global name sort ignores case: "C" comes after "b".
        assertEquals(List.of("a", "b", "C"), names(o.visibleOnly(all)));
        // The per-group key overrides the global mode for X only.
        prefs.edit().putInt("csort:X", 2).apply();
        assertEquals(List.of("a", "b"), names(o.visibleChannels("X", all, byId, none)));
        // Saving an order switches X to mode 3. b is ranked, so unranked a follows it.
        o.saveOrder("X", List.of("u:b"));
        assertEquals(3, prefs.getInt("csort:X", 0));
        assertEquals(List.of("b", "a"), names(o.visibleChannels("X", all, byId, none)));
        prefs.edit().putBoolean("favonly:X", true).apply();
        // With favonly:X only favourites of X remain.
        assertEquals(List.of("a"), names(o.visibleChannels("X", all, byId, new HashSet<>(List.of("u:a")))));
        // Groups: built order, by shown (renamed) name, manual.
        o.storeValue("ren", "g:X", "Zulu");
        // Sorting by shown name puts X, shown as "Zulu", after Y; a null value removes the rename.
        prefs.edit().putInt("groups_sort", 1).apply();
        assertEquals(List.of("Y", "X"), o.groupNames(all, false));
        o.storeValue("ren", "g:X", null);
        assertEquals(List.of("X", "Y"), o.groupNames(all, false));
        // The manual group order ranks only Y; X follows, and a new organizer reads the same
        // order.
        o.saveOrder("@groups", List.of("Y"));
        assertEquals(List.of("Y", "X"), o.groupNames(all, false));
        assertEquals(List.of("Y", "X"), organizer().groupNames(all, false));
    }

    /** A channel joined as a source shows only through its main channel, until it is detached again. */
    @Test
    public void sourcesAreHiddenBehindTheirMainChannel() {
        ChannelOrganizer o = organizer();
        Channel main = channel("NPO 1", "NL", 1), extra = channel("NL: NPO 1 HD", "Backup", 2);
        List<Channel> all = List.of(main, extra);
        HashSet<String> favs = new HashSet<>(List.of(main.id, extra.id));
        assertTrue(o.isVisible(extra));
        // The duplicate and the empty id are dropped: the sources expand to main, then extra once.
        o.setSourceChannels(main.id, new ArrayList<>(List.of(extra.id, extra.id, "")));
        o.storeValue("srcpref", main.id, extra.id);
        assertEquals(List.of(main.id, extra.id), o.expandSources(main.id));
        assertFalse(o.isVisible(extra));
        // A joined channel disappears from its own group even as a favourite.
        assertTrue(o.visibleChannels("Backup", all, byId(all), favs).isEmpty());
        assertEquals(List.of("NPO 1"), names(o.favoriteChannels(all, favs)));
        assertFalse(organizer().isVisible(extra));
        // Detaching with an empty list also removes the srcpref entry.
        o.setSourceChannels(main.id, new ArrayList<>());
        assertTrue(o.isVisible(extra));
        assertFalse(o.mapFor("srcpref").containsKey(main.id));
        assertEquals(List.of("NPO 1", "NL: NPO 1 HD"), names(organizer().favoriteChannels(all, favs)));
    }

    /** Names reduce to letters and digits without quality, country and recording tags. */
    @Test
    public void normalisesChannelNames() {
        // Quality, country prefix and frame-rate tags drop out, but "8k" inside "TV8k" stays. For
        // example, "UK: BBC One UHD" becomes "bbcone".
        String[][] cases = {{"[FHD] NL: NPO 1 HEVC", "npo1"}, {"NL: NPO 1 HD", "npo1"}, {"RTL 4", "rtl4"},
            {"npo-1 (1080p) 50 fps \u23fa\u02b3\u1d49\u1d9c", "npo1"}, {"TV8k", "tv8k"}, {"UK: BBC One UHD", "bbcone"}};
        for (String[] c : cases) assertEquals(c[1], ChannelOrganizer.normalizeChannelName(c[0]));
    }

    /** Without a rename (or after restoring it) channels and groups show their playlist names. */
    @Test
    public void renamesFallBackToThePlaylistName() {
        ChannelOrganizer o = organizer();
        Channel c = channel("RTL 4", "NL", 4);
        o.storeValue("ren", c.id, "RTL Vier");
        o.storeValue("ren", "g:NL", "Nederland");
        o.applyRenames(List.of(c));
        assertEquals("RTL Vier", c.displayName);
        assertEquals("Nederland", organizer().displayGroupName("NL"));
        o.storeValue("ren", c.id, null);
        o.storeValue("ren", "g:NL", null);
        organizer().applyRenames(List.of(c));
        assertEquals("RTL 4", c.displayName);
        assertEquals("NL", organizer().displayGroupName("NL"));
    }

    /** An organizer on the app's database and prefs writing at once; a new one reads the kv table again. */
    private static ChannelOrganizer organizer() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Runnable::run makes writes happen on the calling thread, so a new organizer reads them
        // at once.
        return new ChannelOrganizer(TvDatabase.getInstance(ctx), ctx.getSharedPreferences("tvz", 0), Runnable::run);
    }

    private static HashMap<String, Channel> byId(List<Channel> all) {
        HashMap<String, Channel> map = new HashMap<>();
        for (Channel c : all) map.put(c.id, c);
        return map;
    }

    private static Channel channel(String name, String group, int number) {
        Channel c = new Channel();
        c.name = c.displayName = name;
        c.group = group;
        c.number = number;
        // id and url are both "u:" plus the name, matching the ids the tests pass in.
        c.id = c.url = "u:" + name;
        return c;
    }

    /** TestSupport.pressKey under the short name the steps above use. */
    private static void key(MainActivity a, int code) {
        TestSupport.pressKey(a, code);
    }

    private static void select(MainActivity a, String name) {
        // Selects by the position of the shown name in the current group.
        a.guideView.selectChannel(names(a.groupChannels).indexOf(name));
    }

    /** OK on the row of the option panel whose label starts with this text. */
    private static void menu(MainActivity a, String label) {
        List<SwitchItem> items = a.menuController.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.startsWith(label)) {
                // Clicks with a null view and then idles, so posted work from the row runs before
                // returning.
                a.menuController.listView.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Types into the shown text input dialog and presses OK. */
    private static void type(String text) {
        fields().get(0).setText(text);
        ok();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<EditText> fields() {
        return TestSupport.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, new ArrayList<>());
    }

    private static List<String> names(List<Channel> channels) {
        List<String> out = new ArrayList<>();
        for (Channel c : channels) out.add(c.displayName);
        return out;
    }

    private static List<String> groups(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (String[] row : a.getGroups()) out.add(row[0]);
        return out;
    }
}
