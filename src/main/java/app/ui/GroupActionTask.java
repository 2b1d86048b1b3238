/*
 * Runs one action on a channel group, chosen by kind, when executed as a Runnable. Kind 0 clears
 * stored key overrides. Kinds 1 and 6 change the hidden flag stored under the "g:"-prefixed group
 * key and then refresh the channels. Kind 2 toggles the hidden flag stored under the bare group
 * name, without a refresh. Kind 3 asks for a new name, kind 4 drops the stored rename, and kind 5
 * opens reordering. Any other kind asks for confirmation before deleting.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;

public final class GroupActionTask implements Runnable {
    public final MenuController owner; public final String group; public final int kind; public GroupActionTask(MenuController o, String g, int k) { kind = k; owner = o; group = g; }
    @Override public void run() {
        switch (kind) {
            // Removing the "key:group:name" entry for each default from getKeyMap lets those
            // defaults apply again.
            case 0: { SharedPreferences.Editor editor = owner.prefs.edit(); String[][] defaults = TvzUtils.getKeyMap(group); for (int i = 0; i < defaults.length; i++) editor.remove("key:" + group + ":" + defaults[i][0]); editor.apply(); owner.activity.showMessage("Standaardknoppen hersteld"); break; }
            case 1: { owner.activity.organizer.setHidden("g:" + group, !owner.activity.organizer.isHidden("g:" + group)); owner.activity.refreshChannels(); break; }
            case 2: owner.activity.organizer.setHidden(group, !owner.activity.organizer.isHidden(group)); break;
            case 3: owner.showTextInput("Groep naam", owner.activity.organizer.displayGroupName(group), new ChoiceListener(owner, group, 10)); break;
            case 4: owner.activity.organizer.storeValue("ren", "g:" + group, null); owner.activity.refreshChannels(); break;
            case 5: owner.showChannelReorder(group); break;
            case 6: owner.activity.organizer.setHidden("g:" + group, true); owner.activity.showMessage("Groep is verborgen"); owner.popLevel(); owner.activity.refreshChannels(); break;
            default: new AlertDialog.Builder(owner.activity).setTitle("Verwijder groep?").setPositiveButton("OK", new DialogChoiceListener(owner, group, 4)).setNegativeButton("Annuleren", null).show(); break;
        }
    }
}
