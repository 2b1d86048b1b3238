/*
 * Mutable holder for three integers, set together by the three-argument constructor or left at
 * zero.
 */
package app.capture;

public final class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple(int x, int y, int z) {
        this.first = x;
        this.second = y;
        this.third = z;
    }

    public IntTriple() {}
}
