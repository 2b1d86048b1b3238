package app.ui;

/**
 * One episode of a series.
 */
public final class Episode {
    public String id = "";
    /**
     * number and season stay 0 until set.
     */
    public int number;
    public int season;
    public String title = "";
    public String extension = "";
    public String image = "";
}
