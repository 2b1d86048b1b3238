/*
 * Checks an entered PIN against the stored "pc_pin" preference and runs onSuccess on a match.
 */
package app.ui;

import android.content.SharedPreferences;

/** Controleert een ingevoerde PIN; in modus 0 volgt na vijf fouten een tijdelijke blokkade. */
public final class PinCheckCallback implements PinListener {
    public final Runnable onSuccess;
    public final ParentalControl owner;
    public final int kind;
    public PinCheckCallback(ParentalControl pc, Runnable runnable, int i) {
        this.kind = i;
        this.owner = pc;
        this.onSuccess = runnable;
    }
    @Override
    public final void accept(String pin) {
        switch (this.kind) {
            case 0:
                ParentalControl pc = this.owner;
                SharedPreferences sharedPreferences = pc.prefs;
                // On a match, "pc_grace" sets how long the unlock lasts. A positive value sets
                // unlockedUntil that many minutes ahead, so 5 gives now plus 300000 ms. A negative
                // value unlocks for the session, and 0 sets neither.
                if (pin.equals(sharedPreferences.getString("pc_pin", ""))) {
                    pc.failedAttempts = 0;
                    int grace = sharedPreferences.getInt("pc_grace", 0);
                    if (grace > 0) {
                        pc.unlockedUntil = (grace * 60000L) + System.currentTimeMillis();
                    } else if (grace < 0) {
                        pc.sessionUnlocked = true;
                    }
                    this.onSuccess.run();
                    return;
                }
                int failedAttempts = pc.failedAttempts + 1;
                pc.failedAttempts = failedAttempts;
                // The fifth failure resets the counter and sets lockoutUntil 30000 ms ahead with
                // no error message; failures one to four show the message instead.
                if (failedAttempts >= 5) {
                    pc.failedAttempts = 0;
                    pc.lockoutUntil = System.currentTimeMillis() + 30000;
                } else {
                    pc.activity.showMessage("PIN is fout, Probeer opnieuw.");
                }
                // Hands onSuccess back to askPinThen after every failure, including the one that
                // starts the lockout.
                pc.askPinThen(this.onSuccess);
                return;
            default:
                // Kind 1 is a single check with no counter, grace period or new prompt, so a wrong
                // PIN only shows a message.
                if (pin.equals(owner.prefs.getString("pc_pin", ""))) {
                    this.onSuccess.run();
                    return;
                } else {
                    owner.activity.showMessage("PIN is fout, Probeer opnieuw.");
                    return;
                }
        }
    }
}
