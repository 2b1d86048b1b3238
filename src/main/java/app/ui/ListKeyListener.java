/*
 * Key listener for a list that, on each up, down, page-up or page-down press, posts a
 * ToastRunnable built with the list, the scrollToTop flag and kind 1 onto the pressed view's
 * queue.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

public final class ListKeyListener implements View.OnKeyListener {


    public final boolean scrollToTop;

    public final AbsListView view;


    public ListKeyListener(AbsListView v, boolean toTop) {

        view = v;
        scrollToTop = toTop;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {


        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_PAGE_UP) || (keyCode == KeyEvent.KEYCODE_PAGE_DOWN)) {

                // Posting defers the runnable until after the list has handled the key, and
                // returning false below leaves that handling in place.
                v.post(new ToastRunnable(view, scrollToTop, 1));

            }


        }


        return false;
    }
}
