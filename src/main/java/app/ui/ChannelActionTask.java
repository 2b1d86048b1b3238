/*
 * Runs one playlist menu action chosen by the action code: 0 flips the playlist's enabled flag,
 * runs the callback and queues an ActionTask on the activity's executor; 1 asks for a new playlist
 * name; any other code asks for the XMLTV guide source.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class ChannelActionTask implements Runnable {
    public final int action;
    public final MenuController owner;
    public final Playlist item;
    public final Runnable callback;

    /**
     * The field is typed as Runnable, but only this constructor sets it, from a
     * PlaylistMenuAction, so the casts back to PlaylistMenuAction below always hold.
     */
    public ChannelActionTask(MenuController owner, Playlist item, PlaylistMenuAction callback, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                MenuController controller = owner;
                // The flag flips before the callback runs, so the callback already sees the new
                // state.
                item.enabled = !item.enabled;
                callback.run();
                MainActivity mainActivity = controller.activity;
                mainActivity.executor.execute(
                        new ActionTask(
                                mainActivity,
                                11));
                break;
            }
            case 1: {
                MenuController controller = owner;
                Playlist pl = item;
                // The current name is prefilled, and the ChoiceListener receives the typed text.
                controller.showTextInput(
                        "Afspeellijst naam",
                        pl.name,
                        new ChoiceListener(
                                pl,
                                (PlaylistMenuAction) callback,
                                9));
                break;
            }
            default: {
                MenuController controller = owner;
                Playlist pl = item;
                controller.showTextInput(
                        "EPG bron (XMLTV)",
                        pl.epgUrl,
                        new MenuCallback(
                                controller,
                                pl,
                                (PlaylistMenuAction) callback,
                                3));
                break;
            }
        }
    }
}
