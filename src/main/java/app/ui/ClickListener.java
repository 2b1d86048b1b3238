/*
 * Click handler for two buttons of the main activity, told apart by kind: 0 opens the add-playlist
 * dialog through the menu controller, and any other value pushes a menu titled "Zoeken" on the
 * same controller, paired with a SettingsAction of code 13.
 */
package app.ui;

import android.view.View;

import nl.taltaria.MainActivity;

public final class ClickListener
        implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ClickListener(MainActivity activity, int kind) {
        this.kind = kind; this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        if (this.kind == 0) {
            this.activity.menuController.showAddPlaylistDialog();
            return;
        } else {

            MenuController controller = this.activity.menuController;
            controller.getClass();

            controller.pushMenu("Zoeken", new SettingsAction(controller, 13));

            return;
        }
    }
}
