package app.ui;

import java.util.function.Supplier;

/**
 * A menu level whose rows come lazily from the supplier; reorder and selection are set after
 * construction.
 */
public final class Level {

    public final String title;
    /**
     * A Supplier, so rows are produced when asked for, not at construction.
     */
    public final Supplier items;
    public ReorderState reorder;
    public int selection;

    public Level(String title, Supplier items) {
        this.title = title;
        this.items = items;
    }
}
