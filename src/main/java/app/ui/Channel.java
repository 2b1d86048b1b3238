package app.ui;

/**
 * One live channel. Table channel(id, num, name, grp, logo, url, epg, catchup, ctype, csrc, pl).
 */
public final class Channel {
    /** Column id: the SQLite row id, new on every replaceChannels; also the transient Xtream sort key. */
    public long rowId;
    /** Stable identity, equal to url: the key for prefs, blocking, sources and renames. */
    public String id = "";
    /**
     * Column num; ChannelNumberExtractor reads it for ordering by number.
     */
    public int number;
    /** Name as given by the playlist. */
    public String name = "";
    /** Name after renames. */
    public String displayName = "";
    public String group = "";
    public String logo = "";
    /**
     * Column url; the search ranking and the remembered PIN channel key on it.
     */
    public String url = "";
    public String epgId = "";
    public int catchupDays;
    public String catchupType = "";
    public String catchupSource = "";
    /**
     * Column pl.
     */
    public long playlistId;
}
