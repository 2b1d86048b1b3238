package app.ui;

/**
 * One recording. Table rec(id, url, channel, title, start, stop, file, state, size).
 */
public final class Recording {
    /**
     * Column id; the recordings tabs filter rows by state, 1 for running and 0 for planned.
     */
    public long id;
    public String url = "";
    /** Channel name. */
    public String channel = "";
    public String title = "";
    /** Epoch ms. */
    public long start, stop;
    /** "" = not started. */
    public String filePath = "";
    /** 0 planned, 1 recording, 2 done, 3 failed. */
    public int state;
    /** Bytes written. */
    public long size;
}
