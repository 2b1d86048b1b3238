/*
 * Runs one of two channel lookups as a Callable, chosen by mode: mode 0 returns the Channel whose
 * url hash, as lowercase hex, equals the query, or null when none does; any other mode returns a
 * JSON object whose channels array holds up to 40 visible channels with names containing the
 * query.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelSearchTask implements Callable {
    public final int mode;
    public final String query;
    public final RemoteServer helper;

    public ChannelSearchTask(RemoteServer helper, String query, int i) {
        this.mode = i;
        this.helper = helper;
        this.query = query;
    }

    @Override
    public final Object call() throws JSONException {
        switch (this.mode) {
            case 0:
        // Look up the channel whose key hash matches the given hex id
        for (Channel channel : this.helper.activity.channels) {
            if (Integer.toHexString(channel.url.hashCode()).equals(this.query)) return channel;
        }
        return null;
            default:
        RemoteServer remoteServer = this.helper;
        remoteServer.getClass();
        JSONArray array = new JSONArray();
        long now = System.currentTimeMillis();
        ArrayList<Channel> list = remoteServer.activity.organizer.visibleOnly(remoteServer.activity.channels);
        for (Channel channel : list) {
            // Stops once 40 matches are in the array; a channel counts only after passing the name
            // and visibility tests.
            if (array.length() >= 40) break;
            // Names are lowercased with the root locale but the query is not, so only a lowercase
            // query can match.
            if (channel.name.toLowerCase(Locale.ROOT).contains(this.query) && remoteServer.activity.organizer.isVisible(channel))
                array.put(remoteServer.channelToJson(channel, now));
        }
        return new JSONObject().put("channels", array);
        }
    }
}
