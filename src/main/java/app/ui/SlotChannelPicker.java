package app.ui;

import java.util.ArrayList;

/** Channel picker of a multiview slot: the chosen row (same order as the channels) starts in the slot. */
public final class SlotChannelPicker implements IndexCallback {
    public final StreamSlotManager slots;
    public final int slot;
    public final ArrayList<Channel> channels;
    public final int kind;

    public SlotChannelPicker(StreamSlotManager slots, int slot, ArrayList<Channel> channels, int kind) {
        this.slots = slots;
        this.slot = slot;
        this.channels = channels;
        this.kind = kind;
    }

    @Override
    public void onIndex(int row) {
        // row indexes the channel list directly, so the picker rows must keep its order; a row out
        // of range throws.
        slots.startStream(slot, channels.get(row));
    }
}
