package app.ui;

import java.util.ArrayList;

/**
 * Aggregated statistics for a single stream connection.
 */
public final class StreamStats {

    public long bytesRead;
    public long bytesWritten;
    public int retryCount;
    public int reconnectCount;
    public int errorCount;
    public long downloadMs;
    public long lastActiveMs;
    public final long createdAt;
    public long lastPlayedAt;
    public String lastError;
    public final ArrayList events;
    public final String name;
    /** One row of table stat: time to the first frame, play time, re-buffering after the start, dropped frames, video height. */
    public long startMs, playMs, stallMs;
    public int stalls, drops, height;

    public StreamStats(String name) {
        this.createdAt    = System.currentTimeMillis();
        // -1 marks a stream never played.
        this.lastPlayedAt = -1;
        this.lastError    = "";
        this.events       = new ArrayList();
        this.name         = name;
    }
}
