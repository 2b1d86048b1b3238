// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.callbacks;

import java.util.function.Consumer;

import com.google.common.collect.ImmutableList;

/** Consumer chosen by kind; kind 3 adds each value to a {@link ImmutableList.Builder}. */
public class ValueListener implements Consumer {
    public final int kind;
    public final Object target;

    public ValueListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        ((ImmutableList.Builder) target).add(value);
    }
}
