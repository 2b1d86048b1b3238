package app.ui;

import java.util.function.Supplier;

import menu.ItemCallback;

/**
 * A named settings entry whose contents come lazily from the supplier; callback and position are
 * set after construction.
 */
public final class SettingsEntry {

    public final String name;
    public final Supplier supplier;
    public ItemCallback callback;
    public int position;

    public SettingsEntry(String name, Supplier supplier) {
        this.name = name;
        this.supplier = supplier;
    }
}
