/*
 * Returns values[1] for every mode, so mode has no effect on the result. values must hold at least
 * two entries, or get throws.
 */
package app.ui;

import java.util.function.Supplier;

/** Levert het tweede element van een String-array. */
public final class StringSupplier implements Supplier {

    public final int mode;
    public final String[] values;

    public StringSupplier(String[] value, int mode) {
        this.mode = mode;
        this.values = value;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0: return values[1];
            case 1: return values[1];
            default: return values[1];
        }
    }
}
