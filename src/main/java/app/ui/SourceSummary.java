/*
 * Supplies a source-count summary: exactly 1 gets the singular text, and any other count, 0
 * included, gets the plural text with the number.
 */
package app.ui;

import java.util.function.Supplier;

public final class SourceSummary implements Supplier {
    public final int sourceCount;

    public SourceSummary(int i) {
        this.sourceCount = i;
    }

    public final Object get() {
        int i = this.sourceCount;
        if (i == 1) {
            return "1 bron  \u00b7  alternatieve streams samenvoegen";
        }
        return i + " bronnen  \u00b7  automatisch de beste, met terugval";
    }
}
