/*
 * Produces one display string about a Playlist for menu rows, chosen by kind. The options are a
 * type and channel-count summary, the EPG URL, the last update time, the on/off state, the name,
 * or the URL (with the username for Xtream entries).
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import nl.taltaria.GuideView;

public final class PlaylistInfoSupplier implements Supplier {
    public final int kind;
    public final Playlist entry;

    public PlaylistInfoSupplier(Playlist entry, int kind) {
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                // For example, an enabled M3U playlist with 120 channels gives "M3U · Kanalen
                // 120", and a disabled one adds "· Uit".
                return (this.entry.isXtream() ? "Xtream Codes" : "M3U") + "  \u00b7  Kanalen " + this.entry.count + (this.entry.enabled ? "" : "  \u00b7  Uit");
            }
            case 1: {
                return entry.epgUrl.isEmpty() ? "—" : entry.epgUrl;
            }
            case 2: {
                // A time of 0 returns null instead of formatting the epoch date.
                if (this.entry.time == 0) return null;
                return "Laatst: " + new SimpleDateFormat("dd-MM-yyyy HH:mm", GuideView.dutchLocale).format(new Date(this.entry.time));
            }
            case 3: {
                return entry.enabled ? "Aan" : "Uit";
            }
            case 4: {
                return entry.name;
            }
            case 5: {
                // Kind 5 gives the same text as kind 1: the EPG URL, or a dash when it is empty.
                return entry.epgUrl.isEmpty() ? "—" : entry.epgUrl;
            }
            default: {
                return entry.isXtream() ? entry.url + "  \u00b7  " + entry.username : entry.url;
            }
        }
    }
}
