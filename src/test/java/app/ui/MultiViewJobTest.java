/*
 * Drives the multi-view mode end to end on a television-sized screen. startInMultiView serves a
 * three-channel playlist from a local server, maps the yellow key to multi-view, plays the first
 * channel and presses yellow, so slot 0 starts filled. choose fills or edits a slot through the
 * dialog its click opens. The first test checks that slots fill, that volume follows focus, and
 * that removing a slot and going full screen work. The second test checks the reconnect budget,
 * its reset on a new channel, and the PIN asked for a blocked channel.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.RecordingJobTest;
import nl.taltaria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Multi-view: four slots, each with its own (stand-in) player; only the focused slot is heard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class MultiViewJobTest {

    static MainActivity startInMultiView(TestSupport.LocalServer server) {
        // Three entries, Een, Twee and Drie, each pointing at a path on the same server, so row
        // indexes in the slot dialogs match channels.get(i).
        String m3u = "#EXTM3U\n#EXTINF:-1,Een\n" + server.url("/een.ts") + "\n#EXTINF:-1,Twee\n" + server.url("/twee.ts")
                + "\n#EXTINF:-1,Drie\n" + server.url("/drie.ts") + "\n";
        MainActivity activity = TestSupport.startWithChannels(server, m3u, 3);
        // Leaves touch mode so the slot views can take key focus; the requestFocus call in the
        // first test relies on it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // Committed synchronously so the yellow press below already sees the multi-view mapping.
        activity.prefs.edit().putString("key:p:yellow", "multiview").commit();
        // Slot 0 takes this playing channel when multi-view opens, which the first test asserts.
        activity.playChannel(activity.channels.get(0), false);
        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        return activity;
    }

    static void press(MainActivity activity, int code) {
        // Both down and up are sent, so handlers acting on either event run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Runs the main-looper work the key posted, so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the slot and picks row {@code row} of the dialog it opens. */
    static void choose(StreamSlotManager slots, int slot, int row) {
        slots.slotViews[slot].performClick();
        // Rows are counted from 0 in the list of the dialog that just opened.
        shadowOf(RecordingJobTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(row);
    }

    static l.G_2 player(StreamSlotManager slots, int slot) {
        return (l.G_2) slots.slotPlayers[slot];
    }

    @Test
    public void fillsSlotsHearsTheFocusedOneAndGoesFullScreen() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startInMultiView(server);
            StreamSlotManager slots = activity.streamSlotManager;
            assertEquals(4, activity.viewMode);
            assertEquals(1, activity.player.state);
            assertSame(activity.channels.get(0), slots.slotChannels[0]);

            // Empty slots list channels, so row 1 puts channels.get(1) in slot 1 and row 2 puts
            // channels.get(2) in slot 2.
            choose(slots, 1, 1);
            choose(slots, 2, 2);
            assertEquals("Kanaal toevoegen", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
            assertSame(activity.channels.get(2), slots.slotChannels[2]);
            assertTrue(player(slots, 2).isPlaying());
            assertEquals(slots.slotViews[2].findViewById(R.id.slot_player_view), player(slots, 2).N);
            // Focus is still on slot 0, so only its volume is 1 and the other slots are muted.
            assertEquals(1.0f, player(slots, 0).volume, 0);
            assertEquals(0.0f, player(slots, 1).volume, 0);
            assertEquals(0.0f, player(slots, 2).volume, 0);

            // Moving focus to slot 2 swaps the volumes: slot 0 drops to 0 and slot 2 rises to 1.
            assertTrue(slots.slotViews[2].requestFocus());
            assertEquals(0.0f, player(slots, 0).volume, 0);
            assertEquals(1.0f, player(slots, 2).volume, 0);

            // Menu of a filled slot: "Verwijderen", then "Volledig scherm".
            l.G_2 removed = player(slots, 1);
            // Row 2 of a filled slot's menu empties the slot, clears its player and shows the add
            // icon again.
            choose(slots, 1, 2);
            assertNull(slots.slotChannels[1]);
            assertNull(slots.slotPlayers[1]);
            assertEquals(1, removed.state);
            assertEquals(View.VISIBLE, slots.slotViews[1].findViewById(R.id.slot_add_icon).getVisibility());

            l.G_2 other = player(slots, 0);
            // Row 0 leaves multi-view (viewMode 1) with slot 2's channel as the current one.
            choose(slots, 2, 0);
            assertEquals(1, activity.viewMode);
            assertSame(activity.channels.get(2), activity.currentChannel);
            assertEquals(1, other.state);
            assertEquals(View.GONE, slots.emptyView.getVisibility());
        }
    }

    @Test
    public void reconnectsTwiceThenShowsTheErrorAndANewStartResetsTheCount() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startInMultiView(server);
            StreamSlotManager slots = activity.streamSlotManager;
            TextView status = slots.slotViews[0].findViewById(R.id.slot_status_text);
            l.G_2 player = player(slots, 0);
            // Each attempt fires the same error on every listener, then idles 3 seconds; the state
            // is 3 after attempts 1 and 2 and 1 after attempt 3.
            for (int attempt = 1; attempt <= 3; attempt++) {
                for (e.S_2 listener : player.l_3.listeners) listener.e(new e.O_2("Bron onbereikbaar"));
                player.H();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertEquals(attempt <= 2 ? 3 : 1, player.state);
            }
            // Once the budget is spent, the status joins the channel name and message with the
            // provider hint.
            assertEquals("Een  •  Bron onbereikbaar (te veel verbindingen bij de provider?)", status.getText().toString());

            // "Kanaal wijzigen" starts a new stream with a new budget.
            choose(slots, 0, 1);
            shadowOf(RecordingJobTest.list(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
            l.G_2 next = player(slots, 0);
            assertEquals(1, player.state);
            // A single error on the new stream shows the reconnect text again, so the count
            // restarted.
            for (e.S_2 listener : next.l_3.listeners) listener.e(new e.O_2("Bron onbereikbaar"));
            assertEquals("Twee  •  Bron onbereikbaar, opnieuw verbinden…", status.getText().toString());

            // A blocked channel asks the PIN before it fills the slot.
            activity.prefs.edit().putBoolean("pc_on", true).putString("pc_pin", "1234").commit();
            activity.accessGuard.blockedKeys.add(activity.channels.get(2).url);
            // Row 2 is Drie, whose URL was just blocked, so the slot stays empty until the PIN
            // dialog is answered.
            choose(slots, 3, 2);
            assertNull(slots.slotChannels[3]);
            AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) pin.getCurrentFocus()).setText("1234");
            // Setting the text in the PIN dialog's focused field is enough; no button is pressed
            // before the slot fills.
            assertSame(activity.channels.get(2), slots.slotChannels[3]);
            assertFalse(player(slots, 3) == null);
        }
    }
}
