// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.collect;

import java.util.ArrayList;
import java.util.Collection;

/** Immutable list. */
public class FrozenList extends ArrayList<Object> {
    public FrozenList(Collection<?> items) {
        super(items);
    }

    public static FrozenListBuilder builder() {
        return new FrozenListBuilder();
    }
}
