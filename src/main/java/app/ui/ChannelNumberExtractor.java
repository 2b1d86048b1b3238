/*
 * Gives a Channel's number as an int key; other argument types fail the cast.
 */
package app.ui;

public final class ChannelNumberExtractor implements java.util.function.ToIntFunction {
    @Override public int applyAsInt(Object c) { return ((Channel) c).number; }
}
