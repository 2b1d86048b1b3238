/*
 * Runs one action on a channel, with the action chosen by mode when the object is built. The
 * actions cover menu navigation, renaming, clearing stored values, hiding, and a background search
 * for matching channels. Each mode writes through the shared organizer and then asks the activity
 * or menu to redraw so the change shows. The object holds only its three final fields, so it can
 * be run more than once.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import nl.taltaria.MainActivity;

/** Actions from a channel's menu. */
public final class ChannelMenuAction implements Runnable {

    public final int mode;

    public final MenuController menu;

    public final Channel channel;

    public ChannelMenuAction(MenuController menu, Channel channel, int mode) {
        this.mode = mode;
        this.menu = menu;
        this.channel = channel;
    }

    @Override
    public final void run() {
        // Modes 0 and default open the stream quality menu. Modes 4 and 5 both show the sources.
        switch (this.mode) {
            case 0:
                this.menu.showQualityMenu(this.channel);
                break;
            case 1:
                // Mode 1 prefills the input with the current name and hands the result to
                // ChoiceListener in its mode 11.
                menu.showTextInput("Kanaal naam", channel.name, new ChoiceListener(menu, channel, 11));
                break;
            case 2:
                MainActivity activity = this.menu.activity;
                // Stores null under the "ren" key for this channel id, then rebuilds the channel
                // list so the change shows.
                activity.organizer.storeValue("ren", this.channel.id, null);
                activity.refreshChannels();
                break;
            case 3:
                // Hiding here always sets true, unlike mode 6, which flips the current state. This
                // mode also pops one menu level before the rebuild.
                menu.activity.organizer.setHidden(this.channel.id, true);
                menu.activity.showMessage("Kanaal is verborgen");
                menu.popLevel();
                menu.activity.refreshChannels();
                break;
            case 4:
                this.menu.showSources(this.channel);
                break;
            case 5:
                this.menu.showSources(this.channel);
                break;
            case 6:
                ChannelOrganizer organizer = menu.activity.organizer;
                String channelId = this.channel.id;
                // Reads the hidden state and writes its opposite, so running this twice restores
                // the original state.
                organizer.setHidden(channelId, !organizer.isHidden(channelId));
                menu.activity.refreshChannels();
                break;
            case 7:
                // Clearing srcpref refreshes only the menu list, not the channel list.
                menu.activity.organizer.storeValue("srcpref", this.channel.id, null);
                menu.refreshList();
                break;
            case 8:
                List sources = menu.activity.channels;
                menu.activity.showMessage("Zoeken naar dezelfde zender…");
                // The search runs on a new thread. channels must really be an ArrayList, or the
                // cast throws.
                new Thread(new SearchRunnable(menu, this.channel, (ArrayList) sources, 0)).start();
                break;
            default:
                this.menu.showQualityMenu(this.channel);
                break;
        }
    }
}
