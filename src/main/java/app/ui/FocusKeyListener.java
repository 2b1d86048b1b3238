package app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Moves focus out of the search field with the left and right keys, on key down only.
 */
public final class FocusKeyListener
        implements View.OnKeyListener {
    public final View view;
    public final SearchController owner;

    public FocusKeyListener(SearchController owner, View view) {
        this.owner = owner; this.view = view;
    }

    @Override
    public final boolean onKey(View v, int n, KeyEvent event) {
        SearchController searchController = this.owner;
        View view = this.view;

        searchController.getClass();

        // Only ACTION_DOWN is handled, so the matching key up is not consumed twice.
        if (event.getAction() != 0) {
            return false;
        }

        // 21 is DPAD_LEFT, 22 is DPAD_RIGHT.
        if (n == 21) {
            return searchController.micButton.requestFocus();
        }

        if (n == 22) {
            return view.requestFocus();
        }

        return false;


    }
}
