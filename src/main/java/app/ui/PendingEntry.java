/*
 * Mutable holder of one entry's channel, texts, times and playback callbacks. Every field is
 * public and stays null or 0 until a caller sets it.
 */
package app.ui;

public final class PendingEntry {
    public String channelName;
    public String title;
    public String sourceName;
    public String startText;
    public String endText;
    public String description;
    public Channel channel;
    public long reminderTime;
    public long startTime;
    public long endTime;
    public Runnable fireAction;
    public String subtitle;
    public String url;
    /** Resume key, vodpos.key. */
    public String key;
    /** "m", "s" or "r". */
    public String type;
    public String parentId;
    /** Run when playback ends. */
    public Runnable onDone;
}
