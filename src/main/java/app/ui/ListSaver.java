/*
 * Kind 0 stores the given order under "@groups" and any other kind under "@fav". Both then reload
 * the channels so the new order is shown.
 */
package app.ui;

/** Saves a reordered group or favourites list and reloads the channels. */
public final class ListSaver implements java.util.function.Consumer {
        public ListSaver(MenuController owner, int kind) { this.kind = kind; this.owner = owner; }
        public final int kind; public final MenuController owner;
        @Override public void accept(Object o) {
            switch (kind) {
                case 0: {
                    final java.util.List orderedGroups = (java.util.List) o;
                    // The order is saved before the reload, so the refresh runs only after the new
                    // order has been stored.
                    owner.activity.organizer.saveOrder("@groups", orderedGroups);
                    owner.activity.refreshChannels();
                    return;
                }
                default: {
                    final java.util.List orderedItems = (java.util.List) o;
                    owner.activity.organizer.saveOrder("@fav", orderedItems);
                    owner.activity.refreshChannels();
                    return;
                }
            }
        }
    }
