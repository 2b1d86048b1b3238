package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import nl.taltaria.MainActivity;

/**
 * Builds labels and menus for one group; kind selects which one is returned.
 */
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
                // Kind 0 checks the "g:"-prefixed key and kind 1 checks the raw name. Both show
                // "Uit" when the key is hidden.
                return owner.activity.organizer.isHidden("g:" + groupName) ? "Uit" : "Aan";
            case 1:
                return owner.activity.organizer.isHidden(groupName) ? "Uit" : "Aan";
            case 2:
                return owner.activity.organizer.displayGroupName(groupName);
            case 3: {
                MenuController menuController3 = this.owner;
                ArrayList arrayList3 = new ArrayList();

                arrayList3.add(new SwitchItem("Groep naam", new GroupMenuSupplier(menuController3, groupName, 2), new GroupActionTask(menuController3, groupName, 3)));

                arrayList3.add(new SwitchItem("Herstel groep naam", new MessageSupplier(1, groupName), new GroupActionTask(menuController3, groupName, 4)));

                // Per-group settings are stored under a prefix such as csort:, favonly:, extg: or
                // shiftg:, followed by the group name.
                String str6 = "csort:" + groupName;

                int[] iArr = {0, 1, 2, 3};

                String[] strArr = ChannelOrganizer.sortLabels;

                int sortMode = menuController3.prefs.getInt("csort", 0);

                MainActivity mainActivity4 = menuController3.activity;

                arrayList3.add(menuController3.createItem("Kanalen sorteren", str6, iArr, strArr, sortMode, new MainActivityTask(mainActivity4, 22)));


                arrayList3.add(new SwitchItem("Kanalen opnieuw ordenen", null, new GroupActionTask(menuController3, groupName, 5)));

                arrayList3.add(menuController3.createToggle("Toon enkel Favorieten", "favonly:" + groupName, false, new MainActivityTask(mainActivity4, 22)));

                arrayList3.add(menuController3.createToggle("Gebruik externe speler", "extg:" + groupName, false, null));
                String str17 = "shiftg:" + groupName;


                arrayList3.add(new SwitchItem("EPG tijdsverschuiving, h: min", new PrefValueSupplier(menuController3, str17, false, 0), new TimeShiftTask(menuController3, false, str17)));
                String str7 = "g:" + groupName;
                MainActivity mainActivity2 = menuController3.activity;
                // The label and action are fixed when the menu is built, so the menu must be
                // rebuilt to show a changed block state.
                boolean z = mainActivity2.accessGuard.blockedKeys.contains(str7);
                arrayList3.add(new SwitchItem(z ? "Deblokkeer groep" : "Blokkeer groep", null, new TimeShiftTask((MenuController) menuController3, groupName, z)));

                arrayList3.add(new SwitchItem("Verberg groep", null, new GroupActionTask(menuController3, groupName, 6)));

                // The delete option is only offered for groups present in the "own" map.
                if (mainActivity2.organizer.mapFor("own").containsKey(groupName)) {
                    arrayList3.add(new SwitchItem("Verwijder groep", null, new GroupActionTask(menuController3, groupName, 7)));
                }

                arrayList3.add(menuController3.createSubmenu("Beheer groepen", new SettingsAction(menuController3, 11)));
                return arrayList3;
            }
            default: {
                MenuController menuController = this.owner;
                MainActivity activity = menuController.activity;
                ChannelOrganizer channelStore = activity.organizer;
                List list = activity.channels;
                HashMap map = activity.channelsById;
                // Lists the group's channels with bulk show and hide actions above them. Both bulk
                // actions receive the same list instance.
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
