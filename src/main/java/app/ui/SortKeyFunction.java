package app.ui;

/** Sort key: the stored position of an item, or last when it has none. */
public final class SortKeyFunction implements java.util.function.ToIntFunction {
    /**
     * frozen maps each item's key to its stored position as a String.
     */
    public SortKeyFunction(java.util.Map frozen, KeyNamer keyNamer) { this.frozen = frozen; this.keyNamer = keyNamer; }
    public final java.util.Map frozen; public final KeyNamer keyNamer;
    @Override
    public int applyAsInt(Object o) {
        String key = keyNamer.keyOf(o);
        String orderStr = (String) frozen.get(key);
        // Items without a stored position get Integer.MAX_VALUE and sort after all others.
        return orderStr == null ? Integer.MAX_VALUE : Integer.parseInt(orderStr);
    }
}
