package app.ui;

import java.util.List;
import java.util.function.Consumer;

import nl.taltaria.MainActivity;

/**
 * Consumer that saves a channel list as a group under the given name
 * and refreshes the channel list.
 */
public final class ChannelGroupSaver implements Consumer<List<Channel>> {
    public final MenuController owner;
    public final String groupName;

    public ChannelGroupSaver(MenuController owner, String groupName) {
        this.owner = owner;
        this.groupName = groupName;
    }

    @Override
    public final void accept(List<Channel> list) {
        MainActivity a = this.owner.activity;
        a.channelGroups.saveGroup(this.groupName, list);
        a.refreshChannels();
    }
}
