/*
 * Runnable that carries one payload object and performs one of eleven unrelated tasks, picked by
 * kind 0 to 9 or any other value for the last. Some tasks decrement playback and codec flush
 * counters, release an analytics collector or remove a pending playlist item. Others download and
 * downsample an image, prune old statistics rows, process recordings or restore focus in the VOD
 * browser. Each payload is cast to the type its kind expects, so a mismatched pair fails with
 * ClassCastException.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import app.analytics.EventCollector;
import app.analytics.EventTime;
import app.analytics.ReleaseEvent;
import app.codec.CodecCallback;
import app.errors.CompletionListener;
import app.errors.PendingRemoval;
import app.errors.Playlist;
import app.player.ActivityRunnable;
import app.player.PlaybackMonitor;
import app.ui.ImageLoader;
import app.ui.VodItem;
import app.ui.PlaylistUtils;
import app.ui.TvDatabase;
import app.ui.VodBrowser;

import java.util.concurrent.ConcurrentHashMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import nl.taltaria.Recorder;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        switch (this.kind) {
            case 0:
                PlaybackController playbackController = (PlaybackController) this.payload;
                // Each kind-0 run releases one pending operation. The scheduler is flushed only
                // when the count reaches exactly 0: going from 2 to 1 does nothing, and going from
                // 1 to 0 flushes.
                int remaining = playbackController.state - 1;
                playbackController.state = remaining;
                if (remaining <= 0) {
                    // A negative count means more releases than acquisitions; the exception
                    // message holds that negative count.
                    if (remaining < 0) {
                        throw new IllegalStateException(String.valueOf(playbackController.state));
                    }
                    playbackController.sampleQueue.flush();
                    return;
                }
                return;
            case 1:
                EventCollector collector = (EventCollector) this.payload;
                EventTime eventTime = collector.currentEventTime();
                // The release event is sent before the listener set is released, so listeners
                // still receive it.
                collector.sendEvent(eventTime, 1028, new ReleaseEvent(eventTime));
                collector.listeners.release();
                return;
            case 2:
                PlaybackMonitor monitor = (PlaybackMonitor) this.payload;
                // Once at least 300000 has accumulated since the last reset, the host activity is
                // marked for refresh and the counter restarts at 0. Below that, the run does
                // nothing.
                if (monitor.elapsedSinceReset >= 300000) {
                    ((ActivityRunnable) monitor.host.target).needsRefresh = true;
                    monitor.elapsedSinceReset = 0L;
                    return;
                }
                return;
            case 3:
                PendingRemoval removal = (PendingRemoval) this.payload;
                // The done flag makes the playlist callback and the removal from the owner's
                // pending set happen at most once, however often this task runs.
                if (!removal.done) {
                    Playlist playlist = removal.playlist;
                    if (playlist != null) {
                        playlist.onRemoved(removal.item);
                    }
                    removal.owner.pending.remove(removal);
                    removal.done = true;
                    return;
                }
                return;
            case 4:
                ((CompletionListener) this.payload).onResult(null);
                return;
            case 5:
                ((ControllerCallback) this.payload).dispatch();
                return;
            case 6:
                CodecCallback callback = (CodecCallback) this.payload;
                // The lock serializes this counter update with other users of the callback. Once
                // the callback is shut down, the run changes nothing.
                synchronized (callback.lock) {
                    if (!callback.shutDown) {
                        long pendingFlushes = callback.pendingFlushCount - 1;
                        callback.pendingFlushCount = pendingFlushes;
                        if (pendingFlushes <= 0) {
                            // A negative count is reported through setError instead of being
                            // thrown. Exactly 0 performs the pending flush.
                            if (pendingFlushes < 0) {
                                callback.setError(new IllegalStateException());
                            } else {
                                callback.flushInternal();
                            }
                        }
                    }
                }
                return;
            case 7:
                String url = (String) this.payload;
                try {
                    InputStream openFollowingRedirects = PlaylistUtils.openFollowingRedirects(url);
                    Bitmap decoded;
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[16384];
                        while (true) {
                            int read = openFollowingRedirects.read(buffer);
                            // Reading stops at end of stream or once 4000000 bytes are buffered.
                            // The size check comes before the write, so the buffer can pass that
                            // limit by up to one 16384-byte read.
                            if (read <= 0 || byteArrayOutputStream.size() >= 4000000) {
                                break;
                            } else {
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                        }
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode only reads the image bounds into options, without
                        // allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        // Worked example for width 1200: 1200/2 = 600 and 1200/4 = 300 pass the
                        // loop test, but 1200/8 = 150 fails. inSampleSize therefore ends at 4,
                        // giving a width of about 300.
                        options.inSampleSize = 1;
                        // Downsample by powers of two while the image stays at least 256 pixels wide
                        while (options.outWidth / (options.inSampleSize * 2) >= 256) {
                            options.inSampleSize *= 2;
                        }
                        // The second decode produces the downsampled pixels.
                        options.inJustDecodeBounds = false;
                        decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    } catch (Throwable th2) {
                        // The stream is closed before the failure propagates, and a failure while
                        // closing is attached as suppressed rather than hiding the first one.
                        try {
                            openFollowingRedirects.close();
                        } catch (Throwable th3) {
                            th2.addSuppressed(th3);
                        }
                        throw th2;
                    }
                    openFollowingRedirects.close();
                    bitmap = decoded;
                } catch (Exception | OutOfMemoryError unused) {
                }
                // A result is posted to the main handler even after any Exception or
                // OutOfMemoryError, with a null bitmap in that case, so the requester for this url
                // still hears back.
                ImageLoader.mainHandler.post(new DispatchTask(bitmap, url, 13));
                return;
            case 8:
                ((TvDatabase) this.payload).getWritableDatabase().delete("stat", "ts<?", new String[]{String.valueOf(System.currentTimeMillis() - 2592000000L)});
                return;
            case 9:
                Recorder recorder = (Recorder) this.payload;
                ConcurrentHashMap concurrentHashMap = Recorder.recordingThreads;
                recorder.processRecordings();
                return;
            default:
                VodBrowser vodBrowser = (VodBrowser) this.payload;
                // Switches the activity to page index 2. It then shows the playing item's detail
                // view and focuses its first action, or restores the earlier focus when nothing is
                // playing.
                vodBrowser.activity.showPage(2);
                VodItem playingItem = vodBrowser.playingItem;
                if (playingItem != null) {
                    vodBrowser.showDetail(playingItem);
                    ViewGroup viewGroup = vodBrowser.actionLayout;
                    if (viewGroup.getChildCount() > 0) {
                        viewGroup.getChildAt(0).requestFocus();
                        return;
                    }
                    return;
                }
                vodBrowser.restoreFocus();
                return;
        }
    }
}
