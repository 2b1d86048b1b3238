// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.capture;

import android.media.MediaFormat;

import app.media.TrackFormat;

/** Told about each video frame that is about to be rendered. */
public interface FrameMetadataListener {
    void onFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, TrackFormat format, MediaFormat mediaFormat);
}
