/*
 * Matches strings that start with the stored prefix; testing a null string throws
 * NullPointerException.
 */
package app.ui;

import java.util.function.Predicate;

public final class PrefixPredicate implements Predicate<String> {
    public final String prefix;

    public PrefixPredicate(String s) {
        this.prefix = s;
    }

    @Override
    public final boolean test(String s) {
        return s.startsWith(this.prefix);
    }
}
