/*
 * Click handler that dispatches by mode: modes 0 and 1 run the target as a Runnable, and any other
 * mode starts voice search on it as a SearchController, so a wrong target type throws
 * ClassCastException on click.
 */
package app.ui;

import android.view.View;

public final class ClickRunner implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickRunner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (mode) {
            case 0:
                ((Runnable) target).run();
                return;
            case 1:
                ((Runnable) target).run();
                return;
            default:
                ((SearchController) target).startVoiceSearch();
        }
    }
}
