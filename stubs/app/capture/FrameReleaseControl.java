// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

import app.common.Clock;

/** Decides when video frames are released. */
public class FrameReleaseControl {
    /** Release time of a frame. */
    public static class ReleaseInfo {
        public long releaseTime;
    }

    public Clock clock;
    public int firstFrameState;
    public long lastReleaseRealtime;

    public void lowerState(int state) {
        firstFrameState = Math.min(firstFrameState, state);
    }

    /** The action for a frame: 0/1 render, 2-4 drop, 5 try later. */
    public int frameAction(long presentationTimeUs, long positionUs, long elapsedRealtimeUs, long outputStreamOffsetUs, boolean isLastFrame, ReleaseInfo releaseInfo) {
        return 5;
    }
}
