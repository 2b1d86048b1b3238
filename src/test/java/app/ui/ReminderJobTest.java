/*
 * Robolectric tests that follow reminders from setting to firing or deletion. A local server
 * serves a two-channel M3U playlist and an XMLTV guide, and the activity loads both. Reminders are
 * set through the guide's programme menu or directly. The main looper's clock is then advanced so
 * the periodic reminder check runs. Each test checks the activity's in-memory reminder list, the
 * guide's reminder keys, the database and the shown dialogs. The helpers at the bottom start the
 * activity and look up channels and programmes, reusing the XMLTV and dialog helpers of
 * SearchJobTest.
 */
package app.ui;

import static app.ui.SearchJobTest.addM3u;
import static app.ui.SearchJobTest.pick;
import static app.ui.SearchJobTest.prog;
import static app.ui.SearchJobTest.xmltv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class ReminderJobTest {
    /**
     * One minute in milliseconds; every programme time is an offset from the test's own now, so
     * the tests do not depend on the wall clock.
     */
    static final long MIN = 60_000L;

    @Test
    public void aReminderSetInTheGuideShowsItsDialogAndThenWatchesTheChannel() throws Exception {
        // Read once, so the served guide, the lookups and the expected due times all share one
        // reference point.
        long now = System.currentTimeMillis();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // "Quiz" starts 3 minutes ahead, inside the 5-minute lead, so the first 15-second tick
            // already finds it due.
            MainActivity activity = startWithGuide(server, prog("rtl5", now - 30 * MIN, now + 3 * MIN, "Ervoor"),
                    prog("rtl5", now + 3 * MIN, now + 13 * MIN, "Quiz"));
            Channel rtl5 = channel(activity, "RTL 5");
            // Looking up at now + 4 min lands inside Quiz (3 to 13 min), away from its start edge.
            Program quiz = activity.guideView.findProgramAt(rtl5, now + 4 * MIN);

            // The programme actions of the guide offer the reminder for a programme still to come.
            activity.runAction("menu", rtl5, quiz);
            pick("Herinnering");
            TestSupport.waitFor("reminder", () -> activity.reminders.size() == 1);
            // The guide keys a reminder as the channel id, a pipe and the programme start in
            // milliseconds.
            assertTrue(activity.guideView.reminderKeys.contains(rtl5.id + "|" + quiz.start));

            // The clock (every 15 s) finds it due within "rem_before" (5 min) and counts down "rem_timeout" (10 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            // The reminder dialog is expected to be the last one shown, so the latest dialog is
            // taken and cast to AlertDialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Quiz", shadowOf(dialog).getTitle());
            assertTrue(shadowOf(dialog).getMessage().toString().endsWith("  ·  RTL 5"));
            // The positive button shows the 10-second countdown taken from rem_timeout.
            assertEquals("Bekijk (10)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // Eleven seconds run past the countdown, so the dialog closes by itself and takes its
            // positive action, switching to the channel.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertFalse(dialog.isShowing());
            assertEquals(rtl5, activity.currentChannel);
            // The removal shows up later, so the test waits for an empty database instead of
            // asserting at once.
            TestSupport.waitFor("reminder gone", () -> activity.database.getReminders().isEmpty());
            assertTrue(activity.guideView.reminderKeys.isEmpty());
        }
    }

    @Test
    public void onlyDueRemindersOfProgrammesNotEndedShowInStartOrder() throws Exception {
        long now = System.currentTimeMillis();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startWithGuide(server, prog("rtl5", now - 20 * MIN, now - 10 * MIN, "Voorbij"),
                    prog("rtl5", now + 4 * MIN, now + 7 * MIN, "Straks"), prog("rtl5", now + 8 * MIN, now + 9 * MIN, "Later"),
                    prog("npo1", now + 30 * MIN, now + 40 * MIN, "Avond"));
            Channel npo1 = channel(activity, "NPO 1"), rtl5 = channel(activity, "RTL 5");
            // Set in another order than they start; one has already ended.
            Object[][] set = {{npo1, now + 35 * MIN}, {rtl5, now + 8 * MIN + 30_000}, {rtl5, now + 5 * MIN}, {rtl5, now - 15 * MIN}};
            for (Object[] r : set) {
                activity.showReminderDialog((Channel) r[0], find(activity, (Channel) r[0], (Long) r[1]));
                // The target count is computed before waiting so the lambda captures a fixed
                // value; each showReminderDialog call must add exactly one reminder.
                int count = activity.reminders.size() + 1;
                TestSupport.waitFor("reminder", () -> activity.reminders.size() == count);
            }
            // The list is kept in start order whatever the order of setting: Voorbij (-20 min) is
            // first, Avond (+30 min) last; index 4 holds the title.
            assertEquals("Voorbij", activity.reminders.get(0)[4]);
            assertEquals("Avond", activity.reminders.get(3)[4]);

            // 5 minutes ahead: the ended one is dropped without a dialog, "Straks" shows, "Later" waits.
            int dialogs = ShadowDialog.getShownDialogs().size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals("Straks", shadowOf((AlertDialog) shown).getTitle());
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            // Voorbij and Straks are gone from the database, leaving Later and Avond.
            TestSupport.waitFor("2 left", () -> activity.database.getReminders().size() == 2);
            assertEquals("Later", activity.reminders.get(0)[4]);

            // With a lead time of 10 minutes "Later" is due too, "Avond" is not.
            shown.dismiss();
            // After the 15 s already passed, Later starts about 7 min 45 s ahead, within 10
            // minutes; Avond, about 29 min 45 s ahead, is not.
            activity.prefs.edit().putInt("rem_before", 10).apply();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals("Later", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
            // Only Avond is left.
            assertEquals(1, activity.reminders.size());
        }
    }

    @Test
    public void aReminderDeletedFromTheListNoLongerComes() throws Exception {
        long now = System.currentTimeMillis();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startWithGuide(server, prog("rtl5", now + 3 * MIN, now + 13 * MIN, "Quiz"));
            Channel rtl5 = channel(activity, "RTL 5");
            activity.showReminderDialog(rtl5, find(activity, rtl5, now + 4 * MIN));
            TestSupport.waitFor("reminder", () -> activity.reminders.size() == 1);

            // Recordings page, tab "Mijn herinneringen", the row, "Verwijder reminder".
            activity.runAction("record", rtl5, null);
            shadowOf(activity.sideMenuList).performItemClick(3);
            RecordingsScreen screen = activity.recordingsScreen;
            TestSupport.waitFor("list", () -> screen.listView.getAdapter().getCount() == 1);
            // List adapter items are String arrays with the title first.
            assertEquals("Quiz", ((String[]) screen.listView.getAdapter().getItem(0))[0]);
            shadowOf(screen.listView).performItemClick(0);
            pick("Verwijder reminder");
            TestSupport.waitFor("empty list", () -> screen.emptyView.isShown());
            TestSupport.waitFor("reminders reloaded", () -> activity.reminders.isEmpty());
            assertTrue(activity.guideView.reminderKeys.isEmpty());
            // The latest dialog is remembered so that after a full clock tick the same dialog
            // still being latest shows no reminder dialog opened.
            Dialog last = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(last, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * Serves a playlist with npo1 and rtl5 (matched to the guide by tvg-id) and a guide built from
     * the given programmes. It then waits until the guide returns a real programme for RTL 5.
     * Placeholder entries alone mean the guide data has not arrived yet.
     */
    static MainActivity startWithGuide(TestSupport.LocalServer server, String... programmes) {
        server.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"npo1\" group-title=\"NL\",NPO 1\nhttp://127.0.0.1:1/npo1.ts\n"
                + "#EXTINF:-1 tvg-id=\"rtl5\" group-title=\"NL\",RTL 5\nhttp://127.0.0.1:1/rtl5.ts\n");
        server.put("/guide.xml", xmltv(programmes));
        MainActivity activity = TestSupport.start();
        addM3u(activity, server.url("/tv.m3u"), server.url("/guide.xml"));
        TestSupport.waitFor("programmes in the guide",
                () -> activity.guideView.loadPrograms(channel(activity, "RTL 5")).stream().anyMatch(p -> !p.placeholder));
        return activity;
    }

    static Channel channel(MainActivity activity, String name) {
        // Throws instead of returning null, so a missing channel fails the test with its name.
        for (Channel c : activity.channels) if (c.name.equals(name)) return c;
        throw new AssertionError("no channel " + name);
    }

    static Program find(MainActivity activity, Channel channel, long at) {
        return activity.guideView.findProgramAt(channel, at);
    }
}
