package app.ui;

/**
 * Multiview slot task, chosen by kind: 3 starts the stream of a channel in the slot once the PIN
 * check has passed; 4 reconnects the slot's player after a failure (3 s after it), without
 * touching the slot's retry budget.
 */
public final class SlotRetryTask implements Runnable {
    public final StreamSlotManager slots;
    public final int slot;
    public final Object arg;
    public final int kind;

    public SlotRetryTask(StreamSlotManager slots, int slot, Object arg, int kind) {
        this.slots = slots;
        this.slot = slot;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // For kind 3, arg must be a Channel.
                slots.startStream(slot, (Channel) arg);
                return;
            // Every kind other than 3 is handled as a reconnect, with arg as the player.
            default:
                // Only when the slot still holds this player; a released or replaced slot is left alone.
                if (slots.slotPlayers[slot] == arg) {
                    l.G_2 player = (l.G_2) arg;
                    player.y();
                    player.c();
                }
                return;
        }
    }
}
