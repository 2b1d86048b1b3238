/*
 * Handles confirmation of the playlist source dialog: it reads the name, URL and EPG fields,
 * writes them trimmed into the given Playlist and hands that same object to savePlaylist.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class SourceDialogConfirm implements DialogInterface.OnClickListener {
    public final MenuController owner;
    public final EditText urlField;
    public final Playlist source;
    public final EditText nameField;
    public final EditText epgField;

    public SourceDialogConfirm(MenuController p, EditText urlField, Playlist src, EditText nameField, EditText epgField) {
        this.owner = p;
        this.urlField = urlField;
        this.source = src;
        this.nameField = nameField;
        this.epgField = epgField;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        MenuController p = this.owner;
        EditText et = this.urlField;
        // A blank or whitespace-only URL shows a message and returns before the Playlist is
        // changed; the name and EPG URL may be empty.
        if (et.getText().toString().trim().isEmpty()) {
            p.activity.showMessage("URL is verplicht");
            return;
        }
        String trim = this.nameField.getText().toString().trim();
        Playlist src = this.source;
        src.name = trim;
        src.url = et.getText().toString().trim();
        src.epgUrl = this.epgField.getText().toString().trim();
        p.savePlaylist(src);
    }
}
