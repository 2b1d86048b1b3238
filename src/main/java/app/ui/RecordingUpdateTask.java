/*
 * Deletes or stops a recording in two hops. Kinds 0 and 2 only queue a copy of themselves on the
 * activity executor with kind 1 or 3. That copy writes the rec table, reloads recordings and posts
 * a RecordingStopNotifier to the UI thread.
 */
package app.ui;

import android.database.sqlite.SQLiteOpenHelper;

import nl.taltaria.MainActivity;
import nl.taltaria.Recorder;

public final class RecordingUpdateTask implements Runnable {
    public final Runnable callback;
    public final int kind;
    public final MainActivity activity;
    public final Recording recording;

    public RecordingUpdateTask(MainActivity activity, Recording recording, RecordingsRefreshTask dialogTask, int i) {
        this.kind = i;
        this.activity = activity;
        this.recording = recording;
        this.callback = dialogTask;
    }

    @Override
    public final void run() {
        Runnable runnable = callback;
        Recording recording = this.recording;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.getClass();
                // Re-queues as kind 1 so the database delete runs on the executor rather than on
                // the current thread.
                RecordingUpdateTask task = new RecordingUpdateTask(activity, recording, (RecordingsRefreshTask) runnable, 1);
                activity.executor.execute(task);
                return;
            case 1:
                SQLiteOpenHelper dbHelper = activity.database;
                long id = recording.id;
                dbHelper.getWritableDatabase().execSQL("DELETE FROM rec WHERE id=?", new Object[]{Long.valueOf(id)});
                // Reschedules the next alarm only after the delete, since the rec table has just
                // changed.
                Recorder.scheduleNextAlarm(activity);
                activity.reloadRecordings();
                activity.runOnUiThread(new RecordingStopNotifier(activity, (RecordingsRefreshTask) runnable, 1));
                return;
            case 2:
                activity.getClass();
                task = new RecordingUpdateTask(activity, recording, (RecordingsRefreshTask) runnable, 3);
                activity.executor.execute(task);
                return;
            default:
                SQLiteOpenHelper helper = activity.database;
                long recordingId = recording.id;
                long currentTimeMillis = System.currentTimeMillis();
                // Marks the row with state 2 and sets stop to now instead of deleting it; notifier
                // kind 0 then reports it as stopped.
                helper.getWritableDatabase().execSQL("UPDATE rec SET state=?, stop=? WHERE id=?",new Object[]{2, Long.valueOf(currentTimeMillis), Long.valueOf(recordingId)});
                activity.reloadRecordings();
                activity.runOnUiThread(new RecordingStopNotifier(activity, (RecordingsRefreshTask) runnable, 0));
        }
    }
}
