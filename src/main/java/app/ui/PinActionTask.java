package app.ui;

public final class PinActionTask implements Runnable {
    public final ParentalControl owner;
    public final int kind;
    public PinActionTask(ParentalControl pc, int i) {
        this.kind = i;
        this.owner = pc;
    }
    @Override
    public final void run() {
        // The kinds form a chain: 2 checks the current PIN, 1 asks for a new one, and 0 confirms
        // the change.
        switch (this.kind) {
            case 0:
                this.owner.activity.showMessage("PIN is gewijzigd");
                return;
            case 1:
                ParentalControl parentalControl = this.owner;
                PinActionTask pinActionTask = new PinActionTask(parentalControl, 0);
                parentalControl.showPinDialog("Voer nieuwe PIN in", null, new MenuCallback(parentalControl, null, pinActionTask, 1));
                return;
            default:
                ParentalControl parentalControl2 = this.owner;
                PinActionTask pinActionTask2 = new PinActionTask(parentalControl2, 1);
                // When no PIN is stored, the check is skipped and the new PIN is asked for
                // directly.
                if (parentalControl2.prefs.getString("pc_pin", "").isEmpty()) {
                    pinActionTask2.run();
                    return;
                } else {
                    // This uses PinCheckCallback kind 1, so the check has no lockout.
                    parentalControl2.showPinDialog("Voer huidige PIN in", null, new PinCheckCallback(parentalControl2, pinActionTask2, 1));
                    return;
                }
        }
    }
}
