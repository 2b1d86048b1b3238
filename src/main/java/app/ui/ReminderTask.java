/*
 * Removes one reminder in two steps. Mode 0 hands a mode 1 copy to the activity executor, and mode
 * 1 deletes the matching reminder rows and then posts a mode 3 refresh of the recordings screen
 * with runOnUiThread.
 */
package app.ui;

import android.database.sqlite.SQLiteOpenHelper;

import nl.taltaria.MainActivity;

public final class ReminderTask implements Runnable {
    public final int mode;
    public final RecordingsScreen host;
    public final String[] args;

    public ReminderTask(RecordingsScreen p, String[] b, int mode) {
        this.mode = mode;
        this.host = p;
        this.args = b;
    }

    public final void run() {
        String[] b = this.args;
        RecordingsScreen p = this.host;
        switch (this.mode) {
            case 0:
                p.activity.executor.execute(new ReminderTask(p, b, 1));
                return;
            default:
                MainActivity a = p.activity;
                SQLiteOpenHelper helper = a.database;
                // args[0] is the URL and args[1] the start time as decimal text. A non-numeric
                // start throws NumberFormatException before anything is deleted, and only rows
                // matching both values are removed.
                String url = b[0];
                long start = Long.parseLong(b[1]);
                helper.getWritableDatabase().execSQL("DELETE FROM reminder WHERE url=? AND start=?", new Object[]{url, Long.valueOf(start)});
                a.runOnUiThread(new RecordingsRefreshTask(p, 3));
                return;
        }
    }
}
