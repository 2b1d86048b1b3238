/*
 * Handles text typed into a playlist input dialog: code 0 saves it as the playlist's guide URL,
 * stores the playlist and reloads the guide; any other code stores it under the playlist's "ua:"
 * preference key and reloads the playlists.
 */
package app.ui;

import nl.taltaria.MainActivity;

public final class InputActionTask implements TextCallback {
    public final int action;
    public final MenuController owner;
    public final Playlist item;

    public InputActionTask(MenuController owner, Playlist item, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void accept(String input) {
        switch (action) {
            case 0: {
                item.epgUrl = input;
                MainActivity mainActivity = owner.activity;
                mainActivity.database.savePlaylist(item);
                mainActivity.refreshEpg();
                break;
            }
            default: {
                // Only this branch trims, so the guide URL is saved exactly as typed.
                owner.prefs.edit().putString("ua:" + item.id, input.trim()).apply();
                owner.activity.refreshPlaylist(null);
                break;
            }
        }
    }
}
