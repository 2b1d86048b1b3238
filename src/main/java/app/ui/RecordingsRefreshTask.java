package app.ui;

/**
 * Refresh of the recordings screen after a recording action: kind 1 returns to the screen after a
 * recording has played, kinds 2 and 3 reload the list after a delete, stop, cancel or reminder
 * delete.
 */
public final class RecordingsRefreshTask implements Runnable {
    public final RecordingsScreen screen;
    public final int kind;

    public RecordingsRefreshTask(RecordingsScreen screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // After playback only refresh runs; no reminder reload is needed, since nothing
                // was deleted.
                screen.refresh();
                return;
            case 3:
                // A deleted reminder also leaves the list the clock checks and the guide marks.
                screen.reload();
                screen.activity.reloadReminders();
                return;
            // Kind 2 and any other unlisted kind reload the list only.
            default:
                screen.reload();
                return;
        }
    }
}
