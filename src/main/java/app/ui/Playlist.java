package app.ui;

/**
 * One playlist or Xtream account. Table playlist(id, name, type, url, user, pass, epg, enabled, time, count).
 */
public final class Playlist {
    /** 0 = not stored yet. */
    public long id;
    public String name = "";
    /** "xtream" or "m3u". */
    public String type = "m3u";
    /** M3U address or Xtream server base. */
    public String url = "";
    public String username = "";
    public String password = "";
    public String epgUrl = "";
    public boolean enabled = true;
    /** Last refresh, epoch ms; 0 = never. */
    public long time;
    /** Live channels at the last refresh. */
    public int count;

    /**
     * Any type other than exactly "xtream" counts as M3U, including case variants.
     */
    public boolean isXtream() {
        return "xtream".equals(type);
    }

    /** The active account is the one with a VOD API, i.e. an Xtream account. */
    public boolean isActive() {
        return isXtream();
    }
}
