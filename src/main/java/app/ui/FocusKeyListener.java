/*
 * Key listener for the search field that moves focus sideways with the D-pad: left goes to the
 * controller's mic button, right to the view given at construction.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class FocusKeyListener
        implements View.OnKeyListener {
    public final View view;
    public final SearchController owner;

    public FocusKeyListener(SearchController owner, View view) {
        this.owner = owner; this.view = view;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        SearchController searchController = this.owner;
        View view = this.view;

        searchController.getClass();

        // Only key-down acts, so the matching key-up cannot move focus a second time.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Returning the requestFocus result consumes the key only when focus actually moved.
            return searchController.micButton.requestFocus();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return view.requestFocus();
        }

        // Every other key returns false, so the field still handles typing and up or down itself.
        return false;


    }
}
