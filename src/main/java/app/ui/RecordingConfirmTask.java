/*
 * Runnable that asks the recordings screen for confirmation before changing a recording. Kind 0
 * calls showConfirm with "Stop opnames?" and a RecordingUpdateTask of code 2; any other kind uses
 * "Annuleer opname?" with code 0.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class RecordingConfirmTask implements Runnable {
    public final Recording recording;
    public final MainActivity activity;

    public final int kind;

    public RecordingConfirmTask(MainActivity activity, Recording recording, int kind) {
        this.kind = kind; this.activity = activity; this.recording = recording;
    }

    @Override
    public final void run() {

        Recording recording = this.recording;
        MainActivity mainActivity = this.activity;

        if (this.kind == 0) {
            // In both branches the update task gets null as its third argument and only the code
            // differs.
            mainActivity.recordingsScreen.showConfirm("Stop opnames?", new RecordingUpdateTask(mainActivity, recording, null, 2));

        } else {

            mainActivity.recordingsScreen.showConfirm("Annuleer opname?", new RecordingUpdateTask(mainActivity, recording, null, 0));

        }
    }
}
