/*
 * One callback object serves three callback interfaces: kind picks the behaviour, and owner, arg1
 * and arg2 hold untyped context that each branch casts back. For text input, kind 1 goes on with a
 * PIN setup and any other kind stores an EPG URL on a playlist. For a picked index, kind 0 copies
 * a channel into a group, kind 2 asks to merge two channels, and any other kind saves a chosen
 * integer preference. If the kind and the argument types do not match, the casts throw
 * ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;

import java.util.List;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class MenuCallback implements TextCallback, PinListener, IndexCallback {
    public final int kind;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;

    /**
     * The parameter order is owner, arg1, arg2, kind; callers must pass objects that match the
     * casts of the kind they choose.
     */
    public MenuCallback(Object owner, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void accept(String text) {
        switch (kind) {
        case 1: { // eerste PIN ingevoerd: vraag om bevestiging
            ParentalControl pc = (ParentalControl) owner;
            // Nothing is saved at this step; the first entry goes into the PinCallback together
            // with arg1 and arg2, so the second dialog has it at hand.
            pc.showPinDialog("Bevestig PIN", null,
                    new PinCallback(pc, text, (String) arg1, (Runnable) arg2));
            break;
        }
        default: { // nieuwe EPG URL voor een afspeellijst
            MenuController mc = (MenuController) owner;
            Playlist pl = (Playlist) arg1;
            Runnable after = (Runnable) arg2;
            // The URL is set on the Playlist object first, then arg2 runs, and only after that is
            // the EPG refreshed.
            pl.epgUrl = text;
            after.run();
            mc.activity.refreshEpg();
            break;
        }
        }
    }

    @Override
    public void onIndex(int index) {
        switch (kind) {
        case 0: { // kanaal kopiëren naar een groep; de laatste rij maakt een nieuwe groep
            MainActivity act = (MainActivity) owner;
            List<String> targets = (List<String>) arg1;
            Channel channel = (Channel) arg2;
            // The picker has one row more than targets. With 3 groups, indices 0 to 2 copy into
            // that group, and index 3 is the last row, which opens a text input to name a new
            // group instead of reading past the list.
            if (index == targets.size()) {
                act.menuController.showTextInput("Maak een groep", "",
                        new ChoiceListener(act, channel, 6));
            } else {
                act.organizer.addOwnedChannel(targets.get(index), channel.id);
                act.showMessage("Gekopieerd naar "
                        + act.organizer.displayGroupName(targets.get(index)));
                act.refreshChannels();
            }
            break;
        }
        case 2: { // zender samenvoegen met de gekozen zender
            MenuController mc = (MenuController) owner;
            List<Channel> siblings = (List<Channel>) arg1;
            Channel remove = siblings.get(index);
            Channel keep = (Channel) arg2;
            // No merge happens here: the positive button hands keep and remove to
            // DialogClickHandler with kind 0, and Annuleren has no listener.
            new AlertDialog.Builder(mc.activity).setTitle("Samenvoegen?")
                    .setMessage("\"" + remove.name + "\" ("
                            + remove.group + ") wordt een extra bron van \""
                            + keep.name + "\" en verdwijnt als losse zender."
                            + "\n\nControleer dat het echt dezelfde zender is. Naam, EPG, "
                            + "favoriet en instellingen van \""
                            + keep.name + "\" blijven gelden.")
                    .setPositiveButton("Samenvoegen", new DialogClickHandler(mc, keep, remove, 0))
                    .setNegativeButton("Annuleren", null)
                    .show();
            break;
        }
        default: { // gekozen waarde opslaan (null wist de instelling)
            MenuController mc = (MenuController) owner;
            List<Integer> mySlots = (List<Integer>) arg1;
            String key = (String) arg2;
            (mySlots.get(index) == null ? mc.prefs.edit().remove(key)
                    : mc.prefs.edit().putInt(key, mySlots.get(index))).apply();
            GuideView gv = mc.activity.guideView;
            gv.programCache.evictAll();
            gv.updateSelection();
            mc.refreshList();
            break;
        }
        }
    }
}
