package app.ui;

import android.app.AlertDialog;

/** Actions from a playlist's menu. */
public final class PlaylistMenuAction implements Runnable {

    public final int mode;

    public final MenuController menu;

    public final Playlist playlist;

    public PlaylistMenuAction(MenuController menu, Playlist playlist, int mode) {
        this.mode = mode;
        this.menu = menu;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        // Mode 0 opens the submenu, 1 edits the EPG URL, 2 refreshes, 3 edits the User-Agent, 4
        // reloads, 5 asks before deleting, and any other mode edits the connection details.
        switch (this.mode) {
            case 0:
                MenuController controller = this.menu;
                controller.pushLevel(new Level(playlist.name, new PlaylistMenuSupplier(controller, playlist, 0)));
                break;
            case 1:
                MenuController controller2 = this.menu;
                controller2.showTextInput("EPG bron (XMLTV)  ·  " + playlist.name, playlist.epgUrl, new InputActionTask(controller2, playlist, 0));
                break;
            case 2:
                this.menu.savePlaylist(playlist);
                break;
            case 3:
                MenuController controller3 = this.menu;
                // The User-Agent is stored per playlist under "ua:" plus the id. An empty string
                // is shown when none is stored.
                controller3.showTextInput("User-Agent (leeg: standaard)", controller3.prefs.getString("ua:" + playlist.id, ""), new InputActionTask(controller3, playlist, 1));
                break;
            case 4:
                MenuController controller4 = this.menu;
                controller4.activity.refreshPlaylist(playlist.id);
                break;
            case 5:
                MenuController controller5 = this.menu;
                // The playlist is removed only through the OK handler; Annuleren closes the dialog
                // without any change.
                new AlertDialog.Builder(controller5.activity).setTitle("Verwijder afspeellijst")
                    .setMessage("Alle kanalen uit de afspeellijst \"" + playlist.name + "\" zullen niet langer beschikbaar zijn")
                    .setPositiveButton("OK", new DialogChoiceListener(controller5, playlist, 3)).setNegativeButton("Annuleren", null).show();
                break;
            default:
                MenuController controller6 = this.menu;
                Playlist playlist2 = playlist;
                // Xtream playlists use their own dialog; all others use the M3U dialog.
                if (playlist2.isXtream()) controller6.showXtreamDialog(playlist2); else controller6.showM3uDialog(playlist2);
                break;
        }
    }
}
