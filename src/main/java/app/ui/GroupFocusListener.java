/*
 * When a channel row gains focus, hands the channel and the programme list held as the value of
 * its map entry to the owner's showProgramList, which fills programList and the detail views. It
 * then scrolls the owner's scroll view vertically to the top of the row's section.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Focus on a channel row of the "Programma's" block: fills the programme list with that channel's
 * programmes and scrolls the block into view.
 */
public final class GroupFocusListener implements View.OnFocusChangeListener {
    public final SearchController owner;
    public final LinearLayout section;
    public final LinearLayout programList;
    public final Channel channel;
    public final Map.Entry<Channel, List> entry;
    public final TextView titleView;
    public final TextView timeView;
    public final TextView descriptionView;

    public GroupFocusListener(SearchController owner, LinearLayout section, LinearLayout programList, Channel channel, Map.Entry<Channel, List> entry, TextView titleView, TextView timeView, TextView descriptionView) {
        this.owner = owner;
        this.section = section;
        this.programList = programList;
        this.channel = channel;
        this.entry = entry;
        this.titleView = titleView;
        this.timeView = timeView;
        this.descriptionView = descriptionView;
    }

    @Override
    public final void onFocusChange(View view, boolean gained) {
        if (gained) {
            // The programmes are read from the entry at focus time rather than looked up by
            // channel, so the list shown is whatever the entry holds then.
            owner.showProgramList(this.programList, this.channel, this.entry.getValue(), this.titleView, this.timeView, this.descriptionView);
            // Scrolling comes after the list is filled, and x stays 0, so only the vertical
            // position changes.
            owner.scrollView.smoothScrollTo(0, this.section.getTop());
        }
    }
}
