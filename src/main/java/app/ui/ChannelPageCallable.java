/*
 * Answers a remote request for one page of a group's channels: blocked channels are filtered out
 * before paging, and each channel on the page is serialized with one shared timestamp.
 */
package app.ui;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callable for the remote server that builds a JSON page of at most 60 channels
 * of a group, starting at the given offset and skipping blocked channels.
 */
public final class ChannelPageCallable implements Callable {
    public final RemoteServer server;
    public final int group;
    public final int offset;

    public ChannelPageCallable(RemoteServer remoteServer, int group, int offset) {
        this.server = remoteServer;
        this.group = group;
        this.offset = offset;
    }

    @Override
    public final Object call() throws JSONException {
        RemoteServer remoteServer = this.server;
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (Channel channel : remoteServer.activity.getGroupChannels(this.group)) {
            if (remoteServer.activity.accessGuard.isChannelBlocked(channel)) continue;
            channels.add(channel);
        }
        JSONArray dto = new JSONArray();
        long now = System.currentTimeMillis();
        // A negative offset is clamped to 0 and the end to the list size. For example, 130
        // channels with offset 120 give indexes 120 to 129, and an offset past the end gives an
        // empty array.
        int first = Math.max(0, this.offset);
        int last = Math.min(channels.size(), first + 60);
        int i = first;
        while (i < last) {
            dto.put(remoteServer.channelToJson(channels.get(i), now));
            ++i;
        }
        // total counts every unblocked channel in the group, not just the ones in this page.
        return new JSONObject().put("total", channels.size()).put("channels", dto);
    }
}
