/*
 * Scrolls the search controller's scroll view to the row's top offset when the row gains focus;
 * losing focus does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

/** Scrollt een rij in beeld zodra die de focus krijgt. */
public final class ScrollOnFocus implements View.OnFocusChangeListener {

    public final SearchController host;

    public final LinearLayout row;

    public ScrollOnFocus(SearchController host, LinearLayout row) {
        this.host = host;
        this.row = row;
    }

    @Override
    public final void onFocusChange(View v, boolean gained) {
        if (gained) host.scrollView.smoothScrollTo(0, row.getTop());
    }
}
