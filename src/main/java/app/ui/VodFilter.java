/*
 * Accepts only channels whose URL contains "/movie/" or "/series/", and a non-Channel item fails
 * the cast.
 */
package app.ui;

import java.util.function.Predicate;

public final class VodFilter implements Predicate {
    @Override
    public final boolean test(Object item) {
        Channel channel = (Channel) item;
        return channel.url.contains("/movie/") || channel.url.contains("/series/");
    }
}
