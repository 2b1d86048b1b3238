package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class OrganiseChannelsJobTest {

    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"npo1\" group-title=\"Nederland\",NPO 1\nhttp://127.0.0.1:9/npo1.ts\n"
            + "#EXTINF:-1 tvg-id=\"npo2\" group-title=\"Nederland\",NPO 2\nhttp://127.0.0.1:9/npo2.ts\n"
            + "#EXTINF:-1 tvg-id=\"rtl4\" group-title=\"Nederland\",RTL 4\nhttp://127.0.0.1:9/rtl4.ts\n"
            + "#EXTINF:-1 group-title=\"Backup\",NL: NPO 1 HD\nhttp://127.0.0.1:9/npo1b.ts\n"
            + "#EXTINF:-1 tvg-id=\"bbc2\" group-title=\"UK\",BBC Two\nhttp://127.0.0.1:9/bbc2.ts\n"
            + "#EXTINF:-1 tvg-id=\"bbc1\" group-title=\"UK\",BBC One\nhttp://127.0.0.1:9/bbc1.ts\n";

    @Before
    public void freshDatabase() {
        TvDatabase.instance = null;
    }

    /** Favourites, rename, hide, own group with its order, sort by name and a joined source survive a restart. */
    @Test
    public void organisesChannelsThroughTheMenusAndKeepsItAcrossARestart() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.put("/list.m3u", M3U);
            a.findViewById(R.id.start_add_playlist).performClick();
            pick(ShadowDialog.getLatestDialog(), "M3U afspeellijst");
            List<EditText> fields = fields(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView());
            fields.get(1).setText(server.url("/list.m3u"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("channels", () -> a.channels.size() == 6 && a.groupChannels.size() == 3);
        }
        // Red on NPO 1 and RTL 4 of the first group: group 0 lists them.
        select(a, "NPO 1");
        key(a, KeyEvent.KEYCODE_PROG_RED);
        select(a, "RTL 4");
        key(a, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(Arrays.asList("NPO 1", "RTL 4"), names(a.getGroupChannels(0)));
        // Green: rename NPO 2, then hide it.
        select(a, "NPO 2");
        key(a, KeyEvent.KEYCODE_PROG_GREEN);
        menu(a, "Kanaal naam");
        type("NPO Twee");
        assertEquals("NPO Twee", a.channelsById.get("http://127.0.0.1:9/npo2.ts").displayName);
        menu(a, "Verberg kanaal");
        a.closeTopPanel();
        // Menu: copy RTL 4 into a new own group, then NPO 1 into it, and move NPO 1 to the top.
        select(a, "RTL 4");
        key(a, KeyEvent.KEYCODE_MENU);
        pick(ShadowDialog.getLatestDialog(), "Kopieer naar groep");
        pick(ShadowDialog.getLatestDialog(), "Nieuwe groep\u2026");
        type("Mijn groep");
        a.selectGroup(2);
        select(a, "NPO 1");
        key(a, KeyEvent.KEYCODE_MENU);
        pick(ShadowDialog.getLatestDialog(), "Kopieer naar groep");
        pick(ShadowDialog.getLatestDialog(), "Mijn groep");
        a.selectGroup(1);
        assertEquals(Arrays.asList("RTL 4", "NPO 1"), names(a.groupChannels));
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        menu(a, "Kanalen opnieuw ordenen");
        menu(a, "NPO 1");
        menu(a, "RTL 4");
        a.closeTopPanel();
        a.closeTopPanel();
        assertEquals(Arrays.asList("NPO 1", "RTL 4"), names(a.groupChannels));
        // Yellow on UK: sort its channels by name.
        a.selectGroup(4);
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        menu(a, "Kanalen sorteren");
        a.closeTopPanel();
        assertEquals(Arrays.asList("BBC One", "BBC Two"), names(a.groupChannels));
        // Join "NL: NPO 1 HD" as a source of NPO 1 (found by its normalised name) and switch to it while watching.
        a.selectGroup(2);
        Channel npo1 = a.groupChannels.get(0);
        a.playChannel(npo1, true);
        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        pick(ShadowDialog.getLatestDialog(), "Kanaal opties");
        menu(a, "Bronnen");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        menu(a, "Bron toevoegen");
        TestSupport.waitFor("same channel found", () -> ShadowDialog.getLatestDialog() != before);
        pick(ShadowDialog.getLatestDialog(), "NL: NPO 1 HD");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(a, "Bron 2");
        pick(ShadowDialog.getLatestDialog(), "Nu afspelen met deze bron");
        assertEquals("http://127.0.0.1:9/npo1b.ts", a.currentSource);
        a.closeTopPanel();

        first.pause().stop().destroy();
        a.executor.shutdown();
        assertTrue(a.executor.awaitTermination(10, TimeUnit.SECONDS));
        TvDatabase.instance = null;
        MainActivity b = TestSupport.start();
        TestSupport.waitFor("stored channels", () -> b.channels.size() == 6);
        assertEquals(Arrays.asList("Favorieten", "Mijn groep", "Nederland", "Backup", "UK"), groups(b));
        assertEquals(Arrays.asList("NPO 1", "RTL 4"), names(b.getGroupChannels(0)));
        assertEquals(Arrays.asList("NPO 1", "RTL 4"), names(b.getGroupChannels(1)));
        assertEquals(Arrays.asList("NPO 1", "RTL 4"), names(b.getGroupChannels(2)));
        assertEquals("NPO Twee", b.channelsById.get("http://127.0.0.1:9/npo2.ts").displayName);
        assertTrue(b.getGroupChannels(3).isEmpty());
        assertEquals(Arrays.asList("BBC One", "BBC Two"), names(b.getGroupChannels(4)));
        assertEquals("http://127.0.0.1:9/npo1b.ts", b.sourceFor(b.channelsById.get("http://127.0.0.1:9/npo1.ts")));
    }

    // ---- helpers: drive the app like the remote does ----

    private static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(MainActivity a, String name) {
        a.guideView.selectChannel(names(a.groupChannels).indexOf(name));
    }

    /** OK on the row of the option panel whose label starts with this text. */
    private static void menu(MainActivity a, String label) {
        List<SwitchItem> items = a.menuController.items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.startsWith(label) || items.get(i).name.startsWith("\u2195  " + label)) {
                a.menuController.listView.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + a.menuController.items.size() + " rows");
    }

    /** Clicks the row of a list dialog whose first text is this label. */
    private static void pick(android.app.Dialog dialog, String label) {
        ListView list = dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null
                ? ((AlertDialog) dialog).getListView() : find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof String[] ? ((String[]) item)[0] : String.valueOf(item);
            if (text.equals(label)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Types into the shown text input dialog and presses OK. */
    private static void type(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        fields(dialog.getWindow().getDecorView()).get(0).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields(View root) {
        List<EditText> out = new ArrayList<>();
        collect(root, EditText.class, out);
        return out;
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out.get(0);
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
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
