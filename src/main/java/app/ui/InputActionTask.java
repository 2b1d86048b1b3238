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
                MenuController controller = owner;
                // Stores the new EPG source, then reloads so the guide uses it.
                item.epgUrl = input;
                MainActivity mainActivity = controller.activity;
                mainActivity.database.savePlaylist(item);
                mainActivity.refreshEpg();
                break;
            }
            default: {
                MenuController controller = owner;
                // The per-playlist user agent is trimmed; an empty input is still stored.
                controller.prefs.edit().putString("ua:" + item.id, input.trim()).apply();
                controller.activity.refreshPlaylist(null);
                break;
            }
        }
    }
}
