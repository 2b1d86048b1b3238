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
                MenuController controller2 = this.menu;
                controller2.showTextInput("Kanaal naam", channel.name, new ChoiceListener(controller2, channel, 11));
                break;
            case 2:
                MainActivity activity = this.menu.activity;
                // Storing null under "ren" clears the custom name.
                activity.organizer.storeValue("ren", this.channel.id, null);
                activity.refreshChannels();
                break;
            case 3:
                MenuController controller3 = this.menu;
                MainActivity activity2 = controller3.activity;
                activity2.organizer.setHidden(this.channel.id, true);
                activity2.showMessage("Kanaal is verborgen");
                // The menu steps back before the list refreshes, because the hidden channel leaves
                // the list.
                controller3.popLevel();
                activity2.refreshChannels();
                break;
            case 4:
                this.menu.showSources(this.channel);
                break;
            case 5:
                this.menu.showSources(this.channel);
                break;
            case 6:
                MainActivity activity3 = this.menu.activity;
                ChannelOrganizer organizer = activity3.organizer;
                String channelId = this.channel.id;
                // Mode 6 toggles the hidden state instead of setting it.
                organizer.setHidden(channelId, !organizer.isHidden(channelId));
                activity3.refreshChannels();
                break;
            case 7:
                MenuController controller4 = this.menu;
                // Storing null clears the preferred source.
                controller4.activity.organizer.storeValue("srcpref", this.channel.id, null);
                controller4.refreshList();
                break;
            case 8:
                MenuController controller5 = this.menu;
                MainActivity activity4 = controller5.activity;
                List sources = activity4.channels;
                activity4.showMessage("Zoeken naar dezelfde zender…");
                // The search runs on a new thread. channels must really be an ArrayList, or the
                // cast throws.
                new Thread(new SearchRunnable(controller5, this.channel, (ArrayList) sources, 0)).start();
                break;
            default:
                this.menu.showQualityMenu(this.channel);
                break;
        }
    }
}
