// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.loading;

import app.memory.ChunkAllocator;

/** Buffering policy: minimum/maximum buffer and playback start thresholds (ms). */
public class BufferPolicy {
    public final ChunkAllocator allocator;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;

    public BufferPolicy(ChunkAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
