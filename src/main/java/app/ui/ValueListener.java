package app.ui;

import java.util.List;

import nl.taltaria.MainActivity;

/**
 * Index callback of a choice dialog, chosen by kind: 19 stores and applies the display (aspect)
 * mode; 3 and 4 run the action at the chosen row of a list kept parallel to the rows.
 */
public final class ValueListener implements IndexCallback {
    public final int kind;
    public final Object target;

    public ValueListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onIndex(int index) {
        switch (kind) {
            case 19: {
                MainActivity activity = (MainActivity) target;
                // apply() updates the in-memory prefs at once, so applyAspect already reads the
                // new mode.
                activity.prefs.edit().putInt("aspect", index).apply();
                activity.applyAspect();
                break;
            }
            // Every kind other than 19 lands here, and the list must hold Runnables in row order.
            default:
                ((Runnable) ((List) target).get(index)).run();
                break;
        }
    }
}
