package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static nl.taltaria.TestSupport.clickRow;
import static nl.taltaria.TestSupport.idle;
import static nl.taltaria.TestSupport.pressKey;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

/** Parental control: PIN set-up, PIN per section, blocked channels and groups, lockout, unblocking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class ParentalControlJobTest {
    private TestSupport.LocalServer server;

    @After
    public void stop() {
        // delayMs is static, so it is reset here; otherwise a value set by one test would carry
        // into the next test in the same JVM.
        if (server != null) server.close();
        AudioDelaySink.delayMs = 0;
    }

    private static Channel channel(MainActivity activity, String name) {
        // Only channels served by the local server count, so a channel of the same name from
        // another source is never picked.
        for (Channel c : activity.channels) if (c.name.equals(name) && c.url.startsWith("http://127.0.0.1")) return c;
        throw new AssertionError(name);
    }

    /** The dialog on screen, or null when none shows. */
    private static AlertDialog dialog() {
        // getLatestDialog keeps returning a dialog after it is dismissed, so the isShowing check
        // makes a closed dialog count as none.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogTitle() {
        AlertDialog d = dialog();
        return d == null ? null : shadowOf(d).getTitle().toString();
    }

    /** Types the PIN into the PIN dialog on screen; the fourth digit sends it. */
    private static void typePin(String pin) {
        ((EditText) shadowOf(dialog()).getView()).setText(pin);
        idle();
    }

    private static int blockedRows(MainActivity activity) {
        // Counts the stored rows, not the in-memory set; try-with-resources closes the cursor even
        // when the count throws.
        try (Cursor c = activity.database.getReadableDatabase().rawQuery("SELECT key FROM blocked", null)) {
            return c.getCount();
        }
    }

    @Test
    public void pinProtectsABlockedGroupUntilItIsUnblocked() throws Exception {
        // The app with an M3U playlist of two groups added through the start screen's dialogs.
        server = new TestSupport.LocalServer();
        MainActivity activity = TestSupport.startWithChannels(server, "#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"Nieuws\",Een\n" + server.url("/een") + "\n"
                + "#EXTINF:-1 group-title=\"Volwassen\",Drie\n" + server.url("/drie") + "\n", 2);
        MenuController mc = activity.menuController;
        // Blue opens the settings; "Ouderlijk toezicht" creates the PIN.
        pressKey(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals("Instellingen", mc.titleView.getText().toString());
        clickRow(mc, "Ouderlijk toezicht");
        assertEquals("Voer nieuwe PIN in", dialogTitle());
        typePin("4321");
        assertEquals("Bevestig PIN", dialogTitle());
        typePin("4321");
        assertTrue(activity.accessGuard.isEnabled());

        // Group options of "Volwassen" ask the PIN, then block the group (PIN again: nothing is remembered).
        Channel drie = channel(activity, "Drie");
        activity.runAction("gropt", drie, null);
        assertEquals("Voer PIN in", dialogTitle());
        typePin("4321");
        clickRow(mc, "Blokkeer groep");
        typePin("4321");
        assertTrue(activity.accessGuard.blockedKeys.contains("g:Volwassen"));
        // blockedKeys changes at once, but the stored row is polled for instead of read straight
        // away.
        TestSupport.waitFor("blocked row", () -> blockedRows(activity) == 1);

        // Watching a channel of the group asks the PIN; the right PIN plays it.
        activity.playChannel(drie, true);
        assertEquals("Voer PIN in", dialogTitle());
        // Still null, so playback does not start before the PIN is accepted.
        assertNull(activity.currentChannel);
        typePin("4321");
        assertEquals(drie, activity.currentChannel);

        // "Beheer blokkering" lists the group by name and unblocks it with the PIN.
        // With protection on the settings ask the PIN too (once the menu is closed and the info bar has gone).
        while (mc.isPanelVisible()) pressKey(activity, KeyEvent.KEYCODE_BACK);
        // Six seconds of looper time let the info bar go, so Blue opens the settings instead of
        // acting on the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pressKey(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals("Voer PIN in", dialogTitle());
        typePin("4321");
        clickRow(mc, "Beheer blokkering");
        ListView rows = (ListView) shadowOf(dialog()).getView();
        // Each item is a String[] with the label first; the group shows as "Volwassen", not as its
        // key "g:Volwassen".
        assertEquals("Volwassen", ((String[]) rows.getAdapter().getItem(0))[0]);
        rows.performItemClick(null, 0, 0);
        idle();
        typePin("4321");
        assertFalse(activity.accessGuard.blockedKeys.contains("g:Volwassen"));
        TestSupport.waitFor("row deleted", () -> blockedRows(activity) == 0);
    }

    @Test
    public void graceWindowSectionSwitchesLockoutAndUnblockRules() {
        MainActivity activity = TestSupport.start();
        ParentalControl pc = activity.accessGuard;
        // pc_grace is in minutes: 5 gives the 5-minute window used below.
        activity.prefs.edit().putBoolean("pc_on", true).putString("pc_pin", "1234").putInt("pc_grace", 5).apply();
        // A one-element array, because the lambda cannot change a local int.
        int[] runs = {0};
        Runnable pass = () -> runs[0]++;

        // The settings section asks; the right PIN opens a 5-minute window for the other sections.
        pc.guardSection(1, pass);
        assertEquals(0, runs[0]);
        typePin("1234");
        assertEquals(1, runs[0]);
        pc.guardSection(3, pass);
        assertEquals(2, runs[0]);
        assertNull(dialog());
        // "pc_grace_ch" makes the option sections ask inside the window; channels (option 0) still pass.
        activity.prefs.edit().putBoolean("pc_grace_ch", true).apply();
        pc.guardSection(2, pass);
        assertEquals("Voer PIN in", dialogTitle());
        dialog().dismiss();
        Channel ch = new Channel();
        ch.url = "http://127.0.0.1:1/x";
        ch.group = "G";
        pc.blockedKeys.add("g:G");
        // Inside the window this call returns true; the same call returns false once the window is
        // ended below.
        assertTrue(pc.guardChannel(ch, pass));
        // Unblocking always asks the PIN, also inside the window.
        pc.onBlockToggled(3, "g:G", false);
        assertEquals("Voer PIN in", dialogTitle());
        dialog().dismiss();

        // A section whose switch is off passes without a PIN once the window is over.
        pc.unlockedUntil = 0;
        activity.prefs.edit().putBoolean("pc_chopt", false).apply();
        pc.guardSection(2, pass);
        assertEquals(3, runs[0]);
        // This call leaves a PIN dialog open, and the lockout loop below types into it.
        assertFalse(pc.guardChannel(ch, pass));

        // Five wrong PINs lock out: the dialog stays away and the countdown message is shown.
        for (int i = 1; i <= 4; i++) {
            typePin("0000");
            assertEquals("PIN is fout, Probeer opnieuw.", ShadowToast.getTextOfLatestToast());
            assertEquals("Voer PIN in", dialogTitle());
        }
        typePin("0000");
        // After the fifth wrong PIN no dialog reopens.
        assertNull(dialog());
        assertEquals("U hebt 5 keer de verkeerde PIN ingevoerd. Probeer het opnieuw in 30 sec.",
                ShadowToast.getTextOfLatestToast());
        // During the lockout the section shows no dialog and never runs pass, so runs stays at 3.
        pc.guardSection(1, pass);
        assertNull(dialog());
        assertEquals(3, runs[0]);
    }
}
