package app.ui;

/**
 * One film or series. Table vod(type, sid, name, cat, icon, rating, ext, url, ord).
 */
public final class VodItem {
    /** "m" film, "s" series. */
    public String type = "";
    /**
     * Search treats only type "m" as a film; every other value goes to series.
     */
    public String streamId = "";
    public String name = "";
    public String category = "";
    public String icon = "";
    public String rating = "";
    /** "" = mp4. */
    public String ext = "";
    /** Direct URL for M3U films, "" for Xtream. */
    public String url = "";
}
