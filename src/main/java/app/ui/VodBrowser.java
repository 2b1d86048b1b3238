/*
 * Drives the movie ("m") and series catalogue screen: a category list, a paged grid with an info
 * panel, and a detail view with action buttons. setCategory rebuilds the category list and either
 * shows the stored items or starts a list download on the single worker thread; selectCategory
 * then sizes the grid and selects its first item. selectItem fills the info panel at once from
 * detailCache, or otherwise schedules a detail load after a 350 ms pause. showDetail builds the
 * buttons through showActions and asks loadDetails for missing details. Playback goes through
 * playMovie and playEpisode, whose keys match the resume positions read in showActions.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.capture.CallbackTask;
import app.capture.DeferredAction;
import app.capture.DispatchTask;
import app.capture.ProtocolUtils;
import app.capture.TaskRunnable;
import app.work.DownloadRunnable;

import nl.taltaria.MainActivity;
import nl.taltaria.R;

import org.json.JSONException;

public final class VodBrowser {

    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final TvDatabase database;
    /**
     * Tied to the main looper and used only for the delayed detail load in selectItem.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so list downloads and detail loads run one after another in submission
     * order.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Cache van details per item. */
    public final ConcurrentHashMap<String, VodDetails> detailCache = new ConcurrentHashMap<>();

    public final View browseView, detailContainer, infoPanel, detailPanel, trailerHolder;
    public final GridView gridView;
    public final TextView titleView, subtitleView, emptyView;
    public final ImageView posterView, logoView;
    public final LinearLayout actionLayout, extraActions;

    /**
     * Its itemCount and pageCache are reset together with notifyDataSetChanged whenever the grid
     * content changes.
     */
    public final VodGridAdapter adapter = new VodGridAdapter(this);
    /** Uitgestelde actie die de details van het geselecteerde item laadt; een nieuwe selectie annuleert de vorige. */
    public VodItemAction pendingAction;
    /** Item dat in het detailscherm getoond wordt. */
    public VodItem playingItem;
    /** Item dat in het infopaneel naast de grid getoond wordt. */
    public VodItem focusedItem;

    /**
     * Catalogue type: "m" means movies and any other value is labelled as series; it also suffixes
     * the vod_cat_ and vod_time_ preference keys.
     */
    public String category = "m";
    public String selectedCategory = "";
    /**
     * Pairs of {id, label}; buildCategories always puts the three fixed entries at indexes 0 to 2.
     */
    public ArrayList<String[]> categories = new ArrayList<>();

    /**
     * The activity's layout, prefs and database must be ready before construction, since all are
     * read once here into final fields.
     */
    public VodBrowser(MainActivity activity) {
        this.activity = activity;
        prefs = activity.prefs;
        database = activity.database;
        browseView = activity.findViewById(R.id.browseView);
        detailContainer = activity.findViewById(R.id.detailContainer);
        infoPanel = activity.findViewById(R.id.vodInfoPanel);
        detailPanel = activity.findViewById(R.id.detailPanel);
        gridView = activity.findViewById(R.id.vodGrid);
        titleView = activity.findViewById(R.id.vodTitle);
        subtitleView = activity.findViewById(R.id.vodSubtitle);
        emptyView = activity.findViewById(R.id.vodEmpty);
        posterView = activity.findViewById(R.id.vodPoster);
        logoView = activity.findViewById(R.id.detailLogo);
        actionLayout = activity.findViewById(R.id.detailActions);
        extraActions = activity.findViewById(R.id.detailExtraActions);
        trailerHolder = activity.findViewById(R.id.trailerHolder);

        ((TextView) infoPanel.findViewById(R.id.iDesc)).setMaxLines(5);

        gridView.setAdapter(adapter);
        ViewAnimations.attachKeyNavigation(gridView, true);
        gridView.setOnItemSelectedListener(new SpinnerSelectionListener(1, this));
        gridView.setOnItemClickListener(new MenuItemClickListener(3, this));
    }

    /**
     * Never returns null: without a preferred playlist a fresh Playlist comes back, so callers
     * need no null check.
     */
    public final Playlist getAccount() {
        Playlist account = database.getPreferredPlaylist();
        return account != null ? account : new Playlist();
    }

    /**
     * Static so it can fill both the info panel and the detail panel, which share child ids; a
     * null item and null details blank the panel.
     */
    public static void bindDetails(View panel, VodItem item, VodDetails d) {
        TextView title = panel.findViewById(R.id.iTitle);
        TextView rating = panel.findViewById(R.id.iRating);
        TextView meta = panel.findViewById(R.id.iMeta);
        TextView director = panel.findViewById(R.id.iDirector);
        TextView cast = panel.findViewById(R.id.iCast);
        TextView desc = panel.findViewById(R.id.iDesc);
        title.setText(item != null ? item.name : "");
        // Beoordeling uit de details, anders die van het item; 0 geldt als geen beoordeling.
        String ratingText = d != null && !d.rating.isEmpty() ? d.rating
                : item == null ? "" : item.rating;
        if (ratingText.equals("0") || ratingText.equals("0.0")) {
            ratingText = "";
        }
        // Numeric ratings get one decimal and a dot, e.g. "7" becomes "7.0"; Locale.ROOT keeps the
        // dot on devices that use a decimal comma, and text such as "PG" stays as is.
        if (ratingText.matches("\\d+(\\.\\d+)?")) {
            ratingText = String.format(Locale.ROOT, "%.1f", Double.parseDouble(ratingText));
        }
        rating.setText(ratingText);
        rating.setVisibility(ratingText.isEmpty() ? View.GONE : View.VISIBLE);
        List<String> facts = new ArrayList<>();
        if (d != null) {
            if (!d.year.isEmpty()) facts.add(d.year);
            // Series with a known season count show it instead of the duration, e.g. year "2019",
            // 2 seasons and genre "Drama" give "2019  •  2 seizoenen  •  Drama".
            if (item != null && item.type.equals("s") && d.seasonCount > 0) {
                facts.add(d.seasonCount + (d.seasonCount == 1 ? " seizoen" : " seizoenen"));
            } else if (!d.duration.isEmpty()) {
                facts.add(d.duration);
            }
            if (!d.genre.isEmpty()) facts.add(d.genre);
        }
        StringBuilder metaText = new StringBuilder();
        for (String fact : facts) {
            if (metaText.length() > 0) metaText.append("  •  ");
            metaText.append(fact);
        }
        meta.setText(metaText.toString());
        director.setText(d != null ? d.director : "");
        cast.setText(d != null ? d.cast : "");
        // Rows without content are hidden instead of showing an empty label.
        panel.findViewById(R.id.iDirectorRow).setVisibility(d != null && !d.director.isEmpty() ? View.VISIBLE : View.GONE);
        panel.findViewById(R.id.iCastRow).setVisibility(d != null && !d.cast.isEmpty() ? View.VISIBLE : View.GONE);
        desc.setText(d != null ? d.plot : "");
    }

    /**
     * Buttons appear in call order, so the first call decides which button showDetail focuses.
     */
    public final void addActionButton(int icon, String label, Runnable action) {
        Context ctx = activity;
        // Inflated with attachToRoot false so layout params come from actionLayout, but the view
        // is only added once it is set up.
        TextView button = (TextView) LayoutInflater.from(ctx).inflate(R.layout.item_detail_action, actionLayout, false);
        button.setText(label);
        // mutate() gives this button its own drawable state, so the tint doesn't spread to other
        // uses of the same icon resource.
        Drawable dr = ctx.getDrawable(icon).mutate();
        dr.setTintList(TvzUtils.loadColorStateList(ctx, R.color.action_icon));
        // 18 dp in pixels, e.g. 36 px at density 2.0.
        int s = (int) (18 * ctx.getResources().getDisplayMetrics().density);
        dr.setBounds(0, 0, s, s);
        button.setCompoundDrawablesRelative(dr, null, null, null);
        button.setOnClickListener(new ClickRunner(1, action));
        actionLayout.addView(button);
    }

    /**
     * Username and password are URL-encoded because they go into the query string.
     */
    public final String buildApiUrl() throws UnsupportedEncodingException {
        Playlist account = getAccount();
        return PlaylistUtils.normalizeBaseUrl(account.url) + "/player_api.php" + "?username=" + URLEncoder.encode(account.username, "UTF-8") + "&password=" + URLEncoder.encode(account.password, "UTF-8");
    }

    /**
     * Always ends with the my-list button, so actionLayout has at least one child after this call,
     * which showDetail and refreshActions rely on.
     */
    public final void showActions(VodItem item, VodDetails d) {
        actionLayout.removeAllViews();
        if (item.type.equals("m")) {
            // Movie positions are read under "m:" plus the stream id, the same key playMovie puts
            // on its entry.
            long pos = database.getVodPos("m:" + item.streamId);
            if (pos > 0) {
                addActionButton(R.drawable.baseline_play_arrow_24, "Hervatten " + MainActivity.formatTime(pos), new DeferredAction(this, item, pos, 2));
                addActionButton(R.drawable.xic_replay, "Speel vanaf het begin", new VodItemAction(this, item, 2));
            } else {
                addActionButton(R.drawable.baseline_play_arrow_24, "Afspelen", new VodItemAction(this, item, 3));
            }
            addActionButton(R.drawable.baseline_open_in_new_24, "Open in externe speler", new VodItemAction(this, item, 0));
        } else {
            Episode next = null;
            if (d != null && !d.episodes.isEmpty()) {
                List<Episode> episodes = d.episodes;
                // Key of the last watched episode of this series, or null if there is none; null
                // matches no episode and falls through to the first one.
                String key = database.getVodPosKey("s", item.streamId);
                equal:
                {
                    for (int i = 0; i < episodes.size(); i++) {
                        if (!("e:" + episodes.get(i).id).equals(key)) {
                            continue;
                        }
                        // Is de laatst gekeken aflevering uitgekeken, dan verder met de volgende.
                        if (database.getVodPos(key) <= 0 && i + 1 < episodes.size()) {
                            next = episodes.get(i + 1);
                            break equal;
                        }
                        next = episodes.get(i);
                        break equal;
                    }
                    // Reached only when no episode matches the key, because the labelled breaks
                    // skip it. Example: with episodes e1, e2, e3 and key "e:e2", no saved position
                    // moves on to e3, while a saved position resumes e2. Key "e:e9" gives e1.
                    next = episodes.get(0);
                }
            }
            if (next != null) {
                long pos = database.getVodPos("e:" + next.id);
                addActionButton(R.drawable.baseline_play_arrow_24, (pos > 0 ? "Hervatten " : "Afspelen ") + "S" + next.season + " E" + next.number, new StartupLoader(this, item, next, pos, 1));
                addActionButton(R.drawable.baseline_open_in_new_24, "Open in externe speler", new DispatchTask(this, next, 18));
            } else if (d == null) {
                addActionButton(R.drawable.baseline_play_arrow_24, "Laden…", new NoOpTask());
            }
        }
        if (d != null && !d.trailer.isEmpty()) {
            addActionButton(R.drawable.baseline_smart_display_24, "Trailer", new DispatchTask(this, d, 19));
        }
        boolean inMyList;
        // try-with-resources closes the cursor; any row means the item is already in my list, and
        // the button then removes it.
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT 1 FROM mylist WHERE type=? AND sid=?", new String[]{item.type, item.streamId})) {
            inMyList = c.moveToFirst();
        }
        addActionButton(R.drawable.baseline_playlist_add_24, inMyList ? "Verwijderen uit mijn lijst" : "Toevoegen aan mijn lijst",
                new app.ui.TaskRunnable(this, item, inMyList, d, 4));
        // The history button appears only when a watch position key exists for this item.
        if (database.getVodPosKey(item.type, item.streamId) != null) {
            addActionButton(R.drawable.xic_history, "Verwijderen uit geschiedenis", new CallbackTask(this, item, d, 15));
        }
    }

    /**
     * Falls back to index 2, the all-items entry, when the saved id is not among the categories,
     * e.g. after its group was hidden.
     */
    public final int findCategoryIndex() {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i)[0].equals(selectedCategory)) return i;
        }
        return 2;
    }

    public final void showBrowse() {
        detailContainer.setVisibility(View.GONE);
        browseView.setVisibility(View.VISIBLE);
        playingItem = null;
        // Mijn lijst en geschiedenis opnieuw laden; anders alleen de focus terugzetten.
        if (selectedCategory.startsWith("@")) selectCategory(selectedCategory, true, false);
        else gridView.requestFocus();
    }

    public final String buildEpisodeUrl(Episode e) {
        Playlist a = getAccount();
        // Credentials go into the path as is, unlike buildApiUrl; the file name is the episode id
        // plus its extension.
        return PlaylistUtils.normalizeBaseUrl(a.url) + "/series/" + a.username + "/" + a.password + "/" + e.id + "." + e.extension;
    }

    /** Haalt de details op de achtergrond op en geeft ze aan de callback. */
    public final void loadDetails(VodItem item, DetailsCallback callback) {
        // Cache keys join type and stream id, e.g. "m" and "123" give "m123".
        VodDetails cached = detailCache.get(item.type + item.streamId);
        if (cached != null) {
            // On a hit the callback runs at once on the caller's thread, before this method
            // returns.
            callback.onDetails(cached);
            return;
        }
        if (!getAccount().isXtream()) {
            // Accounts for which isXtream() is false get empty details, cached so later lookups
            // hit at once.
            VodDetails empty = new VodDetails();
            detailCache.put(item.type + item.streamId, empty);
            callback.onDetails(empty);
            return;
        }
        String ua = "ua:" + getAccount().id;
        String userAgent = prefs.getString(ua, "");
        // Network work goes to the single worker; the runnable receives the account's user agent
        // and the callback.
        DownloadRunnable runnable = new DownloadRunnable(this, userAgent, item, callback, 4);
        worker.execute(runnable);
    }

    public final void restoreFocus() {
        // An empty grid has nothing to focus, so focus goes to the menu.
        if (adapter.itemCount > 0) gridView.requestFocus();
        else activity.focusMenu();
    }

    /**
     * Synchrone variant van loadDetails(); hoort op een achtergrondthread te draaien.
     * Het resultaat komt in detailCache.
     */
    public final VodDetails fetchDetails(VodItem item) throws IOException, JSONException {
        VodDetails cached = detailCache.get(item.type + item.streamId);
        if (cached != null) return cached;
        if (!getAccount().isXtream()) {
            // Unlike loadDetails, this empty result is not put in the cache.
            return new VodDetails();
        }
        PlaylistUtils.userAgent.set(prefs.getString("ua:" + getAccount().id, ""));
        try {
            VodDetails d = PlaylistUtils.loadVodInfo(buildApiUrl(), item);
            detailCache.put(item.type + item.streamId, d);
            return d;
        } finally {
            // Cleared in finally, so the user agent is removed even when the request or JSON
            // parsing throws.
            PlaylistUtils.userAgent.remove();
        }
    }

    public final String buildStreamUrl(VodItem item) {
        Playlist a = getAccount();
        // The item's url, when not empty, wins. Otherwise an Xtream movie URL is built from the
        // account, with the item's ext or "mp4" as the extension.
        if (item.url == null || item.url.isEmpty()) {
            String ext = item.ext.isEmpty() ? "mp4" : item.ext;
            return PlaylistUtils.normalizeBaseUrl(a.url) + "/movie/" + a.username + "/" + a.password + "/" + item.streamId + "." + ext;
        }
        return item.url;
    }

    public final void setCategory(String cat, String lastCategory) {
        category = cat;
        detailContainer.setVisibility(View.GONE);
        playingItem = null;
        activity.showPage(2);
        // A non-null lastCategory overrides the category saved for this type.
        selectedCategory = lastCategory == null ? prefs.getString("vod_cat_" + cat, "") : lastCategory;
        buildCategories();
        // Eens per dag, of als er nog niets is, de VOD-lijst opnieuw van de server laden.
        boolean expired = System.currentTimeMillis() - prefs.getLong("vod_time_" + cat, 0) > 24L * 3600_000L;
        // Stored items are shown when isXtream() is false, or when the list is fresh and not
        // empty. E.g. items loaded 3 h ago with 500 entries are shown, while a list loaded 25 h
        // ago, or holding 0 items, is downloaded again. A missing time reads as 0 and so counts as
        // expired.
        if (!getAccount().isXtream() || !expired && database.countVod(cat, "") != 0) {
            selectCategory(selectedCategory, true, false);
            return;
        }
        // Empties the grid and info panel before the download, so nothing from the previous
        // category stays visible.
        adapter.itemCount = 0;
        adapter.pageCache.clear();
        adapter.notifyDataSetChanged();
        focusedItem = null;
        bindDetails(infoPanel, null, null);
        posterView.setImageDrawable(null);
        titleView.setText("");
        subtitleView.setText("");
        String text = category.equals("m") ? "Films laden…" : "Series laden…";
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
        activity.focusMenu();
        String userAgent = prefs.getString("ua:" + getAccount().id, "");
        CallbackTask runnable = new CallbackTask(this, userAgent, category, 14);
        // The download runs on the worker with the user agent and category captured now.
        worker.execute(runnable);
    }

    public final void showDetail(VodItem item) {
        playingItem = item;
        detailContainer.setVisibility(View.VISIBLE);
        TextView desc = detailPanel.findViewById(R.id.iDesc);
        // Series descriptions get 6 lines, movie descriptions 12.
        desc.setMaxLines(item.type.equals("s") ? 6 : 12);
        VodDetails d = detailCache.get(item.type + item.streamId);
        // d may be null here; the panel then shows only the item's own name and rating.
        bindDetails(detailPanel, item, d);
        ImageLoader.setImageFromUrl(logoView, item.icon);
        extraActions.removeAllViews();
        trailerHolder.setVisibility(View.GONE);
        showActions(item, d);
        // Child 0 always exists because showActions always adds the my-list button.
        actionLayout.getChildAt(0).requestFocus();
        // INVISIBLE keeps the browse view's layout space, unlike GONE.
        browseView.setVisibility(View.INVISIBLE);
        // Runs after the buttons are built; with cached details the callback runs immediately.
        loadDetails(item, new DetailsCallback(this, item, 1));
    }

    public final void playMovie(VodItem item, long startSec) {
        PendingEntry entry = new PendingEntry();
        entry.title = item.name;
        entry.subtitle = "Films";
        entry.url = buildStreamUrl(item);
        // Matches the key showActions reads for the movie's resume button.
        entry.key = "m:" + item.streamId;
        entry.type = "m";
        entry.parentId = item.streamId;
        entry.onDone = new TaskRunnable(10, this);
        activity.playEntry(entry, startSec);
    }

    public final void playEpisode(VodItem series, Episode e, long startSec) {
        PendingEntry entry = new PendingEntry();
        entry.title = series.name;
        entry.subtitle = "S" + e.season + " E" + e.number + "  " + e.title;
        entry.url = buildEpisodeUrl(e);
        // Episode positions use "e:" plus the episode id, matching showActions; parentId carries
        // the series stream id.
        entry.key = "e:" + e.id;
        entry.type = "s";
        entry.parentId = series.streamId;
        entry.onDone = new TaskRunnable(10, this);
        activity.playEntry(entry, startSec);
    }

    /** Bouwt de knoppen opnieuw op en houdt de focus op dezelfde plek. */
    public final void refreshActions(VodItem item, VodDetails d) {
        // getFocusedChild() is null when no button has focus; indexOfChild then gives -1, which
        // max raises to 0.
        int previous = Math.max(0, actionLayout.indexOfChild(actionLayout.getFocusedChild()));
        showActions(item, d);
        // Clamped to the last new button: with focus on index 4 and the history button gone, 4
        // buttons remain and index 3 gets focus.
        actionLayout.getChildAt(Math.min(previous, actionLayout.getChildCount() - 1)).requestFocus();
    }

    /**
     * Must run before selectCategory, whose label lookup indexes this list; each call starts a
     * fresh list.
     */
    public final void buildCategories() {
        categories = new ArrayList<>();
        categories.add(new String[]{"@list", "Mijn lijst"});
        categories.add(new String[]{"@hist", "Geschiedenis"});
        categories.add(new String[]{"", category.equals("m") ? "Alle Films" : "Alle series"});
        // Verborgen groepen overslaan.
        for (String[] c : database.getVodCategories(category)) {
            // Hidden keys join "v", the type and the category id, e.g. "vm:12".
            if (!activity.organizer.isHidden("v" + category + ":" + c[0])) categories.add(c);
        }
    }

    /** Toont het item in het infopaneel; ontbrekende details worden na een korte pauze geladen. */
    public final void selectItem(VodItem item) {
        focusedItem = item;
        VodDetails d = detailCache.get(item.type + item.streamId);
        bindDetails(infoPanel, item, d);
        // Liever de afbeelding uit de details dan de poster van het item.
        String poster = d != null && !d.backdrop.isEmpty() ? d.backdrop : item.icon;
        ImageLoader.setImageFromUrl(posterView, poster);
        // Cancels the load scheduled for the previously selected item, so moving quickly through
        // the grid loads details only for an item that stays selected for 350 ms.
        mainHandler.removeCallbacks(pendingAction);
        // With cached details nothing is scheduled.
        if (d == null) {
            pendingAction = new VodItemAction(this, item, 1);
            mainHandler.postDelayed(pendingAction, 350L);
        }
    }

    public final void selectCategory(String catId, boolean restoreFocus, boolean keepFocus) {
        selectedCategory = catId;
        // Saved under vod_cat_ plus the type, which setCategory reads back when no category is
        // passed.
        prefs.edit().putString("vod_cat_" + category, catId).apply();
        String label = categories.get(findCategoryIndex())[1];
        titleView.setText(label);
        // The grid only gets a count; cached pages of the previous category are dropped with
        // pageCache.clear().
        int total = database.countVod(category, catId);
        adapter.itemCount = total;
        adapter.pageCache.clear();
        adapter.notifyDataSetChanged();
        String count = total == 0 ? "" : ProtocolUtils.formatTag(total, "1 / ");
        subtitleView.setText(count);
        int visibility = total == 0 ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
        String text = catId.equals("@list") ? "Nog niets in mijn lijst" : catId.equals("@hist") ? "Nog niets bekeken" : "Geen items";
        emptyView.setText(text);
        // keepFocus leaves the menu alone: no update here and, for an empty result, no focus move
        // to it.
        if (!keepFocus) {
            activity.updateMenu();
        }
        if (total == 0) {
            focusedItem = null;
            bindDetails(infoPanel, null, null);
            posterView.setImageDrawable(null);
            if (!keepFocus) {
                activity.focusMenu();
            }
            return;
        }
        // Resets the grid to its first item and fills the info panel for it, which may schedule
        // that item's detail load.
        gridView.setSelection(0);
        selectItem(adapter.getItem(0));
        if (restoreFocus) {
            gridView.requestFocus();
        }
    }

}
