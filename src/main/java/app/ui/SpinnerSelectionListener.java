/*
 * Reacts to spinner selections, either for MainActivity with kind 0 or for a VodBrowser with any
 * other kind.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import nl.taltaria.MainActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    public SpinnerSelectionListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.owner;
                // Each selection removes the pending selectionTask and posts it again 200 ms
                // later. During fast scrolling the task runs once, after the selection has stayed
                // put for 200 ms.
                activity.selectedPosition = position;
                Handler handler = activity.handler;
                MainActivityTask task = activity.selectionTask;
                handler.removeCallbacks(task);
                handler.postDelayed(task, 200);
                break;
            }
            default: {
                VodBrowser browser = (VodBrowser) this.owner;
                browser.selectItem(browser.adapter.getItem(position));
                // Shows a 1-based position against the adapter's item count, so position 0 of 25
                // reads "1 / 25".
                browser.subtitleView.setText((position + 1) + " / " + browser.adapter.itemCount);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
