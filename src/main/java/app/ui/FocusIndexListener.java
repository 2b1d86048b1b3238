/*
 * Tracks which stream slot has focus: gaining focus stores this listener's index in
 * owner.focusedSlot and reapplies slot volumes, while losing focus changes nothing.
 */
package app.ui;

import android.view.View;

public final class FocusIndexListener implements android.view.View.OnFocusChangeListener {
    public final StreamSlotManager owner;
    public final int index;
    public FocusIndexListener(StreamSlotManager owner, int index) { this.owner = owner; this.index = index; }
    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.focusedSlot = index;
            owner.updateSlotVolumes();
        }
    }
}
