// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

import java.util.Map;
import java.util.TreeMap;

import app.collections.LongQueue;
import app.media.FrameSize;

/** Queue of frames waiting to be released. */
public class FrameScheduler {
    /** Values keyed by timestamp. */
    public static class TimedQueue {
        public final TreeMap<Long, Object> values = new TreeMap<>();

        /** Removes and returns the value with the greatest timestamp at or below {@code timestamp} (and older ones). */
        public Object pollFloor(long timestamp) {
            Map.Entry<Long, Object> floor = values.floorEntry(timestamp);
            if (floor == null) {
                return null;
            }
            values.headMap(timestamp, true).clear();
            return floor.getValue();
        }
    }

    public final ControllerCallback callback;
    public final FrameReleaseControl releaseControl;
    public final LongQueue timestamps = new LongQueue();
    public final TimedQueue streamOffsets = new TimedQueue();
    public final TimedQueue frameSizes = new TimedQueue();
    public final FrameReleaseControl.ReleaseInfo releaseInfo = new FrameReleaseControl.ReleaseInfo();
    public long streamOffset;
    public long lastTimestamp;
    public FrameSize currentSize = FrameSize.UNKNOWN;

    public FrameScheduler(ControllerCallback callback, FrameReleaseControl releaseControl) {
        this.callback = callback;
        this.releaseControl = releaseControl;
    }

    public void flush() {
        timestamps.size = 0;
        timestamps.head = 0;
        streamOffsets.values.clear();
        frameSizes.values.clear();
    }
}
