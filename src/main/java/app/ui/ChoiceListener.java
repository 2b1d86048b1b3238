package app.ui;

import java.util.List;

import nl.taltaria.MainActivity;

/**
 * Callbacks of choice and text dialogs, chosen by kind; owner and arg change meaning per kind
 * (the 3-argument sibling of MenuCallback, kinds 5 to 11).
 */
public final class ChoiceListener implements IndexCallback, TextCallback {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public ChoiceListener(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onIndex(int index) {
        switch (kind) {
            case 5: { // sleep timer: 0 minutes cancels it
                MainActivity activity = (MainActivity) owner;
                // index picks from the minutes array given as arg, so the dialog rows must follow
                // the same order.
                activity.setSleepTimer(((int[]) arg)[index]);
                break;
            }
            case 7: { // deblokkeer de gekozen zender of groep (vraagt de PIN)
                ParentalControl pc = (ParentalControl) owner;
                String key = (String) ((List) arg).get(index);
                // Keys with the "g:" prefix go as 3, all other keys as 2; false requests
                // unblocking.
                pc.onBlockToggled(key.startsWith("g:") ? 3 : 2, key, false);
                break;
            }
            default: { // kind 8: verwijder de reminder van deze rij
                new ReminderTask((RecordingsScreen) owner, (String[]) arg, 0).run();
                break;
            }
        }
    }

    @Override
    public void accept(String text) {
        switch (kind) {
            case 6: { // nieuwe eigen groep met dit kanaal
                MainActivity activity = (MainActivity) owner;
                // The new group name is stored as typed; only the shown message passes it through
                // displayGroupName.
                activity.organizer.addOwnedChannel(text, ((Channel) arg).id);
                activity.showMessage("Gekopieerd naar " + activity.organizer.displayGroupName(text));
                activity.refreshChannels();
                break;
            }
            case 9: { // afspeellijst naam; de actie slaat op en ververst
                ((Playlist) owner).name = text.trim();
                ((Runnable) arg).run();
                break;
            }
            case 10: { // groep naam; leeg herstelt de oorspronkelijke naam
                MenuController mc = (MenuController) owner;
                // Stored under "g:" plus the group name, apart from channel ids; null removes the
                // rename, but a space-only name is kept.
                mc.activity.organizer.storeValue("ren", "g:" + arg, text.isEmpty() ? null : text);
                mc.activity.refreshChannels();
                break;
            }
            default: { // kind 11: kanaal naam; leeg herstelt de oorspronkelijke naam
                MenuController mc = (MenuController) owner;
                mc.activity.organizer.storeValue("ren", ((Channel) arg).id, text.isEmpty() ? null : text);
                mc.activity.refreshChannels();
                break;
            }
        }
    }
}
