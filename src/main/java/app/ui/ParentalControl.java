/*
 * Gates channels, groups and settings sections behind a four-digit PIN. Protection is on only when
 * the pc_on preference is set and a PIN is stored. Blocked channel URLs and "g:"-prefixed group
 * keys are read once from the blocked table into memory. The guard methods either run the action
 * at once (protection off, an unlock window still open, or a session unlock) or route it through
 * askPinThen. askPinThen refuses while a lockout lasts and otherwise shows the PIN dialog with the
 * action as its success step.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import app.capture.CallbackTask;

import java.util.HashSet;
import java.util.Set;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class ParentalControl {

    public Set<String> blockedKeys;
    /**
     * Indexed by section option. Slot 0 is null because option 0 never reads it, and an option
     * above 3 would overrun the array.
     */
    public static final String[] prefKeys = {null, "pc_settings", "pc_chopt", "pc_grpopt"};
    public long lockoutUntil;
    public boolean sessionUnlocked;
    /**
     * A channel with this URL passes guardChannel without a PIN.
     */
    public String lastChannelKey;
    public int failedAttempts;
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public long unlockedUntil;

    public ParentalControl(MainActivity activity) {
        this.activity = activity;
        this.prefs = activity.prefs;
        SQLiteOpenHelper database = activity.database;
        HashSet keys = new HashSet();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT key FROM blocked", null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        this.blockedKeys = keys;
    }

    public final boolean isEnabled() {
        return prefs.getBoolean("pc_on", false) && !prefs.getString("pc_pin", "").isEmpty();
    }

    /**
     * With a non-zero option and pc_grace_ch on, this is always false, so each such section asks
     * again. Otherwise a time before unlockedUntil or a session unlock is enough.
     */
    public final boolean isWithinGrace(int charOption) {
        return (charOption == 0 || !prefs.getBoolean("pc_grace_ch", false))
                && (System.currentTimeMillis() < unlockedUntil || sessionUnlocked);
    }

    public final boolean isChannelBlocked(Channel channel) {
        return isEnabled()
                && (blockedKeys.contains(channel.url)
                        || blockedKeys.contains("g:" + channel.group));
    }

    public final void guardSection(int charOption, Runnable onPass) {
        // When protection is off every section passes, and a missing section preference counts as
        // protected.
        if (isEnabled()) {
            // protection for this section is switched off
            if (charOption != 0 && !prefs.getBoolean(prefKeys[charOption], true)) {
                onPass.run();
                return;
            }
            if (!isWithinGrace(charOption)) {
                askPinThen(onPass);
                return;
            }
        }
        onPass.run();
    }

    /**
     * Returns true when the caller may go ahead itself. False means a PIN dialog was shown and
     * onPass was handed, wrapped in a CallbackTask, to the PIN check.
     */
    public final boolean guardChannel(Channel channel, Runnable onPass) {
        if (isChannelBlocked(channel)
                && !isWithinGrace(0)
                && !channel.url.equals(lastChannelKey)) {
            askPinThen(new CallbackTask(this, channel, onPass, 8));
            return false;
        }
        return true;
    }

    public final void askPinThen(Runnable onSuccess) {
        // Seconds are rounded up: 1500 ms left shows 2, and 1 ms shows 1.
        long remaining = lockoutUntil - System.currentTimeMillis();
        if (remaining > 0) {
            activity.showMessage(
                    String.format(
                            GuideView.dutchLocale,
                            "U hebt 5 keer de verkeerde PIN ingevoerd. Probeer het opnieuw in %d sec.",
                            (remaining + 999) / 1000));
        } else {
            showPinDialog(
                    "Voer PIN in",
                    null,
                    new PinCheckCallback(
                            this,
                            onSuccess,
                            0));
        }
    }

    public final void showPinDialog(String title, String message, PinListener listener) {
        EditText editText = new EditText(activity);
        // Numeric password input capped at four characters. There is no positive button; the
        // ChangeWatcher gets the dialog and listener so it can react to each edit.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(28.0f);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setNegativeButton("Annuleren", null)
                .create();
        editText.addTextChangedListener(new ChangeWatcher(dialog, listener));
        dialog.show();
        editText.requestFocus();
    }

    public final void onBlockToggled(int charOption, String key, boolean blocked) {
        Runnable onPinOk =
                new TaskRunnable(
                        this,
                        blocked,
                        key,
                        (key.startsWith("g:") ? "Groep is " : "Kanaal is ") + (blocked ? "geblokkeerd" : "gedeblokkeerd"));
        // Blocking with protection off first creates a PIN, while unblocking always asks for the
        // PIN, even when protection is off.
        if (blocked) {
            if (!isEnabled()) {
                setupPinThen(true, onPinOk);
            } else {
                guardSection(charOption, onPinOk);
            }
        } else {
            askPinThen(onPinOk);
        }
    }

    public final void setupPinThen(boolean enabled, Runnable then) {
        BackgroundTask backgroundtask = new BackgroundTask(this, enabled, then);
        // Disabling requires the current PIN, enabling without a stored PIN first asks for a new
        // one, and enabling with a PIN runs at once.
        if (!enabled) {
            askPinThen(backgroundtask);
        }
        else if (prefs.getString("pc_pin", "").isEmpty()) {
            showPinDialog(
                    "Voer nieuwe PIN in",
                    "Maak een pincode om ouderlijk toezicht in te stellen",
                    new MenuCallback(
                            this,
                            "Maak een pincode om ouderlijk toezicht in te stellen",
                            backgroundtask,
                            1));
        } else {
            backgroundtask.run();
        }
    }
}
