package app.ui;

/**
 * Mutable holder for one programme entry. The fields are public and are not checked.
 */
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
}
