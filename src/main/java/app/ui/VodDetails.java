package app.ui;

import java.util.ArrayList;

/**
 * Details of a film or series as loaded from the Xtream API.
 */
public final class VodDetails {
    /**
     * Text fields start as "", so unset values read as empty rather than null.
     */
    public String plot = "";
    public String cast = "";
    public String director = "";
    public String genre = "";
    public String year = "";
    public String rating = "";
    /** YouTube id. */
    public String trailer = "";
    public String backdrop = "";
    public String duration = "";
    public int seasonCount;
    public final ArrayList<Episode> episodes = new ArrayList<>();
}
