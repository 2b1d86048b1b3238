package app.ui;

/** Saves a reordered group or favourites list and reloads the channels. */
public final class ListSaver implements java.util.function.Consumer {
        public ListSaver(MenuController _owner, int _type) { kind = _type; owner = _owner; }
        public final int kind; public final MenuController owner;
        @Override public void accept(Object o) {
            switch (kind) {
                case 0: {
                    // kind 0 saves the order of groups under "@groups"; any other kind saves
                    // favourites under "@fav".
                    final MenuController _mc0 = owner; final java.util.List _orderedGroups = (java.util.List) o;
                    _mc0.activity.organizer.saveOrder("@groups", _orderedGroups);
                    // Channels are reloaded after saving so the new order takes effect.
                    _mc0.activity.refreshChannels();
                    return;
                }
                default: {
                    final MenuController _mc = owner; final java.util.List _orderedItems = (java.util.List) o;
                    _mc.activity.organizer.saveOrder("@fav", _orderedItems);
                    _mc.activity.refreshChannels();
                    return;
                }
            }
        }
    }
