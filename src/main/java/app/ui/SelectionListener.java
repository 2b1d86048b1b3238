/*
 * Index callback for a picker over a list: kind 0 treats the entries as audio offsets, and other
 * kinds treat them as channels to play.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import nl.taltaria.MainActivity;

public final class SelectionListener implements IndexCallback {
    public final int kind;
    public final List items;
    public final MainActivity activity;

    public SelectionListener(MainActivity activity, ArrayList items, int i) {
        this.kind = i;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onIndex(int position) {
        switch (kind) {
            case 0:
                MainActivity activity = this.activity;
                activity.getClass();
                // The offset takes effect at once through AudioDelaySink.delayMs and is saved
                // under audio_offset so it persists; an index out of range throws.
                int offset = ((Integer) this.items.get(position)).intValue();
                AudioDelaySink.delayMs = offset;
                activity.prefs.edit().putInt("audio_offset", offset).apply();
                return;
            default:
                MainActivity mainActivity = this.activity;
                mainActivity.getClass();
                mainActivity.playChannel((Channel) this.items.get(position), true);
        }
    }
}
