package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/** The right key on a channel row of the "Programma's" block moves focus into its programme list. */
public final class KeyNavListener implements View.OnKeyListener {
    public final LinearLayout programList;

    public KeyNavListener(LinearLayout programList) {
        this.programList = programList;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Other keys and key-up events pass through for normal handling.
            return false;
        }
        View target = SearchController.findFocusable(this.programList);
        if (target != null) {
            target.requestFocus();
        }
        // Right is consumed even when the list has nothing focusable, so focus never leaves the
        // row sideways.
        return true;
    }
}
