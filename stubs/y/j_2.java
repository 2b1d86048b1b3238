// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package y;

import java.util.ArrayList;
import java.util.HashSet;

import e.c0_2;

/** Track-selection parameters: disabled track types and track overrides. */
public class j_2 {
    public final HashSet<Integer> disabledTypes;
    public final ArrayList<c0_2> overrides;

    public j_2() {
        disabledTypes = new HashSet<>();
        overrides = new ArrayList<>();
    }

    public j_2(i_2 builder) {
        disabledTypes = new HashSet<>(builder.disabledTypes);
        overrides = new ArrayList<>(builder.overrides);
    }
}
