// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.collect;

import java.util.ArrayList;

/** Builder of a {@link FrozenList}. */
public class FrozenListBuilder {
    public final ArrayList<Object> items = new ArrayList<>();

    public FrozenListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public FrozenList build() {
        return new FrozenList(items);
    }
}
