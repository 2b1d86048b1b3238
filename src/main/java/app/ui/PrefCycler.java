package app.ui;

import android.content.SharedPreferences;

/**
 * Runnable that cycles a preference integer value to the next entry in a values array.
 * On change calls the provided {@code onChange} runnable (if any).
 */
public final class PrefCycler implements Runnable {
    public final MenuController owner;
    public final String key;
    public final int defaultValue;
    public final int[] values;
    public final Runnable onChange;

    public PrefCycler(MenuController menuController, String key, int defaultValue, int[] values, Runnable onChange) {
        this.owner = menuController;
        this.key = key;
        this.defaultValue = defaultValue;
        this.values = values;
        this.onChange = onChange;
    }

    @Override
    public final void run() {
        SharedPreferences sp = owner.prefs;
        int cur = sp.getInt(this.key, this.defaultValue);

        // index of the first matching value, or -1 if none matches
        int idx = 0;
        // An unknown current value leaves idx equal to the length and then starts again at index
        // 0. An empty values array fails on the modulo.
        while (idx < this.values.length && this.values[idx] != cur) {
            idx++;
        }
        if (idx == this.values.length) idx = -1;

        SharedPreferences.Editor e = sp.edit();
        // apply() writes in the background, but later reads through the same prefs already see the
        // new value, so onChange sees it.
        e.putInt(this.key, this.values[(idx + 1) % this.values.length]).apply();
        if (this.onChange != null) this.onChange.run();
    }
}
