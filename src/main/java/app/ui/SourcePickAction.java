/*
 * Offers actions for one source of a channel, identified by the source and its zero-based index.
 * The default mode builds a menu whose entries depend on the playback state and the index. Mode 0,
 * one of those entries, stores the source as preferred and reports it by its one-based number.
 */
package app.ui;

import java.util.ArrayList;

import nl.taltaria.MainActivity;

/** Actions from a source's menu. */
public final class SourcePickAction implements Runnable {

    public final int mode;

    public final MenuController menu;

    public final Channel channel;

    public final String source;

    public final int index;

    public SourcePickAction(MenuController menu, Channel channel, String source, int index, int mode) {
        this.mode = mode;
        this.menu = menu;
        this.channel = channel;
        this.source = source;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MenuController controller = this.menu;
                MainActivity activity = controller.activity;
                activity.organizer.storeValue("srcpref", channel.id, this.source);
                // index is zero-based, so index 0 shows as "Bron 1".
                activity.showMessage("Bron " + (this.index + 1) + " is de voorkeur");
                controller.refreshList();
                break;
            }
            default: {
                MenuController controller = this.menu;
                // selections and tasks grow together, so the nth label pairs with the nth task.
                ArrayList selections = new ArrayList();
                ArrayList tasks = new ArrayList();
                selections.add(new String[]{"Als voorkeur instellen"});
                tasks.add(new SourcePickAction(controller, channel, source, this.index, 0));
                MainActivity activity = controller.activity;
                // This entry is offered only while this channel plays from a different source.
                if (activity.currentChannel == channel && !this.source.equals(activity.currentSource)) {
                    selections.add(new String[] {"Nu afspelen met deze bron"});
                    tasks.add(new SourceAction(controller, channel, source, 0));
                }
                // Index 0 can't be detached, and SourceAction mode 1 always drops the first
                // expanded entry as well.
                if (this.index > 0) {
                    selections.add(new String[]{"Loskoppelen", "Wordt weer een losse zender"});
                    tasks.add(new SourceAction(controller, channel, source, 1));
                }
                activity.showChoiceDialog("Bron " + (this.index + 1), selections, 0, new ValueListener(4, tasks));
                break;
            }
        }
    }
}
