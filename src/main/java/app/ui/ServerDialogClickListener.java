/*
 * Handles the positive button of a server entry dialog. The four fields are copied into the
 * Playlist and saved only when the trimmed server and username are both non-empty. Otherwise a
 * required-fields message is shown and the Playlist stays unchanged.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Click listener for the "save server" dialog. Validates that server and
 * username are non-empty, then stores name/server/username/password into
 * the provided Playlist and calls {@link MenuController#saveSource(Playlist)}.
 */
public final class ServerDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final MenuController owner;
    public final EditText serverField;
    public final EditText userField;
    public final Playlist playlist;
    public final EditText nameField;
    public final EditText passwordField;

    public ServerDialogClickListener(MenuController menuController, EditText serverField, EditText userField, Playlist playlist, EditText nameField, EditText passwordField) {
        this.owner = menuController;
        this.serverField = serverField;
        this.userField = userField;
        this.playlist = playlist;
        this.nameField = nameField;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MenuController menuController = this.owner;
        String serverName = this.serverField.getText().toString().trim();
        if (!serverName.isEmpty()) {
            String username = this.userField.getText().toString().trim();
            if (!username.isEmpty()) {
                // The name is not checked and may be saved empty.
                this.playlist.name = this.nameField.getText().toString().trim();
                // The server field is read and trimmed again, giving the same value checked above.
                this.playlist.url = this.serverField.getText().toString().trim();
                this.playlist.username = this.userField.getText().toString().trim();
                // The password is stored untrimmed, so leading or trailing spaces are kept, and an
                // empty password is accepted.
                this.playlist.password = this.passwordField.getText().toString();
                menuController.savePlaylist(this.playlist);
                return;
            }
        }
        menuController.activity.showMessage("Server en gebruikersnaam zijn verplicht");
    }
}
