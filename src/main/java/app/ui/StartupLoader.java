/*
 * Runnable with two jobs chosen by kind. Kind 0 applies a loaded channel list and favourites to
 * the activity, then decides whether to reload the playlist or the guide. Other kinds play a VOD
 * episode, passing the long value along.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashSet;

import nl.taltaria.MainActivity;

public final class StartupLoader implements Runnable {
    public final Object activity;
    public final long loadedAt;
    public final Object channels;
    public final Object favorites;
    public final int kind;

    public StartupLoader(Object target, Object first, Object second, long time, int i) {
        kind = i;
        activity = target;
        channels = first;
        favorites = second;
        loadedAt = time;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setStatus("");
                ArrayList channelList = (ArrayList) channels;
                mainActivity.rebuildChannelState(channelList, (HashSet) favorites);
                long loaded = loadedAt;
                long now = System.currentTimeMillis();
                // Reload the channel list when it is empty or older than a day
                if (channelList.isEmpty() || now - loaded > 86400000) {
                    mainActivity.refreshPlaylist(null);
                    return;
                }
                // The guide refreshes only when epg_on_start is on, which it is by default.
                if (!mainActivity.prefs.getBoolean("epg_on_start", true))
                    return;
                // Refreshes the guide when its last load is older than epg_hours, default 4: e.g.
                // a load 5 hours ago gives 18000000 > 14400000.
                if (now - mainActivity.prefs.getLong("epg_time", 0) > mainActivity.prefs.getInt("epg_hours", 4) * 3600000L)
                    mainActivity.refreshEpg();
                return;
            default:
                ((VodBrowser) activity).playEpisode((VodItem) channels, (Episode) favorites, loadedAt);
        }
    }
}
