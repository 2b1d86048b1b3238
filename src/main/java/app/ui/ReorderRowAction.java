package app.ui;

/**
 * OK on a row of the reorder menu: picks the row up for moving, puts it down when it is the row
 * already picked up, or moves the picked-up row to this row.
 */
public final class ReorderRowAction implements Runnable {
    public final int row;
    public final int kind;
    public final ReorderState state;

    public ReorderRowAction(int row, int kind, ReorderState state) {
        this.row = row;
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final void run() {
        if (state.moving >= 0 && state.moving != row) {
            // OK on another row puts the picked-up row down there.
            state.order.add(row, state.order.remove(state.moving));
            // names must move in step with order to keep the indices paired.
            state.names.add(row, state.names.remove(state.moving));
            state.moving = -1;
            return;
        }
        state.moving = state.moving == row ? -1 : row;
    }
}
