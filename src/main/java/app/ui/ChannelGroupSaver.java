package app.ui;

import java.util.List;
import java.util.function.Consumer;

import nl.taltaria.MainActivity;

/**
 * Consumer that saves the manual channel order (channel ids) of the given group
 * and refreshes the channel list.
 */
public final class ChannelGroupSaver implements Consumer<List<String>> {
    public final MenuController owner;
    public final String groupName;

    public ChannelGroupSaver(MenuController owner, String groupName) {
        this.owner = owner;
        this.groupName = groupName;
    }

    @Override
    public final void accept(List<String> list) {
        MainActivity a = this.owner.activity;
        a.organizer.saveOrder(this.groupName, list);
        a.refreshChannels();
    }
}
