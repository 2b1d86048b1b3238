/*
 * Chains the steps of a PIN change through ParentalControl dialogs, and each step creates the task
 * for the next one.
 */
package app.ui;

public final class PinActionTask implements Runnable {
    public final ParentalControl owner;
    public final int kind;
    public PinActionTask(ParentalControl owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void run() {
        // The default kind starts the flow. With no stored "pc_pin" it asks for the new PIN at
        // once; otherwise the current PIN must match first through PinCheckCallback kind 1. Kind 1
        // asks for the new PIN, and kind 0 shows the confirmation.
        switch (this.kind) {
            case 0:
                this.owner.activity.showMessage("PIN is gewijzigd");
                return;
            case 1:
                PinActionTask confirmChange = new PinActionTask(owner, 0);
                owner.showPinDialog("Voer nieuwe PIN in", null, new MenuCallback(owner, null, confirmChange, 1));
                return;
            default:
                PinActionTask askNewPin = new PinActionTask(owner, 1);
                if (owner.prefs.getString("pc_pin", "").isEmpty()) {
                    askNewPin.run();
                    return;
                } else {
                    owner.showPinDialog("Voer huidige PIN in", null, new PinCheckCallback(owner, askNewPin, 1));
                    return;
                }
        }
    }
}
