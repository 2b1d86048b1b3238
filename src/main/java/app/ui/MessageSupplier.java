/*
 * Returns menu text by kind: kind 0 builds a prompt to open films or series first, and any other
 * kind returns the stored string unchanged.
 */
package app.ui;

import java.util.function.Supplier;

/** Geeft een samengestelde tekst of de opgegeven tekst terug. */
public final class MessageSupplier implements Supplier {
    public final String value;
    public final int kind;
    public MessageSupplier(int i, String str) {
        this.kind = i;
        this.value = str;
    }
    @Override
    public final Object get() {
        CharSequence charSequence;
        switch (this.kind) {
            case 0:
                // Any value other than "m" selects "Series", and a null value throws here.
                if (this.value.equals("m")) {
                    charSequence = "Films";
                } else {
                    charSequence = "Series";
                }
                return "Open eerst " + charSequence + " om ze te laden";
            default:
                return this.value;
        }
    }
}
