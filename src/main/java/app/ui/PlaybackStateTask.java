/*
 * Builds JSON for a remote client on demand. Mode 0 describes playback: the current channel, the
 * current entry's title and subtitle, and a paused flag, with the channel and item keys left out
 * when nothing is current. Any other mode lists the channel groups with their indices, plus the
 * current group index.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import nl.taltaria.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackStateTask implements Callable {
    public final int mode;
    public final RemoteServer helper;

    public PlaybackStateTask(RemoteServer remoteServer, int mode) {
        this.mode = mode;
        this.helper = remoteServer;
    }

    @Override
    public final Object call() throws JSONException {
        switch (this.mode) {
            case 0:
        RemoteServer server = this.helper;
        server.getClass();
        JSONObject state = new JSONObject();
        MainActivity activity = server.activity;
        if (activity.currentChannel != null)
            state.put("channel", server.channelToJson(activity.currentChannel, System.currentTimeMillis()));
        if (activity.currentEntry != null)
            state.put("item", new JSONObject().put("title", activity.currentEntry.title).put("label", activity.currentEntry.subtitle));
        state.put("paused", !activity.player.isPlaying());
        return state;
        default:
        RemoteServer remoteServer = this.helper;
        remoteServer.getClass();
        JSONArray groups = new JSONArray();
        MainActivity mainActivity = remoteServer.activity;
        mainActivity.getClass();
        ArrayList names = new ArrayList();
        Iterator iterator = mainActivity.getGroups().iterator();
        while (iterator.hasNext()) names.add(((String[]) iterator.next())[0]);
        for (int i = 0; i < names.size(); i++)
            groups.put(new JSONObject().put("i", i).put("name", names.get(i)));
        return new JSONObject().put("groups", groups).put("current", mainActivity.groupIndex);
        }
    }
}
