package app.ui;

import java.util.ArrayList;

/**
 * Loads the rows of one recordings tab on the executor and hands them to the UI thread
 * (ResultsUpdater kind 0): reminders for tab 3, otherwise recordings (all, running or planned).
 */
public final class RecordingsLoader implements Runnable {
    public final int tab;
    public final int kind;
    public final RecordingsScreen screen;

    public RecordingsLoader(int tab, int kind, RecordingsScreen screen) {
        this.tab = tab;
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        TvDatabase db = screen.activity.database;
        ArrayList<Recording> items = new ArrayList<>();
        ArrayList<String[]> extras = new ArrayList<>();
        // Tab 3 leaves items empty and other tabs leave extras empty, so the updater always gets
        // two non-null lists.
        if (tab == 3) extras = db.getReminders();
        else items = db.getRecordings(tab == 1 ? "state=1" : tab == 2 ? "state=0" : null);
        // The lists are handed over, not copied; this runnable does not touch them afterwards.
        screen.activity.runOnUiThread(new ResultsUpdater(screen, tab, items, extras, 0));
    }
}
