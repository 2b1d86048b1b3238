// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package n0;

import java.util.AbstractList;

/** Immutable list. */
public class a0_2 extends AbstractList<Object> {
    /** The empty list. */
    public static final a0_2 n = new a0_2(new Object[0]);

    private final Object[] items;

    public a0_2(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
