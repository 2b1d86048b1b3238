package app.ui;

/**
 * One EPG programme. Table prog(epg, start, stop, title, descr); times in epoch ms.
 */
public final class Program {
    /**
     * Final: a programme's times and text are fixed once built; only placeholder can change later.
     */
    public final long start, stop;
    public final String title;
    /** May be null when descriptions are not kept. */
    public final String description;
    /** True for a "no information" gap filled in by the guide. */
    public boolean placeholder;

    public Program(long start, long stop, String title, String description) {
        this.start = start;
        this.stop = stop;
        this.title = title;
        this.description = description;
    }
}
