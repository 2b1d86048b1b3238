package app.ui;

import java.util.List;
import java.util.function.Consumer;

/**
 * State of a reorder level: the ids in their current order, the names shown for them (same
 * index), the row picked up for moving (-1 when none) and what receives the order when the level
 * closes.
 */
public final class ReorderState {

    /**
     * order and names must keep the same length; ReorderRowAction moves both by index.
     */
    public final List order;
    public final List names;
    public final Consumer onDone;
    public int moving = -1;

    public ReorderState(List order, List names, Consumer onDone) {
        this.order = order;
        this.names = names;
        this.onDone = onDone;
    }
}
