package app.ui;

import android.view.View;

import nl.taltaria.MainActivity;

/**
 * Click on a channel in the search results (kind 1 a tile under "Kanalen", kind 0 a channel row in
 * the "Programma's" block): closes the overlays and plays the channel live.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final SearchController owner;
    public final Channel channel;
    public final int kind;

    public ItemClickListener(SearchController owner, Channel channel, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.owner.activity;
        // Overlays are hidden before playChannel, so playback never starts with the search results
        // still open.
        activity.hideOverlays();
        activity.playChannel(this.channel, true);
    }
}
