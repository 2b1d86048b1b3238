/*
 * Adds two boxed Integers. A null argument throws NullPointerException, any other type throws
 * ClassCastException, and sums past Integer.MAX_VALUE wrap.
 */
package app.ui;


import java.util.function.BiFunction;
import java.util.function.Function;

/** Telt twee Integer-argumenten op. */
public final class IntSumFunction implements BiFunction {

    @Override
    public final Object apply(Object a, Object b) { return (Integer) a + (Integer) b; }

    @Override
    public BiFunction andThen(Function function) { return BiFunction.super.andThen(function); }
}
