// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.codec;

/** Asynchronous codec callback. */
public class CodecCallback {
    public final Object lock = new Object();
    public boolean shutDown;
    public long pendingFlushCount;
    public IllegalStateException error;
    public int flushes;

    public void setError(IllegalStateException error) {
        this.error = error;
    }

    public void flushInternal() {
        flushes++;
    }
}
