// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

import android.media.MediaFormat;

import app.core.StreamFormat;

/** Told about each video frame that is about to be rendered (the stand-in renders none). */
public interface FrameTimingListener {
    void onFrameRendered(long presentationTimeUs, long releaseTimeNs, StreamFormat format, MediaFormat mediaFormat);
}
