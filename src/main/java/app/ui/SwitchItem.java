/*
 * A menu row with a name, a supplier for its value and an action; enabled and header are set after
 * construction.
 */
package app.ui;

import java.util.function.Supplier;

public final class SwitchItem {

    public final String name;
    public final Supplier supplier;
    public final Runnable action;
    public boolean enabled;
    /** True for a section header row. */
    public boolean header;

    public SwitchItem(String name, Supplier supplier, Runnable action) {
        this.name = name;
        this.supplier = supplier;
        this.action = action;
    }
}
