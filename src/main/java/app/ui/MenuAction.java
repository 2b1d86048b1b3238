/*
 * Runs one menu command picked by an integer id when it is executed as a Runnable. Each case reads
 * the shared MenuController and its MainActivity, then does one of three things: opens a dialog or
 * QR screen, changes preferences, or opens a submenu level. Ids 0 to 19 each have a case, and any
 * other id falls to the default, which opens the EPG sources level. Submenu cases build a Level or
 * call pushMenu with a SettingsAction that carries its own numeric id, so how deep the user is
 * stays in the controller's back stack, not here.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

import nl.taltaria.MainActivity;
import nl.taltaria.Recorder;

public final class MenuAction implements Runnable {
    /**
     * Chooses the branch in run; values outside 0 to 19 take the default branch.
     */
    public final int actionId;
    public final MenuController menu;

    public MenuAction(MenuController menu, int actionId) {
        this.actionId = actionId;
        this.menu = menu;
    }

    @Override
    public final void run() {
        switch (actionId) {
        case 0: {
            MenuController mc = this.menu;
            mc.openSettings();
            break;
        }
        case 1: { // autostart vraagt toestemming om over andere apps te tekenen
            MenuController mc = this.menu;
            // The overlay check runs only when autostart is on and the device is at API 23 or
            // later, where Settings.canDrawOverlays exists; older releases skip the prompt.
            if (mc.prefs.getBoolean("autostart", false)
                    && Build.VERSION.SDK_INT >= 23) {
                MainActivity act = mc.activity;
                if (!Settings.canDrawOverlays(act)) {
                    act.showMessage("Sta \"Weergeven over andere apps\" toe voor TVZ, zodat het na het opstarten kan openen");
                    // Some devices have no screen for the overlay permission, so startActivity can
                    // throw ActivityNotFoundException; the catch turns that into a message instead
                    // of a crash.
                    try {
                        act.startActivity(new Intent(
                                "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + act.getPackageName())));
                    } catch (ActivityNotFoundException nf) {
                        act.showMessage("Dit apparaat heeft geen scherm voor deze toestemming");
                    }
                }
            }
            break;
        }
        case 2: {
            MenuController mc = this.menu;
            mc.activity.updateState.check(true);
            break;
        }
        case 3: {
            MenuController mc = this.menu;
            mc.activity.phoneLink.showQr("Feedback versturen",
                    "Scan de code met je telefoon en typ of spreek je bericht in.",
                    "feedback", "feedback");
            break;
        }
        case 4: {
            MenuController mc = this.menu;
            mc.showAddPlaylistDialog();
            break;
        }
        case 5: {
            MenuController mc = this.menu;
            mc.activity.phoneLink.showQr("Afspeellijst toevoegen",
                    "Scan de code en vul de gegevens van je afspeellijst in op je telefoon.",
                    "full", "playlist");
            break;
        }
        case 6: {
            MenuController mc = this.menu;
            mc.activity.refreshPlaylist(null);
            break;
        }
        case 7: {
            MenuController mc = this.menu;
            Recorder.scheduleNextAlarm(mc.activity);
            break;
        }
        case 8: {
            MenuController mc = this.menu;
            MainActivity act = mc.activity;
            // Names are built in the same order as the group ids, so names.get(i) labels
            // ids.get(i); the reorder level relies on that pairing.
            ArrayList<String> ids = act.organizer.groupNames(act.channels, false);
            ArrayList<String> names = new ArrayList<>();
            for (String id : ids) names.add(act.organizer.displayGroupName(id));
            // ListSaver with id 0 gets the reordered id list when this level is popped, since
            // MenuController.popLevel passes the ReorderState order to onDone.
            mc.showReorderMenu("Groepen opnieuw ordenen", ids, names,
                    new ListSaver(mc, 0));
            break;
        }
        case 9: {
            menu.refreshList();
            break;
        }
        case 10: { // kleurthema terug naar standaard
            MenuController mc = this.menu;
            // Removing the three theme keys clears any custom colours; recreate() then rebuilds
            // the activity so its views are set up again with the cleared values.
            mc.prefs.edit()
                    .remove("theme_bg").remove("theme_accent").remove("theme_sel")
                    .apply();
            mc.activity.recreate();
            break;
        }
        case 11: {
            MenuController mc = this.menu;
            // pushMenu clears the back stack, so cases 11 and 12 start a new top-level menu, while
            // the pushLevel cases stack on top of the current level.
            mc.pushMenu("Telefoon", new SettingsAction(mc, 14));
            break;
        }
        case 12: {
            MenuController mc = this.menu;
            mc.pushMenu("Instellingen", new SettingsAction(mc, 12));
            break;
        }
        case 13: {
            MenuController mc = this.menu;
            mc.pushLevel(new Level("Beheer groepen  \u2022  TV", new SettingsAction(mc, 6)));
            break;
        }
        case 14: {
            MenuController mc = this.menu;
            mc.pushLevel(new Level("Beheer groepen  \u2022  Films", new SettingsAction(mc, 29)));
            break;
        }
        case 15: {
            MenuController mc = this.menu;
            mc.pushLevel(new Level("Beheer groepen  \u2022  Series", new SettingsAction(mc, 0)));
            break;
        }
        case 16: {
            MenuController mc = this.menu;
            mc.activity.phoneLink.showQr("Telefoon koppelen",
                    "Scan de code met de camera van je telefoon. Daarna vraagt de tv om te bevestigen.",
                    "full", "tv");
            break;
        }
        case 17: {
            MenuController mc = this.menu;
            mc.activity.phoneLink.showQr("Afspeellijst toevoegen",
                    "Scan de code en vul de gegevens van je afspeellijst in op je telefoon.",
                    "full", "playlist");
            break;
        }
        case 18: { // alle gekoppelde telefoons vergeten
            MenuController mc = this.menu;
            MainActivity act = mc.activity;
            // Removing the stored web_keys entry drops every phone pairing at once; it edits the
            // phone link's own preferences, not the menu's.
            act.phoneLink.prefs.edit().remove("web_keys").apply();
            act.showMessage("Alle telefoons zijn ontkoppeld");
            break;
        }
        case 19: {
            MenuController mc = this.menu;
            mc.pushLevel(new Level("Kleur thema", new SettingsAction(mc, 9)));
            break;
        }
        // Any id not matched above, such as 20 or -1, ends here and opens the EPG sources level.
        default: {
            MenuController mc = this.menu;
            mc.pushLevel(new Level("EPG bronnen", new SettingsAction(mc, 10)));
            break;
        }
        }
    }
}
