/*
 * Pulls queued video frame timestamps through a release-control policy and reports each outcome to
 * registered sink listeners. The constructor wires a FrameScheduler to the shared
 * FrameReleaseControl and clock. renderNext judges the oldest queued timestamp: a frame to render
 * is dequeued and announces size changes, the first render and frame metadata; a frame to drop is
 * dequeued and announces a drop; action 5 leaves it queued. Work happens only while state is 0,
 * and TaskRunnable kind 0 decrements state and flushes the scheduler when it reaches 0.
 */
package app.capture;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import app.collections.LongQueue;
import app.common.Clock;
import app.common.CommonUtil;
import app.common.Diagnostics;
import app.common.HandlerWrapper;
import app.media.FrameSize;
import app.media.MimeTypeUtil;
import app.media.TrackFormat;
import app.media.TrackFormatBuilder;

import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlaybackController {
    /**
     * Shared executor that swallows tasks, so a listener bound to it receives no events.
     */
    public static final NoOpExecutor noOpExecutor = new NoOpExecutor();
    public TrackFormat format;
    public FrameMetadataListener frameMetadataListener;
    public HandlerWrapper handler;
    public Pair outputSurface;
    /**
     * Count of pending operations. renderNext does nothing unless it is 0, and TaskRunnable kind 0
     * throws if a decrement takes it below 0.
     */
    public int state;
    public final ListenerBinding defaultListener;
    public final Clock clock;
    public final FrameReleaseControl renderState;
    public final FrameScheduler sampleQueue;
    public final GraphStarter graphStarter;
    public final CopyOnWriteArraySet listeners;
    public int mode;

    public PlaybackController(ControllerParts parts) {
        Context context = (Context) parts.context;
        defaultListener = new ListenerBinding(this, context);
        clock = (Clock) parts.clock;
        renderState = (FrameReleaseControl) parts.renderState;
        // Gives the release control the same clock the controller uses.
        renderState.clock = clock;
        sampleQueue = new FrameScheduler(new ControllerCallback(this), renderState);
        GraphStarter starter = (GraphStarter) parts.graphStarter;
        Diagnostics.checkNotNull(starter);
        graphStarter = starter;
        listeners = new CopyOnWriteArraySet<>();
        mode = 0;
        // The default binding is registered first. CopyOnWriteArraySet iterates over a snapshot,
        // so listeners can be added or removed while renderNext is notifying them.
        listeners.add(defaultListener);
    }

    public final void renderNext(long positionUs, long elapsedRealtimeUs) {
        if (state == 0) {
            LongQueue timestamps = sampleQueue.timestamps;
            int count = timestamps.size;
            if (count != 0) {
                if (count == 0) {
                    throw new NoSuchElementException();
                }
                long timestamp = timestamps.values[timestamps.head];
                Long offset = (Long) sampleQueue.streamOffsets.pollFloor(timestamp);
                FrameReleaseControl releaseControl = sampleQueue.releaseControl;
                // A non-null offset that differs from the current one switches the stream offset
                // and lowers the release state to 2 before this frame is judged.
                if (offset != null && offset.longValue() != sampleQueue.streamOffset) {
                    sampleQueue.streamOffset = offset;
                    releaseControl.lowerState(2);
                }
                long streamOffset = sampleQueue.streamOffset;
                // frameAction decides the frame's fate: 0 and 1 render, 2 to 4 drop, 5 waits, and
                // anything else is rejected below. For action 1, the release time is read from
                // releaseInfo afterwards.
                int action = sampleQueue.releaseControl.frameAction(timestamp, positionUs, elapsedRealtimeUs, streamOffset, false, sampleQueue.releaseInfo);
                int notRenderedBefore = 1;
                ControllerCallback callback = sampleQueue.callback;
                if (action == 0 || action == 1) {
                    sampleQueue.lastTimestamp = timestamp;
                    // Action 0 means release now, so the release time comes from System.nanoTime.
                    // Action 1 uses the time stored in releaseInfo.
                    int immediate = action == 0 ? 1 : 0;
                    long presentationTime = timestamps.remove();
                    FrameSize frameSize = (FrameSize) sampleQueue.frameSizes.pollFloor(presentationTime);
                    // Report a new output format only when the frame size actually changed
                    if (frameSize != null && !frameSize.equals(FrameSize.UNKNOWN) && !frameSize.equals(sampleQueue.currentSize)) {
                        sampleQueue.currentSize = frameSize;
                        callback.getClass();
                        // The new format carries only width, height and the raw video MIME type.
                        // It becomes the controller's current format for later metadata callbacks.
                        TrackFormatBuilder builder = new TrackFormatBuilder();
                        builder.width = frameSize.width;
                        builder.height = frameSize.height;
                        builder.mimeType = MimeTypeUtil.normalize("video/raw");
                        TrackFormat newFormat = new TrackFormat(builder);
                        PlaybackController owner = (PlaybackController) callback.owner;
                        owner.format = newFormat;
                        for (ListenerBinding binding : (CopyOnWriteArraySet<ListenerBinding>) owner.listeners) {
                            VideoSinkListener listener = binding.listener;
                            binding.executor.execute(new ListenerNotifier(binding, listener, frameSize));
                        }
                    }
                    long releaseTime = System.nanoTime();
                    if (immediate == 0) {
                        releaseTime = sampleQueue.releaseInfo.releaseTime;
                    }
                    // firstFrame is 1 only when firstFrameState was not already 3. Setting it to 3
                    // right after keeps later frames from announcing a first render again.
                    int firstFrame = releaseControl.firstFrameState == 3 ? 0 : notRenderedBefore;
                    releaseControl.firstFrameState = 3;
                    releaseControl.clock.getClass();
                    // The release moment is recorded from the system elapsed-realtime clock,
                    // converted to microseconds, not from the injected clock.
                    releaseControl.lastReleaseRealtime = CommonUtil.msToUs(SystemClock.elapsedRealtime());
                    PlaybackController owner = (PlaybackController) callback.owner;
                    // The first-frame event goes out only when an output surface is set.
                    if (firstFrame != 0 && owner.outputSurface != null) {
                        for (ListenerBinding binding : (CopyOnWriteArraySet<ListenerBinding>) owner.listeners) {
                            VideoSinkListener listener = binding.listener;
                            binding.executor.execute(new ListenerNotifier(binding, listener, 2));
                        }
                    }
                    if (owner.frameMetadataListener != null) {
                        TrackFormat currentFormat = owner.format;
                        // Without a known format, the metadata listener gets an empty TrackFormat
                        // rather than null.
                        if (currentFormat == null) {
                            TrackFormatBuilder emptyBuilder = new TrackFormatBuilder();
                            currentFormat = new TrackFormat(emptyBuilder);
                        }
                        FrameMetadataListener metadataListener = owner.frameMetadataListener;
                        owner.clock.getClass();
                        metadataListener.onFrameAboutToBeRendered(presentationTime, releaseTime, currentFormat, null);
                    }
                    return;
                }
                // A dropped or skipped frame is removed from the queue, and every listener is sent
                // kind 1, which calls onFrameDropped.
                if (action == 2 || action == 3 || action == 4) {
                    sampleQueue.lastTimestamp = timestamp;
                    timestamps.remove();
                    for (ListenerBinding binding : (CopyOnWriteArraySet<ListenerBinding>) ((PlaybackController) callback.owner).listeners) {
                        VideoSinkListener listener = binding.listener;
                        binding.executor.execute(new ListenerNotifier(binding, listener, 1));
                    }
                    return;
                }
                // Action 5 returns with the frame still queued, so the next call judges it again.
                if (action != 5) {
                    throw new IllegalStateException(String.valueOf(action));
                }
            }
        }
    }
}
