// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package l;

import e.k0;

/** Listener event carrying a value. */
public class B_2 {
    public final k0 value;

    public B_2(k0 value) {
        this.value = value;
    }
}
