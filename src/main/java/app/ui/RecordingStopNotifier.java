/*
 * UI-thread notice after a recording change: kind 0 reports that the recording stopped, and any
 * other kind reports that it was cancelled.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class RecordingStopNotifier implements Runnable {
    public final Runnable callback;
    public final int kind;
    public final MainActivity activity;

    public RecordingStopNotifier(MainActivity activity, RecordingsRefreshTask dialogTask, int i) {
        this.kind = i;
        this.activity = activity;
        this.callback = dialogTask;
    }

    @Override
    public final void run() {
        Runnable runnable = callback;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.showMessage("Opname is gestopt");
                // The callback may be null; when present it runs only after the message has been
                // shown.
                if (runnable != null)
                    runnable.run();
                return;
            default:
                activity.showMessage("Opname is geannuleerd");
                if (runnable != null)
                    runnable.run();
        }
    }
}
