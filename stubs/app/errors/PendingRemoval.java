// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.errors;

import java.util.HashSet;
import java.util.Set;

/** An item waiting to be removed from its owner. */
public class PendingRemoval {
    /** Owner of pending removals. */
    public static class Owner {
        public final Set pending = new HashSet();
    }

    public boolean done;
    public Playlist playlist;
    public Object item;
    public Owner owner;
}
