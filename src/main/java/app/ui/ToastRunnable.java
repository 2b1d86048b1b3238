package app.ui;

import android.view.View;
import android.widget.AbsListView;

import nl.taltaria.MainActivity;

/**
 * Kind 1: keeps the selected row of a list or grid away from the edges after a key move (a grid
 * keeps it a third from the top, a list centres it). Kind 2: tells whether the bug report went
 * out.
 */
public final class ToastRunnable implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public ToastRunnable(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                AbsListView view = (AbsListView) target;
                int pos = view.getSelectedItemPosition();
                View row = view.getSelectedView();
                // Nothing is done when there is no selection (-1) or the selected row is not laid
                // out.
                if (pos < 0 || row == null) return;
                // For a 900 px view and a 100 px row, the offset is 250 with flag and 400 without.
                int top = flag ? view.getHeight() / 3 - row.getHeight() / 2
                        : view.getHeight() / 2 - row.getHeight() / 2;
                // The offset is clamped to 0 when the row is taller than the space above it.
                view.smoothScrollToPositionFromTop(pos, Math.max(0, top));
                return;
            }
            // Any kind other than 1 reports the send result, so target must then be a
            // MainActivity.
            default: {
                MainActivity activity = (MainActivity) target;
                activity.showMessage(flag ? "Bedankt, je melding is verstuurd" : "Versturen mislukt, probeer het later opnieuw");
                return;
            }
        }
    }
}
