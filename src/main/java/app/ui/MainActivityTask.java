package app.ui;

import nl.taltaria.MainActivity;

/**
 * Runnables on the activity, chosen by kind: 21 restarts the current channel after a per-channel
 * decoder change, 22 rebuilds the channel list after a sort or favourites-only change, 23
 * rebuilds the screen after a colour theme change, 24 shows the channel that the player's channel
 * list settled on.
 */
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 22 and any unlisted kind fall to default and refresh the channel list.
        switch (kind) {
            case 21: {
                Channel current = activity.currentChannel;
                if (current == null) return;
                // Clearing currentChannel first makes playChannel build a new player for the same
                // channel.
                activity.currentChannel = null;
                activity.playChannel(current, false);
                return;
            }
            case 23:
                // The activity is rebuilt from scratch, so the new theme applies to every view.
                activity.recreate();
                return;
            case 24:
                activity.showListSelection();
                return;
            default:
                activity.refreshChannels();
                return;
        }
    }
}
