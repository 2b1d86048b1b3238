/*
 * Runs one bulk visibility change over a list handed in by a MenuController, then refreshes the
 * channel list once. The kind chosen at construction sets both the element type of the list and
 * the operation. Kinds 0 and 1 treat elements as group names and prefix them with "g:", while
 * kinds 2 and 3 treat them as Channel objects keyed by their url. Even kinds store null under
 * "hide" for each key, and odd kinds mark each key hidden through the organizer.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.taltaria.MainActivity;

/** Toont of verbergt in één keer een lijst groepen (0, 1) of kanalen (2, 3). */
public final class BulkChannelAction implements Runnable {

    public final MenuController owner;
    public final List channels;
    /**
     * Any value other than 0, 1 or 2 falls through to the default branch, which hides channels.
     */
    public final int kind;

    public BulkChannelAction(MenuController owner, ArrayList list, int i) {
        this.kind = i;
        this.owner = owner;
        this.channels = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.owner.activity;
                Iterator it = this.channels.iterator();
                while (it.hasNext()) {
                    // Elements must be Strings in kinds 0 and 1; a list of Channel objects would
                    // throw ClassCastException on this cast.
                    String str = (String) it.next();
                    activity.organizer.storeValue("hide", "g:" + str, null);
                }
                // Called once after the whole loop, so the channel list is rebuilt a single time
                // rather than once per item.
                activity.refreshChannels();
                return;
            }
            case 1: {
                MainActivity activity = this.owner.activity;
                Iterator it = this.channels.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    activity.organizer.setHidden("g:" + str, true);
                }
                activity.refreshChannels();
                return;
            }
            case 2: {
                MainActivity activity = this.owner.activity;
                Iterator it = this.channels.iterator();
                while (it.hasNext()) {
                    Channel channel = (Channel) it.next();
                    activity.organizer.storeValue("hide", channel.url, null);
                }
                activity.refreshChannels();
                return;
            }
            default: {
                MainActivity activity = this.owner.activity;
                Iterator it = this.channels.iterator();
                while (it.hasNext()) {
                    Channel channel = (Channel) it.next();
                    activity.organizer.setHidden(channel.url, true);
                }
                activity.refreshChannels();
                return;
            }
        }
    }
}
