/*
 * Parses the string stored under a key; a missing key or a non-numeric value throws
 * NumberFormatException.
 */
package app.ui;

public final class MapIntParser implements java.util.function.ToIntFunction {
    public final java.util.Map map;
    public MapIntParser(java.util.Map map) { this.map = map; }
    @Override public int applyAsInt(Object key) { return Integer.parseInt((String) map.get((String) key)); }
}
