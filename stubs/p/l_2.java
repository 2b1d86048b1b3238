// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package p;

import java.util.HashMap;
import java.util.Map;

/** HLS playlist tracker; {@code k.m} maps a playlist URI to its bundle. */
public class l_2 {
    public static class Bundles {
        public final Map m = new HashMap();
    }

    public final Bundles k = new Bundles();
}
