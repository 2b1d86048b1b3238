/*
 * Handles a click on one slot of a StreamSlotManager grid: an empty slot opens the add-channel
 * dialog, and a filled slot opens a three-choice menu titled with that slot's channel name.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

public final class ChannelClickListener implements View.OnClickListener {

    public final StreamSlotManager grid;

    public final int position;

    public ChannelClickListener(StreamSlotManager grid, int position) {
        this.grid = grid;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        StreamSlotManager grid = this.grid;
        // position indexes slotChannels directly, so it must lie inside that array. The slot is
        // read again below, after this null check has passed.
        if (grid.slotChannels[this.position] == null) {
            grid.showAddChannelDialog(position);
        } else {
            ArrayList items = new ArrayList();
            items.add(new String[]{"Volledig scherm"});
            items.add(new String[]{"Kanaal wijzigen"});
            items.add(new String[]{"Verwijderen"});
            grid.activity.showChoiceDialog(grid.slotChannels[position].name, items, 0, new SlotMenuListener(this.position, 2, this.grid));
        }
    }
}
