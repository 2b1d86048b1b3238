/*
 * Changes how a channel's sources are used, chosen by mode. Mode 0 makes a source preferred and
 * replays the current channel, and mode 1 detaches a source from the channel. Mode 2, set by the
 * three-argument constructor, clears the channel's "own:" entry for the source. Each path writes
 * through the organizer and then refreshes what displays the change.
 */
package app.ui;

import java.util.ArrayList;

import nl.taltaria.MainActivity;

/** Actions from a source's menu. */
public final class SourceAction implements Runnable {

    public final int mode;

    public final MenuController menu;

    public final String source;

    public final Channel channel;

    public SourceAction(MenuController menu, String source, Channel channel) {
        this.mode = 2;
        this.menu = menu;
        this.source = source;
        this.channel = channel;
    }

    public SourceAction(MenuController menu, Channel channel, String source, int mode) {
        this.mode = mode;
        this.menu = menu;
        this.channel = channel;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                activity.organizer.storeValue("srcpref", this.channel.id, this.source);
                Channel current = activity.currentChannel;
                // The current channel, which need not be this one, is replayed after the
                // preference is stored.
                activity.currentChannel = null;
                activity.playChannel(current, false);
                controller.refreshList();
                break;
            }
            case 1: {
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                ArrayList sources = activity.organizer.expandSources(channel.id);
                // The first entry of the expanded list is always dropped, then source. Because
                // source is a String, remove picks the Object overload, so the first equal entry
                // goes rather than an index.
                sources.remove(0);
                sources.remove(source);
                ChannelOrganizer organizer = activity.organizer;
                String channelId = this.channel.id;
                String preferred = (String) organizer.mapFor("srcpref").get(channelId);
                // A preference pointing at the detached source is cleared. If none is stored,
                // equals(null) is false and nothing changes.
                if (source.equals(preferred)) activity.organizer.storeValue("srcpref", this.channel.id, null);
                activity.organizer.setSourceChannels(this.channel.id, sources);
                // Playback restarts only when this channel is playing from the detached source.
                if ((activity.currentChannel == channel) && source.equals(activity.currentSource)) {
                    activity.currentChannel = null;
                    activity.playChannel(channel, false);
                }
                activity.refreshChannels();
                controller.refreshList();
                break;
            }
            default: {
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                activity.organizer.storeValue("own:" + this.source, this.channel.id, null);
                controller.popLevel();
                activity.refreshChannels();
                break;
            }
        }
    }
}
