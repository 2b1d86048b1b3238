/*
 * Runs one action on a playlist, chosen by mode at construction. The actions are opening its
 * submenu, editing its EPG source or User-Agent, saving, refreshing, deleting, or opening its edit
 * dialog. Text inputs hand their result to InputActionTask, whose mode tells which field the text
 * belongs to.
 */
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
        switch (this.mode) {
            case 0:
                menu.pushLevel(new Level(playlist.name, new PlaylistMenuSupplier(menu, playlist, 0)));
                break;
            case 1:
                menu.showTextInput("EPG bron (XMLTV)  ·  " + playlist.name, playlist.epgUrl, new InputActionTask(menu, playlist, 0));
                break;
            case 2:
                this.menu.savePlaylist(playlist);
                break;
            case 3:
                // The User-Agent is stored per playlist under "ua:" plus the id, and a missing
                // value shows as an empty field.
                menu.showTextInput("User-Agent (leeg: standaard)", menu.prefs.getString("ua:" + playlist.id, ""), new InputActionTask(menu, playlist, 1));
                break;
            case 4:
                menu.activity.refreshPlaylist(playlist.id);
                break;
            case 5:
                // Deletion waits for a confirmation: only OK reaches DialogChoiceListener in mode
                // 3, and Annuleren has no listener, so it just closes the dialog.
                new AlertDialog.Builder(menu.activity).setTitle("Verwijder afspeellijst")
                    .setMessage("Alle kanalen uit de afspeellijst \"" + playlist.name + "\" zullen niet langer beschikbaar zijn")
                    .setPositiveButton("OK", new DialogChoiceListener(menu, playlist, 3)).setNegativeButton("Annuleren", null).show();
                break;
            default:
                if (playlist.isXtream()) menu.showXtreamDialog(playlist); else menu.showM3uDialog(playlist);
                break;
        }
    }
}
