// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package y;

import java.util.ArrayList;
import java.util.HashSet;

import e.c0_2;

/** Builder of track-selection parameters, starting from a copy of the given ones. */
public class i_2 {
    public final HashSet<Integer> disabledTypes;
    public final ArrayList<c0_2> overrides;

    public i_2(j_2 parameters) {
        disabledTypes = new HashSet<>(parameters.disabledTypes);
        overrides = new ArrayList<>(parameters.overrides);
    }

    /** Clears the overrides of a track type (the stand-in knows no track types, so it clears them all). */
    public i_2 a(int trackType) {
        overrides.clear();
        return this;
    }

    /** Disables or enables a track type. */
    public i_2 m(int trackType, boolean disabled) {
        if (disabled) {
            disabledTypes.add(trackType);
        } else {
            disabledTypes.remove(trackType);
        }
        return this;
    }

    /** Adds an override (replacing one for the same group). */
    public i_2 i(c0_2 override) {
        overrides.removeIf(o -> o.group == override.group);
        overrides.add(override);
        return this;
    }
}
