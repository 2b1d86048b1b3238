package app.ui;

import android.content.DialogInterface;

import nl.taltaria.MainActivity;

/**
 * Dialog click handler whose action is chosen by which: 0 calls handleChannel, any other value
 * calls updateChannel.
 */
public final class ItemClickHandler implements DialogInterface.OnClickListener {
    public final int which;
    public final MainActivity activity;
    public final Channel item;

    public ItemClickHandler(MainActivity activity, Channel item, int which) {
        this.which = which;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Channel channel = this.item;
        MainActivity m = this.activity;
        switch (which) {
            case 0:
                int[][] presets = MainActivity.TABLE;
                m.playChannel(channel, true);
                break;
            default:
                int[][] presets2 = MainActivity.TABLE;
                // The true flag is passed for every value of which other than 0.
                m.playChannel(channel, true);
                break;
        }
    }
}
