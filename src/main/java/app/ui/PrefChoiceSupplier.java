/*
 * Returns the text shown for a stored setting, read from the menu's preferences on each get call.
 * The constructor chosen sets the mode: key before values gives mode 0, and values before key
 * gives mode 1.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** Levert de weergavetekst van een instelling. */
public final class PrefChoiceSupplier implements Supplier {

    /** 0 = label van de opgeslagen toetsactie, 1 = waarde bij de opgeslagen index */
    public final int mode;

    public final MenuController menu;

    public final String key;

    public final String[] values;

    public PrefChoiceSupplier(MenuController menu, String key, String[] values) {
        this.mode = 0;
        this.menu = menu;
        this.key = key;
        this.values = values;
    }

    public PrefChoiceSupplier(MenuController menu, String[] values, String key) {
        this.mode = 1;
        this.menu = menu;
        this.values = values;
        this.key = key;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 1:
                int index = menu.prefs.getInt(key, 0);
                String[] values = this.values;
                // The stored index is capped at the last entry, so index 7 with three values
                // returns values[2]. A negative index or an empty array throws.
                return values[Math.min(index, values.length - 1)];
            default:
                String defaultAction = this.values[0];
                SharedPreferences prefs = menu.prefs;
                String key = this.key;
                String action = TvzUtils.getStoredKeyAction(prefs, key, defaultAction);
                String[][] actions;
                // Key "g" uses the primary label table and any other key uses the secondary one.
                // If no pair matches, the stored action is returned unchanged.
                if (key.equals("g")) actions = TvzUtils.primaryActionLabels;
                else actions = TvzUtils.secondaryActionLabels;
                for (String[] pair : actions) { if (pair[0].equals(action)) { action = pair[1]; break; } }
                return action;
        }
    }
}
