package app.ui;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/**
 * Supplies the display label of a preference: kind 0 gives the formatted offset
 * (or the group default), other kinds give "Aan"/"Uit" for a boolean.
 */
public final class PrefValueSupplier implements Supplier {
    public final MenuController owner;
    public final String key;
    public final boolean fallback;

    public final int kind;

    public PrefValueSupplier(MenuController menuController, String key, boolean fallback, int kind) {
        this.kind = kind;
        this.owner = menuController;
        this.key = key;
        this.fallback = fallback;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                SharedPreferences preferences = this.owner.prefs;
                // A stored value is always formatted. When nothing is stored, fallback picks the
                // group-default label instead of a zero offset.
                return preferences.contains(this.key) ? MenuController.formatOffset(preferences.getInt(this.key, 0)) : (this.fallback ? "Standaard (groep)" : MenuController.formatOffset(0));
            }
            default: {
                SharedPreferences preferences = this.owner.prefs;
                return preferences.getBoolean(this.key, this.fallback) ? "Aan" : "Uit";
            }
        }
    }
}
