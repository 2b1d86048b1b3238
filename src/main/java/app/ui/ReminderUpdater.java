/*
 * Keeps reminders in the local database, matched by channel URL and program start. A kind 0
 * instance inserts or deletes the row and then reloads reminders. Any other kind builds such an
 * instance, hands it to the activity's executor and reports the outcome at once.
 */
package app.ui;

import nl.taltaria.MainActivity;

/**
 * Runnable that inserts or removes a reminder in the local database and
 * refreshes the reminders (kind 0), or toggles the reminder state by scheduling
 * a kind 0 update and showing a message (other kinds).
 */
public final class ReminderUpdater implements Runnable {
    public final MainActivity activity;
    public final Channel channel;
    public final Program program;
    public final boolean add;
    public final int kind;

    public ReminderUpdater(MainActivity a, Channel c, Program p, boolean add, int kind) {
        this.kind = kind;
        this.activity = a;
        this.channel = c;
        this.program = p;
        this.add = add;
    }

    @Override
    public final void run() {
        boolean add = this.add;
        switch (kind) {
            case 0: {
                MainActivity a = this.activity;
                Channel c = this.channel;
                Program p = this.program;
                if (add) {
                    a.database.getWritableDatabase()
                            .execSQL("INSERT OR REPLACE INTO reminder(url,start,stop,channel,title) VALUES(?,?,?,?,?)",
                                    new Object[]{c.url, Long.valueOf(p.start), Long.valueOf(p.stop), c.name, p.title});
                } else {
                    // The delete matches on url and start only, so stop, channel name and title
                    // play no part in finding the row.
                    a.database.getWritableDatabase()
                            .execSQL("DELETE FROM reminder WHERE url=? AND start=?",
                                    new Object[]{c.url, Long.valueOf(p.start)});
                }
                a.reloadReminders();
                break;
            }
            default:
                // The default kind inverts add: an updater built with add true schedules a
                // removal, and one built with false schedules an insert.
                boolean added = !this.add;
                MainActivity a = this.activity;
                ReminderUpdater r = new ReminderUpdater(a, this.channel, this.program, added, 0);
                a.executor.execute(r);
                // The message appears before the database work, which runs later on the executor.
                if (added) {
                    a.showMessage("Reminder is toegevoegd");
                } else {
                    a.showMessage("Reminder is verwijderd");
                }
                break;
        }
    }
}
