/*
 * Supplies values for one group's menu rows, chosen by kind. Kind 0 returns an on/off label from
 * the hidden state of the "g:"-prefixed key, kind 1 does the same for the bare name, and kind 2
 * returns the display name. Kind 3 returns the group's settings submenu, and any other kind
 * returns a channel list for the group. The kind 3 rows use further instances of this class, such
 * as kind 2 for the name row. Items are built fresh on each get(), so the block label and the
 * delete row follow the current state.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import nl.taltaria.MainActivity;

public final class GroupMenuSupplier implements Supplier {

    public final MenuController owner;

    public final int kind;

    public final String groupName;

    public GroupMenuSupplier(MenuController menuController, String group, int i) {

        this.owner = menuController;

        this.groupName = group;

        this.kind = i;

    }

    @Override

    public final Object get() {
        switch (this.kind) {
            case 0:
                // The "g:" prefix matches the group key that BulkChannelAction kinds 0 and 1 use,
                // so hiding a group in bulk changes this label.
                return owner.activity.organizer.isHidden("g:" + groupName) ? "Uit" : "Aan";
            case 1:
                return owner.activity.organizer.isHidden(groupName) ? "Uit" : "Aan";
            case 2:
                return owner.activity.organizer.displayGroupName(groupName);
            case 3: {
                ArrayList items = new ArrayList();

                items.add(new SwitchItem("Groep naam", new GroupMenuSupplier(owner, groupName, 2), new GroupActionTask(owner, groupName, 3)));

                items.add(new SwitchItem("Herstel groep naam", new MessageSupplier(1, groupName), new GroupActionTask(owner, groupName, 4)));

                String sortKey = "csort:" + groupName;

                int[] sortValues = {0, 1, 2, 3};

                String[] sortLabels = ChannelOrganizer.sortLabels;

                // The global "csort" preference (0 if unset) is passed alongside the
                // group-specific key sortKey, not read from that key.
                int sortMode = owner.prefs.getInt("csort", 0);

                MainActivity activity = owner.activity;

                items.add(owner.createItem("Kanalen sorteren", sortKey, sortValues, sortLabels, sortMode, new MainActivityTask(activity, 22)));


                items.add(new SwitchItem("Kanalen opnieuw ordenen", null, new GroupActionTask(owner, groupName, 5)));

                items.add(owner.createToggle("Toon enkel Favorieten", "favonly:" + groupName, false, new MainActivityTask(activity, 22)));

                items.add(owner.createToggle("Gebruik externe speler", "extg:" + groupName, false, null));
                String timeShiftKey = "shiftg:" + groupName;


                items.add(new SwitchItem("EPG tijdsverschuiving, h: min", new PrefValueSupplier(owner, timeShiftKey, false, 0), new TimeShiftTask(owner, false, timeShiftKey)));
                String blockKey = "g:" + groupName;
                // Both the row label and the flag handed to the task come from whether "g:" plus
                // the name is in blockedKeys, so the same row offers block or unblock.
                boolean isBlocked = activity.accessGuard.blockedKeys.contains(blockKey);
                items.add(new SwitchItem(isBlocked ? "Deblokkeer groep" : "Blokkeer groep", null, new TimeShiftTask(owner, groupName, isBlocked)));

                items.add(new SwitchItem("Verberg groep", null, new GroupActionTask(owner, groupName, 6)));

                // The delete row is added only for groups present in the organizer's "own" map.
                if (activity.organizer.mapFor("own").containsKey(groupName)) {
                    items.add(new SwitchItem("Verwijder groep", null, new GroupActionTask(owner, groupName, 7)));
                }

                items.add(owner.createSubmenu("Beheer groepen", new SettingsAction(owner, 11)));
                return items;
            }
            default: {
                MenuController menuController = this.owner;
                MainActivity activity = menuController.activity;
                ChannelOrganizer channelStore = activity.organizer;
                List list = activity.channels;
                HashMap map = activity.channelsById;
                // Collects this group's channels from the activity's list and id map, then offers
                // bulk show and hide (BulkChannelAction kinds 2 and 3) over that same list,
                // followed by a header and one row per channel.
                ArrayList channels = channelStore.channelsInOwnGroup(this.groupName, list, map);
                ArrayList arrayList = new ArrayList();
                arrayList.add(new SwitchItem("Toon alle kanalen", null, new BulkChannelAction(menuController, channels, 2)));
                arrayList.add(new SwitchItem("Verberg alle kanalen", null, new BulkChannelAction(menuController, channels, 3)));
                arrayList.add(MenuController.add("Kanalen"));
                for (Channel channel : (ArrayList<Channel>) channels) {
                    arrayList.add(new SwitchItem(channel.name, new SourceListSupplier(menuController, channel, 3), new ChannelMenuAction(menuController, channel, 6)));
                }
                return arrayList;
            }
        }
    }
}
