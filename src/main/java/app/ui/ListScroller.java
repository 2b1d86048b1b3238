/*
 * Scrolls a ListView so the given position sits half the list height down, less top padding and 24
 * pixels per row; e.g. height 600, padding 10, row 2 gives 242.
 */
package app.ui;

import android.widget.ListView;

public final class ListScroller implements Runnable {
    public final ListView list;
    public final int position;
    public final int row;

    public ListScroller(ListView listView, int position, int row) {
        this.list = listView;
        this.position = position;
        this.row = row;
    }

    @Override
    public final void run() {
        ListView listView = this.list;
        int top = listView.getHeight() / 2 - listView.getPaddingTop() - this.row * 24;
        listView.setSelectionFromTop(this.position, top);
    }
}
