package app.ui;

import java.util.function.Supplier;

/**
 * Supplier that reads an integer preference and resolves it to a corresponding
 * human-readable string given an array of values and labels.
 */
public final class IndexedPrefSupplier implements Supplier {
    public final MenuController owner;
    public final String key;
    public final int defaultValue;
    public final int[] values;
    public final String[] labels;

    public IndexedPrefSupplier(MenuController menuController, String key, int defaultValue, int[] values, String[] labels) {
        this.owner = menuController;
        this.key = key;
        this.defaultValue = defaultValue;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final Object get() {
        int value = this.owner.prefs.getInt(this.key, this.defaultValue);
        // A value not found in values is shown as its plain number. values and labels must be the
        // same length.
        String label = String.valueOf(value);
        int i = 0;
        while (i < this.values.length) {
            if (this.values[i] == value) {
                label = this.labels[i];
                break;
            }
            ++i;
        }
        return label;
    }
}
