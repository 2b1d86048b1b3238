/*
 * Finds channels that could serve as extra sources for a given channel and offers them in a choice
 * dialog. Mode 0 scans the channel list off the UI thread, then posts a new instance in mode 1
 * through runOnUiThread with the matches as its list. Mode 1 either reports that nothing was found
 * or shows each match with its group, playlist name and reason. It passes the same list to
 * MenuCallback, so list order and item order agree.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.taltaria.MainActivity;

/** Zoekt zenders met dezelfde EPG of naam (mode 0) en biedt ze aan als extra bron (mode 1). */
public final class SearchRunnable implements Runnable {

    public final int mode;

    public final MenuController menu;

    public final Channel channel;

    public final List channels;

    public SearchRunnable(MenuController menu, Channel channel, ArrayList channels, int mode) {
        this.mode = mode;
        this.menu = menu;
        this.channel = channel;
        this.channels = channels;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                ChannelOrganizer organizer = activity.organizer;
                Channel channel = this.channel;
                String normalizedName = ChannelOrganizer.normalizeChannelName(channel.name);
                ArrayList sources = organizer.expandSources(channel.id);
                ArrayList epgMatches = new ArrayList();
                ArrayList nameMatches = new ArrayList();
                for (Channel c : (List<Channel>) channels) {
                    // Skips channels already among this channel's expanded sources, channels the
                    // organizer reports as in a source, and channels with an entry in the "src"
                    // map.
                    if (sources.contains(c.id) || organizer.isInSource(c.id) || organizer.mapFor("src").containsKey(c.id)) continue;
                    // An EPG match needs a non-empty, equal epgId, and continue keeps that channel
                    // from also counting as a name match.
                    if (!channel.epgId.isEmpty() && channel.epgId.equals(c.epgId)) { epgMatches.add(c); continue; }
                    if (!normalizedName.isEmpty()) {
                        // alleen letters en cijfers, in kleine letters
                        String name = c.name;
                        StringBuilder builder = new StringBuilder(name.length());
                        for (int i = 0; i < name.length(); i++) {
                            char ch = name.charAt(i);
                            if (Character.isLetterOrDigit(ch)) builder.append(Character.toLowerCase(ch));
                        }
                        // Both tests must pass, so the normalized names have to be equal; the
                        // substring test alone would also accept longer names.
                        if (builder.toString().contains(normalizedName) && normalizedName.equals(ChannelOrganizer.normalizeChannelName(c.name))) nameMatches.add(c);
                    }
                }
                // EPG matches come first in the result and name matches after them, each group in
                // channel list order.
                epgMatches.addAll(nameMatches);
                activity.runOnUiThread(new SearchRunnable(controller, this.channel, epgMatches, 1));
                break;
            default:
                List list = this.channels;
                if (list.isEmpty()) menu.activity.showMessage("Geen zender met dezelfde naam of EPG gevonden");
                else {
                    ArrayList items = new ArrayList();
                    Iterator iterator = list.iterator();
                    while(true) {
                        Channel c;
                        if (!iterator.hasNext()) {
                            menu.activity.showChoiceDialog("Bron toevoegen aan " + this.channel.name, items, 0, new MenuCallback(menu, (ArrayList) list, this.channel, 2));
                            break;
                        }
                        // The source name is taken from the last playlist whose id equals the
                        // channel's playlistId, or is empty if none does. The playlist list is
                        // fetched again for every match.
                        c = (Channel) iterator.next(); String srcName = ""; for (Playlist p : menu.activity.database.getPlaylists()) if (p.id == c.playlistId) srcName = p.name;
                        // The reason is recomputed from epgId, and it agrees with mode 0 because
                        // the EPG test runs first there.
                        items.add(new String[]{c.displayName, c.group+"  ·  "+srcName+(!this.channel.epgId.isEmpty()&&this.channel.epgId.equals(c.epgId)?"  ·  zelfde EPG":"  ·  zelfde naam")});
                    }
                }
                break;
        }
    }
}
