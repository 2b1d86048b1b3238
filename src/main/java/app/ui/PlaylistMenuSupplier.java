/*
 * Builds playlist menu content in one of two ways. Kind 0 returns the settings rows for a
 * playlist, and any other kind returns the label for its User-Agent row. Kind 0 reads the playlist
 * back from the database by id, so the rows reflect what is stored rather than the object that was
 * passed in.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PlaylistMenuSupplier implements java.util.function.Supplier {
    public final int kind;
    public final MenuController owner;
    public final Playlist playlist;

    public PlaylistMenuSupplier(MenuController owner, Playlist p, int kind) {
        this.kind = kind; this.owner = owner; this.playlist = p;
    }

    @Override
    public Object get() {
        final Playlist _argPlay = (Playlist) playlist;
        final MenuController _mc = (MenuController) owner;
        switch (kind) {
            case 0: {
                // A one-element array holds the match. The loop does not stop at the first hit, so
                // if several playlists share the id, the last one wins.
                final Playlist[] _liveBox = new Playlist[1]; final long capId = _argPlay.id;
                for (Playlist q : _mc.activity.database.getPlaylists()) if (q.id == capId) _liveBox[0] = q;
                // If the playlist is no longer stored, for example just after it was deleted, the
                // menu is empty instead of showing stale rows.
                if (_liveBox[0] == null) return Collections.emptyList();
                final Playlist capLive = _liveBox[0];
                // One shared action for the three settings rows.
                final PlaylistMenuAction _sharedAction = new PlaylistMenuAction(_mc, capLive, 2);
                // Eight entries follow: three settings rows that share one action, the URL or
                // Xtream row, a User-Agent row whose value comes from kind 1 of this class, the
                // "Update opties" header, an update row and a delete row with no value supplier.
                Object[] _entries = {
                    new SwitchItem("Afspeellijst inschakelen", new PlaylistInfoSupplier(capLive, 3),
                        new ChannelActionTask(_mc, capLive, _sharedAction, 0)),
                    new SwitchItem("Afspeellijst naam", new PlaylistInfoSupplier(capLive, 4),
                        new ChannelActionTask(_mc, capLive, _sharedAction, 1)),
                    new SwitchItem("EPG bronnen", new PlaylistInfoSupplier(capLive, 5),
                        new ChannelActionTask(_mc, capLive, _sharedAction, 2)),
                    new SwitchItem(capLive.isXtream() ? "Xtream Codes parameters" : "Afspeellijst URL",
                        new PlaylistInfoSupplier(capLive, 6), new PlaylistMenuAction(_mc, capLive, 6)),
                    new SwitchItem("User-Agent", new PlaylistMenuSupplier(_mc, capLive, 1), new PlaylistMenuAction(_mc, capLive, 3)),
                    MenuController.add("Update opties"),
                    new SwitchItem("Update afspeellijst", new PlaylistInfoSupplier(capLive, 2), new PlaylistMenuAction(_mc, capLive, 4)),
                    new SwitchItem("Verwijder afspeellijst", null, new PlaylistMenuAction(_mc, capLive, 5))
                };
                // Copies exactly eight entries. requireNonNull makes a null entry fail here rather
                // than inside the menu; a row with a null value supplier is still a non-null
                // entry.
                List<Object> _items = new ArrayList<>(8);
                for (int i = 0; i < 8; i++) {
                    Object _entry = _entries[i];
                    Objects.requireNonNull(_entry);
                    _items.add(_entry);
                }
                // The unmodifiable wrapper makes any later add or remove on the returned list
                // throw.
                return Collections.unmodifiableList(_items);
            }
            default: {
                String _uaKey = "ua:" + _argPlay.id;
                SharedPreferences _prefs = _mc.prefs;
                // Reads "ua:<id>", for example "ua:7" for playlist 7. A missing or empty value
                // shows the default label instead of a blank row.
                return _prefs.getString(_uaKey, "").isEmpty() ? "Standaard (TVZ/1.0)" : _prefs.getString("ua:" + _argPlay.id, "");
            }
        }
    }
}
