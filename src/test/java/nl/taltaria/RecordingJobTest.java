/*
 * Follows a recording through the app. Scheduling writes a recording row, which sets an alarm.
 * Firing the alarm starts the Recorder service, which copies the stream from a local server into a
 * file and updates the row's state and size. As these tests use them, state 0 is planned, 1
 * copying, 2 finished and 3 failed. The helpers fire the alarm and run the service by hand, and
 * they read rows by id to watch them change.
 */
package nl.taltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.ui.Channel;
import app.ui.Recording;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Recording a programme: planned row, alarm, Recorder service, copied file, final state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class RecordingJobTest {

    @Before
    @After
    public void freshState() {
        // The map is static and outlives each activity, so a copy left running by one test would
        // break the emptiness waits of the next.
        Recorder.recordingThreads.clear();
    }

    /** The first list in the tree under {@code view}. */
    public static ListView list(View view) {
        // get(0) throws if the tree holds no ListView.
        return TestSupport.collect(view, ListView.class, new ArrayList<>()).get(0);
    }

    static Recording row(MainActivity activity, long id) {
        // The id goes into the selection clause. An empty result gives null, which is how a
        // cancelled row shows.
        ArrayList<Recording> rows = activity.database.getRecordings("id=" + id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Waits until the next alarm is set for the given time: the row is written before the alarm. */
    static void alarmAt(long time) {
        // peek leaves the alarm in place. The trigger time must match exactly, with any pre-roll
        // included.
        TestSupport.waitFor("alarm at " + time, () -> alarms().peekNextScheduledAlarm() != null
                && alarms().peekNextScheduledAlarm().triggerAtTime == time);
    }

    /** Does the host's part: sends the due alarm and starts the service it asks for. */
    static Recorder fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, so each alarm fires
        // once.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        alarm.operation.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Recorder.class.getName(), intent.getComponent().getClassName());
        // The started service is only recorded, so it is built here and given its start command
        // with start id 1.
        Recorder recorder = Robolectric.buildService(Recorder.class, intent).create().get();
        recorder.onStartCommand(intent, 0, 1);
        return recorder;
    }

    /** Adds a recording row as the program does, and returns its id. */
    static long schedule(MainActivity activity, Channel channel, long start, long stop) {
        // The row is written off the main thread. The newest row is then taken to be the one with
        // the highest id.
        int before = activity.database.getRecordings(null).size();
        activity.scheduleRecording(channel, channel.url, start, stop);
        TestSupport.waitFor("row", () -> activity.database.getRecordings(null).size() == before + 1);
        long id = 0;
        for (Recording r : activity.database.getRecordings(null)) id = Math.max(id, r.id);
        return id;
    }

    @Test
    public void recordsTheRunningProgrammeToAFileAndStopsOnRequest() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // 100 000 zero bytes, enough to check the copied size afterwards.
            server.files.put("/een.ts", new byte[100_000]);
            MainActivity activity = TestSupport.startWithChannels(server, "#EXTM3U\n#EXTINF:-1,Een\n" + server.url("/een.ts") + "\n", 1);
            // A null programme records what runs now; the planned row below spans exactly one
            // hour.
            activity.showRecordDialog(activity.channels.get(0), null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("alarm and guide mark", () -> alarms().peekNextScheduledAlarm() != null
                    && activity.guideView.recordingKeys.size() == 1);
            Recording planned = activity.database.getRecordings(null).get(0);
            assertEquals(0, planned.state);
            assertEquals(3600000L, planned.stop - planned.start);
            // The guide marks a recording by the key url|start.
            assertTrue(activity.guideView.recordingKeys.contains(planned.url + "|" + planned.start));

            fireAlarm();
            // State 1 with a positive size means the copy is under way.
            TestSupport.waitFor("copying", () -> row(activity, planned.id).state == 1 && row(activity, planned.id).size > 0);
            File file = new File(row(activity, planned.id).filePath);
            assertEquals(activity.getExternalFilesDir("Recordings"), file.getParentFile());

            // In the player the record key ("Start/stop opname") offers to stop the running recording.
            activity.playChannel(activity.channels.get(0), true);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_RECORD));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_RECORD));
            AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Stop opnames?", shadowOf(stop).getTitle().toString());
            // Declining keeps the recording running, so it can then be stopped from the recordings
            // screen.
            stop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

            // "Doorlopende opnames" -> the row -> "Stop opnames" -> OK
            activity.recordingsScreen.selected = 1;
            activity.recordingsScreen.refresh();
            TestSupport.waitFor("running row", () -> activity.recordingsScreen.adapter.getCount() == 1);
            activity.recordingsScreen.listView.performItemClick(null, 0, 0);
            // Item 1 of the row's action list is "Stop opnames", and OK then confirms it.
            shadowOf(list(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor("stopped", () -> Recorder.recordingThreads.isEmpty());
            Recording done = row(activity, planned.id);
            assertEquals(2, done.state);
            // The final size matches the file on disk and covers all 100 000 served bytes. With
            // nothing left planned, no alarm remains.
            assertEquals(file.length(), done.size);
            assertTrue(done.size >= 100_000);
            assertNull(alarms().peekNextScheduledAlarm());
        }
    }

    @Test
    public void fileNamesAreNumberedAndFailuresEndInState3() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.files.put("/een.ts", new byte[1000]);
            // Only een.ts is served; hls.m3u8 and weg.ts get a 404.
            MainActivity activity = TestSupport.startWithChannels(server, "#EXTM3U\n#EXTINF:-1,Een\n" + server.url("/een.ts")
                    + "\n#EXTINF:-1,Hls\n" + server.url("/hls.m3u8") + "\n#EXTINF:-1,Weg\n" + server.url("/weg.ts") + "\n", 3);
            Channel een = activity.channels.get(0), hls = activity.channels.get(1), gone = activity.channels.get(2);
            long now = System.currentTimeMillis();
            long first = schedule(activity, een, now, now + 60000);
            long playlist = schedule(activity, hls, now, now + 60000);
            // This row started a minute ago and ends one second from now, so its 404 retries stop
            // almost at once.
            long missing = schedule(activity, gone, now - 60000, now + 1000);
            // This row ended an hour ago, beyond the post-roll, so it fails without a copy.
            long missed = schedule(activity, een, now - 7200000, now - 3600000);
            // A single alarm handles every row that is due.
            Recorder recorder = fireAlarm();
            TestSupport.waitFor("copy", () -> row(activity, first).size > 0
                    && row(activity, playlist).state == 3 && row(activity, missed).state == 3);
            // The same programme again, while the first still copies, gets the next free name.
            long second = schedule(activity, een, now, now + 60000);
            // Called directly here, without a new alarm, to pick up the row just added.
            recorder.processRecordings();
            TestSupport.waitFor("second copy", () -> row(activity, second).size > 0);

            String name = new File(row(activity, first).filePath).getName();
            String numbered = new File(row(activity, second).filePath).getName();
            assertTrue(name, name.startsWith("Een - Een - ") && name.endsWith(".ts") && !name.contains("("));
            // The repeat gets " (2)" before the extension, so "X.ts" becomes "X (2).ts".
            assertEquals(name.replace(".ts", " (2).ts"), numbered);
            // The playlist stream gets no file, hence the empty path.
            assertEquals("", row(activity, playlist).filePath);
            assertEquals(0, row(activity, missed).size);

            // The 404 stream is retried until its end passes, then fails with no bytes.
            TestSupport.waitFor("404 ended", () -> row(activity, missing).state == 3);
            assertEquals(0, row(activity, missing).size);
            assertFalse(Recorder.recordingThreads.containsKey(missing));
            // An update to state 2 stops each running copy and ends its thread.
            new app.ui.RecordingUpdateTask(activity, row(activity, first), null, 2).run();
            new app.ui.RecordingUpdateTask(activity, row(activity, second), null, 2).run();
            TestSupport.waitFor("all stopped", () -> Recorder.recordingThreads.isEmpty());
        }
    }

    @Test
    public void preAndPostRollMoveTheAlarmAndTheEnd() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.files.put("/een.ts", new byte[1000]);
            MainActivity activity = TestSupport.startWithChannels(server, "#EXTM3U\n#EXTINF:-1,Een\n" + server.url("/een.ts") + "\n", 1);
            Channel een = activity.channels.get(0);
            // Sets 5 minutes of pre-roll and 2 minutes of post-roll. commit writes them at once,
            // before anything is scheduled.
            activity.prefs.edit().putInt("rec_pre", 5).putInt("rec_post", 2).commit();
            long now = System.currentTimeMillis();
            long later = schedule(activity, een, now + 7200000, now + 9000000);
            long sooner = schedule(activity, een, now + 3600000, now + 5400000);
            // The alarm follows the earliest row: its start, now + 1 h, less 5 minutes (300 000
            // ms).
            alarmAt(now + 3600000 - 300000);

            // Cancelling the sooner one moves the alarm to the later one.
            new app.ui.RecordingUpdateTask(activity, row(activity, sooner), null, 0).run();
            TestSupport.waitFor("cancelled", () -> row(activity, sooner) == null);
            // The alarm then follows the later row: now + 2 h, less 5 minutes.
            alarmAt(now + 7200000 - 300000);

            // Ended a minute ago, but within the two minutes post-roll: still recorded.
            long ended = schedule(activity, een, now - 3600000, now - 60000);
            fireAlarm();
            TestSupport.waitFor("post-roll copy", () -> row(activity, ended).state == 1 && row(activity, ended).size > 0);
            // After firing, the next alarm is once more the later row's.
            assertEquals(now + 7200000 - 300000, alarms().peekNextScheduledAlarm().triggerAtTime);
            new app.ui.RecordingUpdateTask(activity, row(activity, ended), null, 2).run();
            TestSupport.waitFor("stopped", () -> Recorder.recordingThreads.isEmpty());
            assertEquals(2, row(activity, ended).state);
            // The later recording stays planned.
            assertEquals(0, row(activity, later).state);
        }
    }
}
