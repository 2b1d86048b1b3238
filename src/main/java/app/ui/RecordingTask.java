/*
 * Carries out actions for one recording on the recordings screen, chosen by mode. Deleting takes
 * steps: the default mode asks for confirmation with a mode 0 task, mode 0 moves the work to the
 * activity executor as mode 1, and mode 1 removes the database row and file, then posts a mode 2
 * screen refresh with runOnUiThread. Mode 2 plays the file, and modes 3 and 4 confirm before a
 * RecordingUpdateTask changes the recording.
 */
package app.ui;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

import nl.taltaria.MainActivity;

public final class RecordingTask implements Runnable {
    public final int mode;
    public final RecordingsScreen host;
    public final Recording recording;

    public RecordingTask(RecordingsScreen host, Recording recording, int i) {
        this.mode = i;
        this.host = host;
        this.recording = recording;
    }

    @Override
    public final void run() {
        Recording recording = this.recording;
        RecordingsScreen host = this.host;
        switch (this.mode) {
            case 0:
                host.activity.executor.execute(new RecordingTask(host, recording, 1));
                return;
            case 1:
                {
                    MainActivity a = host.activity;
                    SQLiteOpenHelper helper = a.database;
                    long id = recording.id;
                    // The row is deleted before the file. An empty filePath skips the file step,
                    // and the result of File.delete is not checked, so the refresh follows either
                    // way.
                    helper.getWritableDatabase().execSQL("DELETE FROM rec WHERE id=?", new Object[]{Long.valueOf(id)});
                    if (!recording.filePath.isEmpty()) {
                        new File(recording.filePath).delete();
                    }
                    a.runOnUiThread(new RecordingsRefreshTask(host, 2));
                    return;
                }
            case 2:
                {
                    boolean empty = recording.filePath.isEmpty();
                    MainActivity a = host.activity;
                    // Plays only when filePath is set and the file exists; otherwise a message
                    // reports that the file is missing.
                    if (!empty && new File(recording.filePath).exists()) {
                        PendingEntry entry = new PendingEntry();
                        entry.title = recording.title;
                        entry.subtitle = recording.channel + "  \u2022  Opname";
                        entry.url = Uri.fromFile(new File(recording.filePath)).toString();
                        // The key rec:<id> also looks up the saved position, so recording 12
                        // starts from the position stored under rec:12. onDone holds a mode 1
                        // refresh.
                        entry.key = "rec:" + recording.id;
                        entry.type = "r";
                        entry.parentId = String.valueOf(recording.id);
                        entry.onDone = new RecordingsRefreshTask(host, 1);
                        a.playEntry(entry, a.database.getVodPos(entry.key));
                    } else {
                        a.showMessage("Opnamebestand ontbreekt");
                    }
                    return;
                }
            case 3:
                {
                    RecordingsRefreshTask refresh = new RecordingsRefreshTask(host, 2);
                    MainActivity a = host.activity;
                    // Modes 3 and 4 differ only in prompt and update kind (2 or 0), both use a
                    // mode 2 refresh, and both show the dialog on the activity's recordingsScreen.
                    a.recordingsScreen.showConfirm("Stop opnames?", new RecordingUpdateTask(a, recording, refresh, 2));
                    return;
                }
            case 4:
                {
                    RecordingsRefreshTask refresh = new RecordingsRefreshTask(host, 2);
                    MainActivity a = host.activity;
                    a.recordingsScreen.showConfirm("Annuleer opname?", new RecordingUpdateTask(a, recording, refresh, 0));
                    return;
                }
            default:
                host.showConfirm("Verwijder opname?", new RecordingTask(host, recording, 0));
                return;
        }
    }
}
