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
        // This constructor always selects the default mode, which removes the ownership entry.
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
            case 0:
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                activity.organizer.storeValue("srcpref", this.channel.id, this.source);
                Channel current = activity.currentChannel;
                // Clearing currentChannel first makes playChannel start again even for the same
                // channel.
                activity.currentChannel = null;
                activity.playChannel(current, false);
                controller.refreshList();
                break;
            case 1:
                MenuController controller2 = this.menu;
                MainActivity activity2 = controller2.activity;
                ArrayList sources = activity2.organizer.expandSources(channel.id);
                // The first expanded entry is dropped, then the detached source. The rest is
                // stored as the remaining sources.
                sources.remove(0);
                sources.remove(source);
                ChannelOrganizer organizer = activity2.organizer;
                String channelId = this.channel.id;
                String preferred = (String) organizer.mapFor("srcpref").get(channelId);
                // The preference is cleared only if it pointed at the detached source.
                if (source.equals(preferred)) activity2.organizer.storeValue("srcpref", this.channel.id, null);
                activity2.organizer.setSourceChannels(this.channel.id, sources);
                // Playback restarts only if the detached source was the one playing.
                if ((activity2.currentChannel == channel) && source.equals(activity2.currentSource)) {
                    activity2.currentChannel = null;
                    activity2.playChannel(channel, false);
                }
                activity2.refreshChannels();
                controller2.refreshList();
                break;
            default:
                MenuController controller3 = this.menu;
                MainActivity activity3 = controller3.activity;
                // Storing null under "own:" plus the source clears that ownership entry.
                activity3.organizer.storeValue("own:" + this.source, this.channel.id, null);
                controller3.popLevel();
                activity3.refreshChannels();
                break;
        }
    }
}
