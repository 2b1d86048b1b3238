package app.ui;

/**
 * Menu of a filled multiview slot: 0 "Volledig scherm" shows the slot's channel full screen, 1
 * "Kanaal wijzigen" opens the channel picker for the slot, 2 "Verwijderen" empties the slot.
 */
public final class SlotMenuListener implements IndexCallback {
    public final int slot;
    public final int kind;
    public final StreamSlotManager slots;

    public SlotMenuListener(int slot, int kind, StreamSlotManager slots) {
        this.slot = slot;
        this.kind = kind;
        this.slots = slots;
    }

    @Override
    public void onIndex(int choice) {
        switch (choice) {
            case 0:
                // The slot's stored channel is shown full screen.
                slots.showPlayers(slots.slotChannels[slot]);
                return;
            case 1:
                slots.showAddChannelDialog(slot);
                return;
            // Every choice other than 0 and 1 empties the slot.
            default:
                slots.releaseSlot(slot);
                return;
        }
    }
}
