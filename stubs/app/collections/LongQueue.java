// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.collections;

/** Queue of longs kept in a ring ({@code values}, {@code head}, {@code size}). */
public class LongQueue {
    public long[] values = new long[16];
    public int head;
    public int size;

    /** Removes and returns the first value. */
    public long remove() {
        long value = values[head];
        head = (head + 1) % values.length;
        size--;
        return value;
    }
}
