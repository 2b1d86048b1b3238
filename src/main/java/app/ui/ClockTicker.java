/*
 * Drives two repeating jobs on the activity's handler, chosen by mode. Mode 0 updates the clock
 * text, reapplies the guide selection, fires due reminders and reposts itself every 15 seconds.
 * Any other mode steps the player's seek once a second. It stops reposting once the player is null
 * or seekDirection is 0.
 */
package app.ui;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.taltaria.MainActivity;

/** Periodieke taken: klok en herinneringen bijwerken (mode 0), anders elke seconde de speler bijwerken. */
public final class ClockTicker implements Runnable {

    public final int mode;

    public final MainActivity activity;

    public ClockTicker(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                activity.clockView.setText(activity.clockFormat.format(new Date()));
                if ((activity.panelMode == 0) && (activity.guideView.getSelectedChannel() != null)) activity.restoreSelection(activity.guideView.getSelectedChannel(), activity.guideView.selectedIndex);
                if (activity.remindersEnabled) {
                    // The lead time comes from rem_before in minutes: the default 5 gives 300000
                    // ms, so a reminder starting at 20:00 is handled on the first tick at or after
                    // 19:55. Removals go to the copy keep, because removing from the list being
                    // iterated would throw ConcurrentModificationException.
                    long preMs = (long) activity.prefs.getInt("rem_before", 5) * 60_000L; long now = System.currentTimeMillis(); List<String[]> keep = new ArrayList<>(activity.reminders);
                    for (String[] r : activity.reminders) {
                        long rs = Long.parseLong(r[1]), rn = Long.parseLong(r[2]);
                        // The loop stops at the first entry whose lead time has not yet begun, and
                        // the entries after it wait for a later tick.
                        if (rs - preMs > now) break;
                        keep.remove(r);
                        activity.executor.execute(new app.capture.DeferredAction(activity, r, rs, 1));
                        // A reminder whose end time has already passed still gets its deferred
                        // action but no dialog.
                        if (rn <= now) continue;
                        Channel rc = activity.channelsById.get(r[0]);
                        boolean zap = activity.prefs.getInt("rem_action", 0) == 0;
                        AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(r[4])
                            .setMessage(activity.timeFormat.format(new Date(Long.parseLong(r[1]))) + " — " + activity.timeFormat.format(new Date(Long.parseLong(r[2]))) + "  ·  " + r[3])
                            .setPositiveButton("Bekijk", new ItemClickHandler(activity, rc, 0)).setNegativeButton("Sluiten", null).show();
                        // A one-element array lets ReminderCountdown count the same value down
                        // across its reposts; rem_timeout defaults to 10.
                        int[] sec = {activity.prefs.getInt("rem_timeout", 10)};
                        new ReminderCountdown(activity, dlg, sec, zap, rc).run();
                        activity.updateReminders();
                    }
                    activity.reminders = keep;
                }
                activity.updateReminders();
                activity.handler.postDelayed(this, 15_000);
                break;
            default:
                MainActivity a = this.activity;
                if ((a.player != null) && (a.seekDirection != 0)) { a.seekStep(); a.handler.postDelayed(this, 1000); }
                break;
        }
    }
}
