package app.ui;

import android.content.DialogInterface;

import nl.taltaria.MainActivity;

/**
 * Dialog click handler that plays the item's channel: every value of which calls playChannel
 * with zap true.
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
                m.playChannel(channel, true);
                break;
            default:
                // Same call as for 0: zap true, an explicit channel change.
                m.playChannel(channel, true);
                break;
        }
    }
}
