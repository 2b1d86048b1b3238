package app.ui;

import java.util.function.Function;

/**
 * Gives the key under which an item's manual order is stored in "ord:&lt;scope&gt;": kinds 16
 * (favourites) and 17 (channels of a group) the channel id, kind 18 the group name itself.
 */
public final class KeyNamer implements Function<Object, Object> {
    public final int kind;

    public KeyNamer(int kind) {
        this.kind = kind;
    }

    public String keyOf(Object o) {
        switch (kind) {
            case 16:
            case 17:
                return ((Channel) o).id;
            default:
                // Any kind other than 16 or 17 expects a String and returns it unchanged; a
                // Channel here throws ClassCastException.
                return (String) o;
        }
    }

    @Override
    public Object apply(Object o) {
        return keyOf(o);
    }
}
