/*
 * Serves two group actions, chosen by constructor. The (MenuController, boolean, String) form sets
 * mode 1 and opens a picker for an EPG time offset stored under prefKey. The (MenuController,
 * String, boolean) form sets mode 0 and toggles the block on "g:"+prefKey. The picker hands its
 * values and key to a MenuCallback of kind 4.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.ArrayList;

public final class TimeShiftTask implements Runnable {
    public final int mode;
    public final MenuController owner;
    public final String prefKey;
    public final boolean useDefault;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The new block state passed on is the negation of useDefault.
                this.owner.activity.accessGuard.onBlockToggled(3, "g:" + this.prefKey, !this.useDefault);
                return;
            default:
                ArrayList rows = new ArrayList();
                ArrayList values = new ArrayList();
                Integer current = null;
                // With useDefault, a leading row stands for the group default and maps to null.
                if (useDefault) {
                    rows.add(new String[]{"Standaard (groep)"});
                    values.add(null);
                }
                // Offsets run from -720 to +720 minutes in 30-minute steps, 49 values in all.
                for (int mins = -720; mins <= 720; mins += 30) {
                    rows.add(new String[]{MenuController.formatOffset(mins)});
                    values.add(Integer.valueOf(mins));
                }
                SharedPreferences prefs = owner.prefs;
                String key = this.prefKey;
                // A stored offset is preselected. With nothing stored, the default row is chosen
                // when present, else offset 0 at index 24. With useDefault and 90 stored, the
                // index is 1 + (90+720)/30 = 28; an off-grid value gives -1, clamped to row 0.
                if (prefs.contains(key)) {
                    current = prefs.getInt(key, 0);
                } else if (!useDefault) {
                    current = 0;
                }
                int sel = Math.max(0, values.indexOf(current));
                owner.activity.showChoiceDialog("EPG tijdsverschuiving, h: min", rows, sel, new MenuCallback(owner, values, key, 4));
                return;
        }
    }

    public TimeShiftTask(MenuController p, boolean useDefault, String key) {
        this.mode = 1;
        this.owner = p;
        this.useDefault = useDefault;
        this.prefKey = key;
    }

    public TimeShiftTask(MenuController p, String key, boolean useDefault) {
        this.mode = 0;
        this.owner = p;
        this.prefKey = key;
        this.useDefault = useDefault;
    }
}
