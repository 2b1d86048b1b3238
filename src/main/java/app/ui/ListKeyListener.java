package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Posts a scroll helper after up, down, page up or page down is pressed, letting the list handle
 * the key itself.
 */
public final class ListKeyListener implements View.OnKeyListener {


    public final boolean scrollToTop;

    public final AbsListView view;


    public ListKeyListener(AbsListView v, boolean toTop) {

        view = v;
        scrollToTop = toTop;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {


        if (event.getAction() == 0) {  // ACTION_DOWN

            // 19 and 20 are DPAD_UP and DPAD_DOWN, 92 and 93 PAGE_UP and PAGE_DOWN.
            if ((keyCode == 19) || (keyCode == 20) || (keyCode == 92) || (keyCode == 93)) {

                v.post(new ToastRunnable(view, scrollToTop, 1));

            }


        }


        // Never consumes the key, so the list's own navigation still runs.
        return false;
    }
}
