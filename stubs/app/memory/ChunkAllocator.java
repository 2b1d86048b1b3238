// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.memory;

/** Buffer memory allocator. */
public class ChunkAllocator {
    public ChunkAllocator() {
    }
}
