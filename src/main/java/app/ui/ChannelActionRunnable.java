/*
 * Carries out one channel action, chosen by kind, against MainActivity: hiding the channel, asking
 * for a new group name, offering a copy-to-group choice, opening the channel's settings menu,
 * playing, moving, renaming or showing info. Kinds 5, 7 and 8 act only through accessGuard. They
 * pass it a new ChannelActionRunnable of kind 0, 2 or 1, so the real action runs once the guard
 * lets it through.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.taltaria.MainActivity;

public final class ChannelActionRunnable implements Runnable {
    public final MainActivity activity;
    public final Channel channel;

    public final int kind;

    public ChannelActionRunnable(MainActivity mainActivity, Channel channel, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.channel = channel;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Channel channel = this.channel;
        switch (kind) {
            case 0: {
                // Hiding is stored by channel URL, then the list is refreshed so the channel drops
                // out of view.
                mainActivity.organizer.setHidden(channel.url, true);
                mainActivity.showMessage("Kanaal is verborgen");
                mainActivity.refreshChannels();
                break;
            }
            case 1:
                mainActivity.menuController.showTextInput("Maak een groep", "", new ChoiceListener(mainActivity, channel, 6));
                break;
            case 2: {
                Map<String, List<String>> groups = mainActivity.organizer.mapFor("own");
                ArrayList<String> keys = new ArrayList<String>(groups.keySet());
                // Own group keys are ordered by the integer MapIntParser derives from the groups
                // map, so the dialog order follows that value, not the key text.
                Collections.sort(keys, Comparator.comparingInt(new MapIntParser(groups)));
                ArrayList<String[]> entries = new ArrayList<String[]>();
                for (String key : keys) {
                    entries.add(new String[]{mainActivity.organizer.displayGroupName(key)});
                }
                // This entry sits after every group, at index keys.size(); MenuCallback gets the
                // same sorted keys list, so dialog index i lines up with keys.get(i) and the last
                // index is this new-group entry.
                entries.add(new String[]{"Nieuwe groep\u2026"});
                mainActivity.showChoiceDialog("Kopieer " + channel.name + " naar", entries, 0, new MenuCallback(mainActivity, keys, channel, 0));
                break;
            }
            case 3: {
                MenuController controller = mainActivity.menuController;
                String group = mainActivity.getChannelGroup(channel);
                controller.pushMenu(channel.name, new ChannelSettingsSupplier(controller, channel, group, 1));
                break;
            }
            case 4:
                mainActivity.playChannel(channel, false);
                mainActivity.selectChannel(channel, false);
                break;
            case 5:
                // hide the channel once access is granted
                mainActivity.accessGuard.guardSection(2, new ChannelActionRunnable(mainActivity, channel, 0));
                break;
            case 6:
                mainActivity.moveChannel(channel);
                break;
            case 7:
                // copy to a group once access is granted
                mainActivity.accessGuard.guardSection(3, new ChannelActionRunnable(mainActivity, channel, 2));
                break;
            case 8:
                // create a group once access is granted
                mainActivity.accessGuard.guardSection(3, new ChannelActionRunnable(mainActivity, channel, 1));
                break;
            case 9:
                mainActivity.renameChannel(channel);
                break;
            case 10:
                mainActivity.showChannelInfo(channel);
                break;
            // Any unlisted kind falls back to renaming, the same as kind 9.
            default:
                mainActivity.renameChannel(channel);
                break;
        }
    }
}
