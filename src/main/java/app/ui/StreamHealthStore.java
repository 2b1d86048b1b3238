package app.ui;

import android.database.Cursor;

import app.capture.DispatchTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import nl.taltaria.GuideView;

/**
 * Stream statistics store: every playback attempt is one row of table stat (written by
 * DispatchTask kind 15), and healthFor() sums the rows of one stream of the last 7 days.
 */
public final class StreamHealthStore {
    public final TvDatabase database;
    public final Executor executor;

    public StreamHealthStore(TvDatabase database, Executor executor) {
        this.database = database;
        this.executor = executor;
    }

    /** Stores the measurements of one playback attempt off the UI thread. */
    public final void record(StreamStats stats) {
        executor.execute(new DispatchTask(this, stats, 15));
    }

    /**
     * Attempts, attempts without error, play time without stalls (activeMs), stall time (idleMs)
     * and the number of stalls of the last 7 days;
     * probe holds the latest attempt.
     */
    public final StreamHealth healthFor(String url) {
        StreamHealth health = new StreamHealth();
        // 7 * 24 * 3,600,000 ms is 604,800,000 ms, which is 7 days.
        long since = System.currentTimeMillis() - 7L * 24 * 3600_000L;
        // ORDER BY ts leaves probe holding the newest attempt. Try-with-resources closes the
        // cursor.
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT ts,start_ms,play_ms,stalls,stall_ms,drops,err,height FROM stat WHERE url=? AND ts>=? ORDER BY ts",
                new String[]{url, String.valueOf(since)})) {
            while (c.moveToNext()) {
                StreamStats s = new StreamStats(url);
                s.startMs = c.getLong(1);
                s.playMs = c.getLong(2);
                s.stalls = c.getInt(3);
                s.stallMs = c.getLong(4);
                s.drops = c.getInt(5);
                // A NULL err reads as "" and counts as an attempt without error.
                s.lastError = c.isNull(6) ? "" : c.getString(6);
                s.height = c.getInt(7);
                health.sampleCount++;
                if (s.lastError.isEmpty()) health.goodCount++;
                else health.failures++;
                health.totalMs += s.playMs;
                // The clamp stops a row with more stall than play time from subtracting: playMs
                // 5000 and stallMs 8000 add 0.
                health.activeMs += Math.max(0, s.playMs - s.stallMs);
                health.idleMs += s.stallMs;
                health.stalls += s.stalls;
                health.probe = s;
            }
        }
        // With no rows, the health is returned exactly as constructed.
        return health;
    }

    /** Rows {label, value} for the "Streamkwaliteit" menu of one source. */
    public static ArrayList<String[]> statRows(StreamHealth health) {
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Kwaliteit", health.summary()});
        rows.add(new String[]{"Afspeelpogingen", health.sampleCount + (health.failures > 0 ? ", waarvan " + health.failures + " mislukt" : "")});
        // For example, a totalMs of 5,400,000 shows as "1 u 30 min".
        rows.add(new String[]{"Kijktijd", (health.totalMs / 3_600_000L) + " u " + (health.totalMs / 60_000L % 60) + " min"});
        // The per-hour rate is added only when there is stall-free play time.
        rows.add(new String[]{"Haperingen", health.stalls + (health.activeMs > 0
                ? String.format(GuideView.dutchLocale, " (%.1f per uur)", health.stallsPerHour()) : "")});
        StreamStats last = health.probe;
        if (last != null) {
            // For example, a startMs of 2340 shows as 2.3 s, using the decimal sign of
            // GuideView.dutchLocale.
            rows.add(new String[]{"Laatste starttijd", String.format(GuideView.dutchLocale, "%.1f s", last.startMs / 1000f)});
            if (last.height > 0) rows.add(new String[]{"Laatste resolutie", last.height + "p"});
            if (!last.lastError.isEmpty()) rows.add(new String[]{"Laatste fout", last.lastError});
        }
        return rows;
    }
}
