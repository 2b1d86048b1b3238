/*
 * Counts down on one button of a reminder dialog, reposting itself every second on the activity's
 * handler. At zero it closes the dialog, plays the channel in watch mode and refreshes the
 * reminders. A dialog that is no longer showing stops the loop.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import nl.taltaria.MainActivity;

/** Telt de knop van een herinneringsdialoog af en sluit de dialoog bij nul. */
public final class ReminderCountdown implements Runnable {

    public final MainActivity activity;

    public final AlertDialog dialog;

    public final int[] secondsLeft;

    public final boolean watchMode;

    public final Channel channel;

    public ReminderCountdown(MainActivity activity, AlertDialog dialog, int[] secondsLeft, boolean watchMode, Channel channel) {
        this.activity = activity;
        this.dialog = dialog;
        this.secondsLeft = secondsLeft;
        this.watchMode = watchMode;
        this.channel = channel;
    }

    @Override
    public final void run() {
        AlertDialog dialog = this.dialog;
        if (!dialog.isShowing()) return;
        int[] secondsLeft = this.secondsLeft;
        MainActivity activity = this.activity;
        boolean watchMode = this.watchMode;
        if (secondsLeft[0] <= 0) {
            dialog.dismiss();
            if (watchMode) activity.playChannel(this.channel, true);
            activity.updateReminders();
        } else {
            // The label shows the value before it is decremented. Starting at 10 it reads 10, 9, …
            // 1, and the eleventh run, about ten seconds in, sees 0 and dismisses.
            dialog.getButton(watchMode ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).setText((watchMode ? "Bekijk" : "Sluiten") + " (" + secondsLeft[0]-- + ")");
            activity.handler.postDelayed(this, 1000);
        }
    }
}
