/*
 * By kind, returns a fresh empty LinkedHashMap (kinds 0 and 1), ArrayList (3), TimeSlot (4) or
 * int[2] (any other), ignoring the argument. For kind 2 it returns the channel's name in lower
 * case.
 */
package app.ui;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.function.Function;

/** Kleine functies, gekozen via {@code kind}. */
public final class SwitchFunction implements Function {
    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                return new LinkedHashMap<>();
            case 1:
                return new LinkedHashMap<>();
            case 2:
                // Locale.ROOT keeps the result the same under every device locale, for example no
                // dotless i under Turkish. obj must be a Channel.
                return ((Channel) obj).name.toLowerCase(Locale.ROOT);
            case 3:
                return new ArrayList<>();
            case 4:
                return new TimeSlot();
            default:
                return new int[2];
        }
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
