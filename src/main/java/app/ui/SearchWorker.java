/*
 * Background search job that collects movies, series, matching channels and programs for one query
 * into a ChannelResult, then posts it to the UI thread through ResultsUpdater with the request id
 * and query it was created with. VOD items come from searchVod, and channels from the supplied
 * list, filtered by normalized name and the organizer's visibility. Programs come from a SQL query
 * on the prog table and are matched in memory to visible channels by EPG id. Each category has a
 * fixed cap.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import data.ChannelResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class SearchWorker implements Runnable {

    public final SearchController owner;
    public final String query;
    public final List channels;
    public final String normalizedQuery;
    public final boolean sortByTime;
    /**
     * When set, programs that already ended are kept even outside GuideView.isWithinCatchupWindow.
     */
    public final boolean showAll;
    public final int requestId;


    public SearchWorker(SearchController searchController, String query, ArrayList channels, String normalizedQuery, boolean sortByTime, boolean showAll, int requestId) {


        owner = searchController; this.query = query; this.channels = channels; this.normalizedQuery = normalizedQuery; this.sortByTime = sortByTime; this.showAll = showAll; this.requestId = requestId;

    }


    @Override
    public void run() {
        try {
            SearchController searchController = owner;


            searchController.getClass();
            ChannelResult result = new ChannelResult(4);
            // Up to 2000 VOD hits are fetched, then split by type: "m" goes to movies and every
            // other type to series, each keeping its first 30.
            ArrayList vods = (ArrayList) searchController.activity.database.searchVod(2000, query);


            for (VodItem item : (ArrayList<VodItem>) vods) {
                List list = (ArrayList) (item.type.equals("m") ? result.movies : result.series);
                if (list.size() < 30) {
                    list.add(item);
                }
            }
            for (Channel channel : (List<Channel>) channels) {
                List list = (ArrayList) result.channels;
                // Channel matches stop at 40. normalizedQuery is compared against
                // normalizeChannelName output, so it must be normalized the same way to match.
                if (list.size() >= 40) break;
                if (ChannelOrganizer.normalizeChannelName(channel.name).contains(normalizedQuery)) {
                    MainActivity activity = searchController.activity;
                    if (activity.organizer.isVisible(channel)) list.add(channel);
                }
            }

            // Sorting comes after the cap, so it only reorders the first 40 visible matches.
            if (sortByTime) {
                ((ArrayList) result.channels).sort(new ChannelComparator(1, searchController));
            }

            // Maps each EPG id to the first visible channel that carries it; putIfAbsent keeps the
            // earlier channel when ids repeat, and empty ids are skipped.
            HashMap map = new HashMap();
            for (Channel channel : (List<Channel>) channels) {
                if (!channel.epgId.isEmpty()) {
                    MainActivity activity = searchController.activity;
                    if (activity.organizer.isVisible(channel)) {
                        map.putIfAbsent(channel.epgId, channel);
                    }
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            // 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so programs that ended up to a week
            // ago are read along with current and future ones.
            long startWindow = currentTimeMillis - 604800000L;
            MainActivity activity = searchController.activity;
            SQLiteDatabase readableDatabase = activity.database.getReadableDatabase();

            // The query is wrapped in % for a substring LIKE match; at most 300 rows return in
            // start order, and the loop trims them further.
            final Cursor cursor = readableDatabase.rawQuery("SELECT epg,start,stop,title,descr FROM prog WHERE stop>? AND title LIKE ? ORDER BY start LIMIT 300", new String[]{String.valueOf(startWindow), "%" + query + "%"});
            try {
                while (cursor.moveToNext()) {
                    // At most 12 channels receive programs; rows whose EPG id maps to no visible
                    // channel are skipped.
                    if (((Map) result.programs).size() >= 12) {
                        break;
                    }
                    Channel channel = (Channel) map.get(cursor.getString(0));
                    if (channel == null) continue;
                    Program program = new Program(cursor.getLong(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4));
                    // Programs that already ended are kept only when showing all or still in the guide's window
                    if (program.stop <= currentTimeMillis) {
                        if (!showAll && !GuideView.isWithinCatchupWindow(channel, program, currentTimeMillis)) continue;
                    }


                    // Each channel's list is created on first use through SwitchFunction kind 3
                    // and capped at 10; later rows for a full channel are skipped while scanning
                    // continues.
                    Object object = ((Map) result.programs).computeIfAbsent(channel, new SwitchFunction(3));
                    if (((List) object).size() >= 10) continue;
                    ((List) object).add(program);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (final Throwable throwable) {
                    // On an error the cursor is still closed; a failure while closing is attached
                    // as suppressed to the original error, which is then rethrown.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (final Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    }
                    throw throwable;
                }
            }

            // Results go through runOnUiThread so the UI updates happen on the main thread.
            searchController.activity.runOnUiThread(
                    new ResultsUpdater(searchController, requestId, query, result, 1));

        } catch (Throwable th) {
            // Runnable.run declares no checked exceptions, so this is the route by which any
            // failure, checked or not, leaves run.
            throw sneakyThrow(th);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
