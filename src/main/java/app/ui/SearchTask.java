package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

import nl.taltaria.MainActivity;

/**
 * The search refresher, posted 250 ms after the last change in the search field. It starts a new
 * search on the executor with a fresh request id, so results of older searches are dropped.
 */
public final class SearchTask implements Runnable {
    public final SearchController owner;
    public final int kind;

    public SearchTask(SearchController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Trimmed, so a query of only spaces counts as empty.
        String query = owner.searchField.getText().toString().trim();
        // Every run gets a new id, also for an empty query, so a search still running is ignored.
        int requestId = ++owner.requestId;
        if (query.isEmpty()) {
            owner.resultsLayout.removeAllViews();
            owner.hintView.setVisibility(View.GONE);
            return;
        }
        MainActivity activity = owner.activity;
        // Both search preferences are read per run and default to off, so a change applies from
        // the next search.
        SharedPreferences prefs = activity.prefs;
        // The channel list is copied, because the search reads it off the UI thread.
        activity.executor.execute(new SearchWorker(owner, query, new ArrayList(activity.channels),
                ChannelOrganizer.normalizeChannelName(query), prefs.getBoolean("search_sort", false),
                prefs.getBoolean("search_past", false), requestId));
    }
}
