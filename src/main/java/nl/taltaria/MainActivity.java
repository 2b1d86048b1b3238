package nl.taltaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.ActionTask;
import app.ui.ActivityTask;
import app.ui.BackgroundTask;
import app.ui.Channel;
import app.ui.ChannelOrganizer;
import app.ui.ChannelSettingsSupplier;
import app.ui.ClickListener;
import app.ui.ClockTicker;
import app.ui.CrashLogHandler;
import app.ui.DialogChoiceListener;
import app.ui.DialogItemClickListener;
import app.ui.IndexCallback;
import app.ui.MainActivityTask;
import app.ui.MenuAdapter;
import app.ui.MenuController;
import app.ui.MenuItemClickListener;
import app.ui.ParentalControl;
import app.ui.PendingEntry;
import app.ui.PlayerEventListener;
import app.ui.PlaylistUtils;
import app.ui.Program;
import app.ui.RecordingTimeDialogListener;
import app.ui.RecordingsScreen;
import app.ui.RemoteServer;
import app.ui.RendererFactory;
import app.ui.ReminderUpdater;
import app.ui.ScrollRunnable;
import app.ui.SearchController;
import app.ui.SelectionListener;
import app.ui.StreamHealthStore;
import app.ui.SpinnerSelectionListener;
import app.ui.StartupLoader;
import app.ui.StreamSlotManager;
import app.ui.TaskRunnable;
import app.ui.TvDatabase;
import app.ui.TvzUtils;
import app.ui.UpdateState;
import app.ui.VodBrowser;

/**
 * The one activity of TVZ: the TV guide, the full-screen player with its channel list and info
 * bar, the side menu (groups, VOD categories, recording tabs), the settings panel and the pages
 * for VOD, recordings, search and multiview. Every other screen class gets its views and shared
 * objects from here.
 */
public final class MainActivity extends Activity {

    /** Rows of the "Weergave modus" chooser; the pref "aspect" stores the row index. */
    public static final String[] aspectModes = { "Passend", "Uitrekken", "Inzoomen" };

    /**
     * Read by applyColorTheme before the layout is inflated, so it is assigned first in onCreate.
     */
    public SharedPreferences prefs;
    public TvDatabase database;
    public ExecutorService executor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ChannelOrganizer organizer;
    public ParentalControl accessGuard;
    public MenuController menuController;
    public VodBrowser vodBrowser;
    public GuideView guideView;
    public RemoteServer phoneLink;
    public RecordingsScreen recordingsScreen;
    public SearchController searchController;
    public StreamSlotManager streamSlotManager;
    public UpdateState updateState;
    public StreamHealthStore healthStore;
    /** Measurements of the stream the main player plays (a row of table stat), recorded when it ends. */
    public app.ui.StreamStats streamStats;
    /** When the measured stream began to re-buffer; 0 while it plays. */
    public long stallStart;
    /**
     * Replaced on every channel change by playChannel, so don't keep a reference to an older one.
     */
    public l.G_2 player;

    /** All channels of all enabled playlists, renames applied. */
    public ArrayList<Channel> channels = new ArrayList<>();
    /** Channel id (url) to channel. */
    public HashMap<String, Channel> channelsById = new HashMap<>();
    /** Urls of the favourite channels (table fav). */
    public HashSet<String> favorites = new HashSet<>();
    /** Channels of the selected group, as shown in the guide and the channel list. */
    public ArrayList<Channel> groupChannels = new ArrayList<>();
    /**
     * 0 is the favourites; n > 0 is entry n - 1 of organizer.groupNames, the same index as in
     * getGroups.
     */
    public int groupIndex;
    /** Name of the group shown (null: favourites): own groups that come or go before it don't move the guide. */
    public String groupName;
    public Channel currentChannel;
    /**
     * The url actually played. It differs from the channel url when a preferred source is set
     * (sourceFor).
     */
    public String currentSource;
    /** VOD film, episode or recording now playing; null while live TV plays. */
    public PendingEntry currentEntry;
    public Channel pendingChannel;
    /** Channel played before the current one ("recent" key). */
    public Channel previousChannel;

    public MainActivityTask selectionTask;
    /**
     * Position in the player's channel list; showListSelection checks it against groupChannels.
     */
    public int selectedPosition;
    /**
     * Posted only by showGroupsMenu in player mode. Every menu change removes it first.
     */
    public final Runnable menuTimeout = new Runnable() {
        @Override public void run() { closeMenu(); } };
    /**
     * When the last one is released, the keep-screen-on flag is cleared.
     */
    public final Set<l.G_2> activePlayers = new HashSet<>();
    public final long[] frameTimes = new long[32];
    public int frameIndex;
    public float measuredFps;
    /**
     * 0 when idle, -1 or 1 while a seek key is held.
     */
    public int seekDirection;

    public ListView listView;
    public TextView clockView;
    public final DateFormat clockFormat = new SimpleDateFormat("HH:mm", GuideView.dutchLocale);
    public final DateFormat timeFormat = new SimpleDateFormat("HH:mm", GuideView.dutchLocale);
    public View playerFrame, overlay, sidePanel, infoBar;
    public View startScreen, sideMenu, vodPage, recordingsPage, searchPage;
    public ListView sideMenuList;
    public TextView sideMenuTitle, statusView, infoTitle, infoProgram, infoDescription, channelListTitle;
    public SurfaceView playerSurface;
    public final MenuAdapter sideMenuAdapter = new MenuAdapter();
    public final MenuAdapter channelAdapter = new MenuAdapter();

    /** 0 guide, 1 player, 4 multiview. */
    public int viewMode;
    /** Player overlay: 0 none, 1 channel list, 2 info bar. */
    public int panelMode;
    /** Side menu content: 2 VOD categories, 3 recording tabs, otherwise channel groups. */
    public int menuMode;
    /** Page shown: 0 live (guide or player), 2 VOD, 3 recordings, 5 search. */
    public int page;
    public List<String[]> reminders = new ArrayList<>();
    public boolean remindersEnabled = true;
    /** Key down that is waiting for its up (short press) or its repeat (long press). */
    public int pendingKey = -1;
    /** Key whose long press ran: its release does nothing more. */
    public int longPressedKey = -1;
    public final ClockTicker clockTicker = new ClockTicker(this, 0);
    /**
     * Posted by seekKey on the first press and removed on release.
     */
    public final ClockTicker seekTicker = new ClockTicker(this, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("tvz", MODE_PRIVATE);
        // Theme overlays only affect views inflated afterwards, so this must stay before
        // setContentView.
        applyColorTheme();
        setContentView(R.layout.activity_main);
        database = TvDatabase.getInstance(this);
        // Two threads: two submitted tasks may run at the same time, and in any order.
        executor = Executors.newFixedThreadPool(2);
        organizer = new ChannelOrganizer(database, prefs, executor);
        accessGuard = new ParentalControl(this);
        menuController = new MenuController(this, findViewById(R.id.menu_panel),
                (TextView) findViewById(R.id.menu_title), (ListView) findViewById(R.id.menu_list));
        vodBrowser = new VodBrowser(this);
        phoneLink = new RemoteServer(this);
        searchController = new SearchController(this);
        streamSlotManager = new StreamSlotManager(this);
        recordingsScreen = new RecordingsScreen(this);
        updateState = new UpdateState(this);
        healthStore = new StreamHealthStore(database, executor);

        guideView = findViewById(R.id.guide_view);
        guideView.activity = this;
        guideView.prefs = prefs;
        // Wired before any code path can reach showGuide.
        guideView.database = database;

        listView = findViewById(R.id.channel_list);
        clockView = findViewById(R.id.clock_view);
        statusView = findViewById(R.id.status_text);
        playerFrame = findViewById(R.id.player_frame);
        playerSurface = findViewById(R.id.player_surface);
        overlay = findViewById(R.id.player_overlay);
        sidePanel = findViewById(R.id.side_panel);
        channelListTitle = findViewById(R.id.side_panel_title);
        infoBar = findViewById(R.id.info_bar);
        infoTitle = findViewById(R.id.info_title);
        infoProgram = findViewById(R.id.info_program);
        infoDescription = findViewById(R.id.info_description);
        startScreen = findViewById(R.id.start_screen);
        sideMenu = findViewById(R.id.side_menu);
        sideMenuTitle = findViewById(R.id.side_menu_title);
        sideMenuList = findViewById(R.id.side_menu_list);
        vodPage = findViewById(R.id.vod_page);
        recordingsPage = findViewById(R.id.recordings_page);
        searchPage = findViewById(R.id.search_page);

        findViewById(R.id.start_add_playlist).setOnClickListener(new ClickListener(this, 0));
        sideMenuList.setAdapter(sideMenuAdapter);
        sideMenuList.setOnItemClickListener(new MenuItemClickListener(0, this));
        listView.setAdapter(channelAdapter);
        listView.setOnItemSelectedListener(new SpinnerSelectionListener(0, this));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < groupChannels.size()) new SelectionListener(this, groupChannels, 1).onIndex(position);
        });
        selectionTask = new MainActivityTask(this, 24);

        // Chains to the previous handler, so the default crash behaviour still follows the report.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(crashFile(), Thread.getDefaultUncaughtExceptionHandler()));
        // Installed before anything on the executor downloads.
        PlaylistUtils.installLetsEncryptRoot(this);
        // A null channel means no per-channel decoder preference.
        player = createPlayer(playerBuilder(null));
        player.F(playerSurface);
        // A static delay that every AudioDelaySink shares.
        app.ui.AudioDelaySink.delayMs = prefs.getInt("audio_offset", 0);

        // Shown while the stored channels load. StartupLoader installs them on the UI thread.
        showStartScreen();
        handler.post(clockTicker);
        executor.execute(() -> {
            ArrayList<Channel> stored = database.getChannels();
            HashSet<String> favs = database.getFavUrls();
            long loadedAt = 0;
            // The newest load time of the enabled playlists; 0 when none is enabled.
            for (app.ui.Playlist p : database.getPlaylists()) if (p.enabled) loadedAt = Math.max(loadedAt, p.time);
            runOnUiThread(new StartupLoader(this, stored, favs, loadedAt, 0));
        });
        reloadReminders();
        reloadRecordings();
        phoneLink.webServer.start(null);
        updateState.check(false);
        // Last, because it may open a dialog over the finished layout.
        offerCrashReport();
    }

    @Override
    protected void onDestroy() {
        // Drops every posted runnable (clock, timeouts, sleep timer), so none runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        phoneLink.webServer.stop();
        releasePlayer(player);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The film position is stored whenever the app leaves the screen.
        saveVodPosition();
    }

    /** The colour overlays chosen in the settings (indexes into the TvzUtils tables). */
    public void applyColorTheme() {
        // -1 means no choice made. Indexes outside a table are ignored. The overlays are applied
        // in this order, so a later one wins for shared attributes.
        int bg = prefs.getInt("theme_bg", -1), accent = prefs.getInt("theme_accent", -1), sel = prefs.getInt("theme_sel", -1);
        if (bg >= 0 && bg < TvzUtils.colorResIds.length) getTheme().applyStyle(TvzUtils.colorResIds[bg], true);
        if (accent >= 0 && accent < TvzUtils.liveColorResIds.length) getTheme().applyStyle(TvzUtils.liveColorResIds[accent], true);
        if (sel >= 0 && sel < TvzUtils.lightColorResIds.length) getTheme().applyStyle(TvzUtils.lightColorResIds[sel], true);
    }

    public File crashFile() {
        return new File(getFilesDir(), "crash.txt");
    }

    /** After a crash the report written by CrashLogHandler is offered for sending once. */
    public void offerCrashReport() {
        File file = crashFile();
        if (!file.exists()) return;
        String text;
        try (FileInputStream in = new FileInputStream(file)) {
            // One read can return fewer bytes than the length, so n bounds the text. An empty file
            // gives n = -1, hence max(0, n), which leads to no dialog.
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            text = new String(data, 0, Math.max(0, n), "UTF-8");
        } catch (Exception e) {
            text = "";
        }
        // Deleted before the dialog, so the report is offered only once even if the user declines.
        file.delete();
        if (text.isEmpty()) return;
        new AlertDialog.Builder(this).setTitle("TVZ is onverwacht gestopt")
                .setMessage("Foutrapport versturen zodat het probleem opgelost kan worden?")
                .setPositiveButton("Versturen", new DialogChoiceListener(this, text, 0))
                .setNegativeButton("Niet nu", null).show();
    }

    // ---- messages and dialogs ----

    public void showMessage(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show();
    }

    /** Single-choice list; rows are {label[, subtitle]}; the callback gets the chosen row. */
    public void showChoiceDialog(String title, List rows, int selected, IndexCallback callback) {
        MenuAdapter adapter = new MenuAdapter();
        adapter.setItems(rows);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(list).create();
        list.setOnItemClickListener(new DialogItemClickListener(dialog, callback));
        dialog.show();
        // The selection is clamped to the rows. With no rows, min gives -1 and max makes it 0.
        list.setSelection(Math.max(0, Math.min(selected, rows.size() - 1)));
        list.requestFocus();
    }

    /** Shows the given rows in the side menu (recording tabs) with the row {@code selected} focused. */
    public void showMenu(int selected, ArrayList<String[]> items) {
        sideMenuAdapter.setItems(items);
        sideMenuTitle.setText(menuMode == 3 ? "Opnames" : menuMode == 2 ? "Categorieën" : "Groepen");
        sideMenu.setVisibility(View.VISIBLE);
        sideMenuList.setSelection(selected);
        sideMenuList.requestFocus();
        // Any pending timeout is removed. showGroupsMenu posts a fresh one after this call.
        handler.removeCallbacks(menuTimeout);
    }

    /** Side menu with the channel groups; group 0 is the favourites. */
    public void showGroupsMenu() {
        menuMode = 0;
        showMenu(groupIndex, new ArrayList<>(getGroups()));
        // Only over the player does the group menu close by itself, after 10 s.
        if (viewMode == 1) handler.postDelayed(menuTimeout, 10000);
    }

    public void closeMenu() {
        // Removed first, so a timeout still pending cannot close a menu opened again later.
        handler.removeCallbacks(menuTimeout);
        if (sideMenu.getVisibility() != View.VISIBLE) return;
        sideMenu.setVisibility(View.GONE);
        // An empty VOD page keeps the menu closed: restoreFocus would open it again.
        if (page == 2 && vodBrowser.adapter.itemCount > 0) vodBrowser.restoreFocus();
        else if (page == 3) recordingsScreen.listView.requestFocus();
        else if (viewMode == 0) guideView.requestFocus();
    }

    /** Focus to the side menu; on the VOD page it holds the categories. */
    public void focusMenu() {
        if (sideMenu.getVisibility() != View.VISIBLE) updateMenu();
        sideMenu.setVisibility(View.VISIBLE);
        sideMenuList.requestFocus();
    }

    /** Rebuilds the side menu rows of the current page. */
    public void updateMenu() {
        if (menuMode == 2) {
            ArrayList<String[]> rows = new ArrayList<>();
            int selected = 0;
            for (int i = 0; i < vodBrowser.categories.size(); i++) {
                String[] c = vodBrowser.categories.get(i);
                rows.add(new String[]{c[1]});
                // c[0] is the category id and c[1] its label. Without a match the first row stays
                // selected.
                if (c[0].equals(vodBrowser.selectedCategory)) selected = i;
            }
            sideMenuAdapter.setItems(rows);
            // "m" is films; any other category is shown as series.
            sideMenuTitle.setText(vodBrowser.category.equals("m") ? "Films" : "Series");
            sideMenuList.setSelection(selected);
        } else if (menuMode == 3) {
            recordingsScreen.showTabs();
        } else {
            sideMenuAdapter.setItems(new ArrayList<>(getGroups()));
            sideMenuList.setSelection(groupIndex);
        }
    }

    /** Panels over the player or guide: side menu, settings panel, channel list and info bar. */
    public void hideOverlays() {
        handler.removeCallbacks(menuTimeout);
        sideMenu.setVisibility(View.GONE);
        sidePanel.setVisibility(View.GONE);
        infoBar.setVisibility(View.GONE);
        panelMode = 0;
    }

    // ---- pages ----

    /** 0 live, 2 VOD, 3 recordings, 5 search. */
    public void showPage(int page) {
        this.page = page;
        hideOverlays();
        startScreen.setVisibility(View.GONE);
        vodPage.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        recordingsPage.setVisibility(page == 3 ? View.VISIBLE : View.GONE);
        searchPage.setVisibility(page == 5 ? View.VISIBLE : View.GONE);
        boolean live = page == 0;
        guideView.setVisibility(live && viewMode == 0 ? View.VISIBLE : View.GONE);
        if (page == 2 || page == 3) {
            // Only pages 2 and 3 set menuMode. Other pages keep the previous value.
            menuMode = page;
            // The live stream stops while another page is shown.
            if (currentEntry == null) player.H();
        }
    }

    /** With playlists but nothing to play: the guide; without channels: the start screen. */
    public void showStartScreen() {
        // Pairs with the empty check in showGuide. Each calls the other only in the opposite case,
        // so they never loop.
        if (!channels.isEmpty()) {
            showGuide(false);
            return;
        }
        showPage(0);
        viewMode = 0;
        guideView.setVisibility(View.GONE);
        playerFrame.setVisibility(View.GONE);
        startScreen.setVisibility(View.VISIBLE);
        findViewById(R.id.start_add_playlist).requestFocus();
    }

    /** The guide; with {@code overlay} the playing channel stays in view behind it. */
    public void showGuide(boolean overlay) {
        if (channels.isEmpty()) {
            showStartScreen();
            return;
        }
        showPage(0);
        viewMode = 0;
        if (!overlay || currentChannel == null) {
            player.H();
            playerFrame.setVisibility(View.GONE);
        }
        guideView.setVisibility(View.VISIBLE);
        // Over the playing channel the guide is see-through.
        guideView.colorBackground = overlay && currentChannel != null
                ? guideView.colorFocus & 0x00FFFFFF | 0xB0000000 : guideView.colorFocus;
        if (currentChannel != null) selectChannel(currentChannel, false);
        guideView.requestFocus();
    }

    public void showPlayer() {
        showPage(0);
        viewMode = 1;
        guideView.setVisibility(View.GONE);
        playerFrame.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        playerFrame.requestFocus();
        applyAspect();
    }

    public void showSettings() {
        menuController.openSettings();
    }

    public void showSearch() {
        showPage(5);
        searchController.searchField.requestFocus();
    }

    /** Player overlay: 1 channel list, 2 info bar. */
    public void setPanelMode(int mode) {
        if (viewMode != 1) showPlayer();
        panelMode = mode;
        sidePanel.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        // The channel list also shows the info bar, for the selected channel.
        infoBar.setVisibility(mode == 2 || mode == 1 ? View.VISIBLE : View.GONE);
        if (mode == 1) {
            refreshChannelList();
            listView.requestFocus();
        }
        refreshInfoBar();
    }

    public void setStatus(String text) {
        statusView.setText(text);
        // An empty text hides the status view.
        statusView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showChannelInfo(Channel channel) {
        if (channel == null) return;
        Program now = guideView.findProgramAt(channel, System.currentTimeMillis());
        StringBuilder text = new StringBuilder();
        if (now != null && !now.placeholder) {
            text.append(timeFormat.format(new Date(now.start))).append(" – ")
                    .append(timeFormat.format(new Date(now.stop))).append("  ").append(now.title);
            if (now.description != null && !now.description.isEmpty()) text.append("\n\n").append(now.description);
        } else {
            text.append("Geen programma-informatie");
        }
        new AlertDialog.Builder(this).setTitle(channel.number + "  " + channel.displayName)
                .setMessage(text).setPositiveButton("OK", null).show();
    }

    public void toggleFavorite(Channel channel) {
        if (channel == null) return;
        boolean add = !favorites.contains(channel.url);
        // The in-memory set changes at once. The database write follows on the executor.
        if (add) favorites.add(channel.url); else favorites.remove(channel.url);
        String url = channel.url;
        executor.execute(() -> {
            // OR IGNORE makes a repeated add harmless.
            if (add) database.getWritableDatabase().execSQL("INSERT OR IGNORE INTO fav(url) VALUES(?)", new Object[]{url});
            else database.getWritableDatabase().execSQL("DELETE FROM fav WHERE url=?", new Object[]{url});
        });
        showMessage(add ? channel.displayName + " is toegevoegd aan favorieten" : channel.displayName + " is verwijderd uit favorieten");
        refreshChannels();
    }

    // ---- channels and groups ----

    /** Installs the channel list read from the database, with the favourite urls. */
    public void rebuildChannelState(ArrayList<Channel> loaded, HashSet<String> favs) {
        setStatus("");
        channels = loaded;
        favorites = favs;
        channelsById = new HashMap<>();
        // Keyed by id; a later channel with the same id replaces an earlier one.
        for (Channel c : loaded) channelsById.put(c.id, c);
        organizer.applyRenames(loaded);
        // The new object with the same id replaces the old one. If the id is gone, the old object
        // is kept.
        if (currentChannel != null) currentChannel = channelsById.getOrDefault(currentChannel.id, currentChannel);
        refreshChannels();
        if (startScreen.getVisibility() == View.VISIBLE && !channels.isEmpty()) showGuide(false);
        else if (channels.isEmpty() && viewMode == 0 && page == 0) showStartScreen();
    }

    /** Re-applies renames, hiding, sources and order, and redraws the guide and lists. */
    public void refreshChannels() {
        organizer.applyRenames(channels);
        // Taken before setChannels replaces the guide rows, so the selection can be restored
        // afterwards.
        Channel selected = guideView.getSelectedChannel();
        ArrayList names = organizer.groupNames(channels, false);
        // Found again by name, so the guide stays on its group when groups before it come or go.
        // With groups A, B, C showing B at index 2, hiding A gives index 1.
        if (names.contains(groupName)) groupIndex = names.indexOf(groupName) + 1;
        int groups = getGroups().size();
        // A group that vanished falls back to the favourites.
        if (groupIndex >= groups) groupIndex = 0;
        groupChannels = getGroupChannels(groupIndex);
        // An empty favourites group falls back to the first real group.
        if (groupChannels.isEmpty() && groupIndex == 0 && groups > 1) {
            groupIndex = 1;
            groupChannels = getGroupChannels(1);
        }
        // Recomputed after the fallbacks, so it always matches groupIndex.
        groupName = groupIndex == 0 ? null : (String) names.get(groupIndex - 1);
        guideView.setChannels(0, groupChannels);
        if (selected != null) restoreSelection(selected, 0);
        refreshChannelList();
        refreshInfoBar();
        if (sideMenu.getVisibility() == View.VISIBLE && menuMode != 2 && menuMode != 3) updateMenu();
    }

    /** Rows of the player's channel list for the selected group. */
    public void refreshChannelList() {
        ArrayList<String[]> rows = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Channel c : groupChannels) {
            Program p = guideView.findProgramAt(c, now);
            rows.add(new String[]{c.number + "  " + c.displayName, p == null || p.placeholder ? "" : p.title});
        }
        channelAdapter.setItems(rows);
        channelListTitle.setText(getGroups().isEmpty() ? "" : getGroups().get(groupIndex)[0]);
        int index = currentChannel == null ? -1 : groupChannels.indexOf(currentChannel);
        // Posted so the list scrolls after the new rows are laid out.
        if (index >= 0) handler.post(new ScrollRunnable(this, index, 0));
    }

    /** Now and next of the playing channel or entry. */
    public void refreshInfoBar() {
        if (currentEntry != null) {
            infoTitle.setText(currentEntry.title);
            infoProgram.setText(currentEntry.subtitle == null ? "" : currentEntry.subtitle);
            infoDescription.setText("");
            return;
        }
        Channel channel = currentChannel;
        if (channel == null) {
            infoTitle.setText("");
            infoProgram.setText("");
            infoDescription.setText("");
            return;
        }
        infoTitle.setText(channel.number + "  " + channel.displayName);
        Program now = guideView.findProgramAt(channel, System.currentTimeMillis());
        if (now == null || now.placeholder) {
            infoProgram.setText("Geen programma-informatie");
            infoDescription.setText("");
        } else {
            Program next = guideView.findProgramAt(channel, now.stop);
            infoProgram.setText(timeFormat.format(new Date(now.start)) + "  " + now.title
                    + (next == null || next.placeholder ? "" : "\n" + timeFormat.format(new Date(next.start)) + "  " + next.title));
            infoDescription.setText(now.description == null ? "" : now.description);
        }
    }

    /** Group rows {name}: favourites first, then the visible groups. */
    public List<String[]> getGroups() {
        ArrayList<String[]> rows = new ArrayList<>();
        // Row 0 is always the favourites, so the row indexes match getGroupChannels and
        // groupIndex.
        rows.add(new String[]{"Favorieten"});
        for (Object name : organizer.groupNames(channels, false)) rows.add(new String[]{organizer.displayGroupName((String) name)});
        return rows;
    }

    public ArrayList<Channel> getGroupChannels(int index) {
        if (index == 0) return organizer.favoriteChannels(channels, favorites);
        ArrayList names = organizer.groupNames(channels, false);
        // An index past the last group gives an empty list rather than an exception.
        if (index > names.size()) return new ArrayList<>();
        return organizer.visibleChannels((String) names.get(index - 1), channels, channelsById, favorites);
    }

    public void selectGroup(int index) {
        groupIndex = index;
        ArrayList names = organizer.groupNames(channels, false);
        // null for the favourites and for an index out of range.
        groupName = index > 0 && index <= names.size() ? (String) names.get(index - 1) : null;
        groupChannels = getGroupChannels(index);
        guideView.setChannels(0, groupChannels);
        refreshChannelList();
    }

    /** Opens the group with this (playlist) name in the guide. */
    public void openGroup(String group) {
        ArrayList names = organizer.groupNames(channels, false);
        int index = names.indexOf(group);
        if (index < 0) return;
        selectGroup(index + 1);
        showGuide(false);
    }

    /** Plays the channel with this id (a url from the history). */
    public void openItem(String id) {
        Channel channel = channelsById.get(id);
        if (channel != null) playChannel(channel, true);
    }

    /** Keeps the guide selection on the same channel after the list changed. */
    public void restoreSelection(Channel channel, int position) {
        // First the same object, then by id, since a reload creates new Channel objects. Last, the
        // given position.
        int index = groupChannels.indexOf(channel);
        if (index < 0) {
            for (int i = 0; i < groupChannels.size(); i++) if (groupChannels.get(i).id.equals(channel.id)) index = i;
        }
        if (index < 0) index = position;
        // Skipped when the index is already selected or out of range.
        if (index != guideView.selectedIndex && index >= 0 && index < groupChannels.size()) guideView.selectChannel(index);
    }

    /** Name of the group the channel is shown in (the selected group, else its own group). */
    public String getChannelGroup(Channel channel) {
        ArrayList names = organizer.groupNames(channels, false);
        // The selected group counts only when the channel is in it; otherwise its own group.
        if (groupIndex > 0 && groupIndex <= names.size() && groupChannels.contains(channel)) return (String) names.get(groupIndex - 1);
        return channel.group;
    }

    /** Opens the manual order of the channel's group, so the channel can be moved. */
    public void moveChannel(Channel channel) {
        menuController.showChannelReorder(getChannelGroup(channel));
    }

    public void renameChannel(Channel channel) {
        new app.ui.ChannelMenuAction(menuController, channel, 1).run();
    }

    /** Selects the channel in the guide, switching to its group when it is not in the current one. */
    public void selectChannel(Channel channel, boolean scroll) {
        int index = groupChannels.indexOf(channel);
        if (index < 0) {
            ArrayList names = organizer.groupNames(channels, false);
            // A channel not in the shown group switches the guide to its own group.
            int group = names.indexOf(channel.group);
            if (group >= 0) {
                selectGroup(group + 1);
                index = groupChannels.indexOf(channel);
            }
        }
        guideView.selectedChannelId = channel.id;
        if (index >= 0) guideView.selectChannel(index);
        if (scroll && index >= 0) handler.post(new ScrollRunnable(this, index, 0));
    }

    // ---- playlists, EPG, reminders, recordings ----

    /** Downloads the playlists again: one playlist, or all enabled ones when the id is null. */
    public void refreshPlaylist(Long playlistId) {
        setStatus("Afspeellijst laden\u2026");
        executor.execute(new BackgroundTask(this, playlistId));
    }

    /** Downloads the EPG of the enabled playlists. */
    public void refreshEpg() {
        ArrayList<Channel> list = channels;
        executor.execute(() -> refreshGuide(list));
    }

    /** Imports the XMLTV guide of every enabled playlist for these channels; runs on the executor. */
    public void refreshGuide(ArrayList<Channel> list) {
        ArrayList<app.ui.Playlist> playlists = database.getPlaylists();
        boolean any = false;
        // No enabled playlist with an EPG url: ActionTask 4 runs instead, and nothing is
        // downloaded.
        for (app.ui.Playlist p : playlists) any |= p.enabled && !p.epgUrl.isEmpty();
        if (!any) {
            runOnUiThread(new ActionTask(this, 4));
            return;
        }
        runOnUiThread(new ActionTask(this, 5));
        int total = 0;
        StringBuilder errors = new StringBuilder();
        for (app.ui.Playlist p : playlists) {
            if (!p.enabled || p.epgUrl.isEmpty()) continue;
            ArrayList<Channel> own = new ArrayList<>();
            // Each playlist's guide is matched only against its own channels.
            for (Channel c : list) if (c.playlistId == p.id) own.add(c);
            try {
                // The playlist's user agent, cleared in finally even after an error, so the next
                // import does not use it.
                PlaylistUtils.userAgent.set(prefs.getString("ua:" + p.id, ""));
                total += PlaylistUtils.importXmltv(database, p.epgUrl, own, 2, true, true);
            } catch (Exception e) {
                if (errors.length() != 0) errors.append(", ");
                errors.append(p.name).append(": ").append(e.getMessage());
            } finally {
                PlaylistUtils.userAgent.remove();
            }
        }
        String status = errors.length() == 0 ? "EPG: " + total + " kanalen" : "EPG fout: " + errors;
        // epg_time only advances when every playlist succeeded. The status text is always
        // replaced.
        prefs.edit().putLong("epg_time", errors.length() == 0 ? System.currentTimeMillis() : prefs.getLong("epg_time", 0))
                .putString("epg_status", status).apply();
        runOnUiThread(new ActionTask(this, 6));
        runOnUiThread(new ActionTask(this, 7));
    }

    /** Reads the reminders from the database; any thread. */
    public void reloadReminders() {
        executor.execute(() -> {
            ArrayList<String[]> rows = database.getReminders();
            runOnUiThread(() -> {
                reminders = rows;
                updateReminders();
            });
        });
    }

    /** Marks the programmes with a reminder in the guide. */
    public void updateReminders() {
        HashSet<String> keys = new HashSet<>();
        for (String[] r : reminders) {
            Channel c = channelsById.get(r[0]);
            // Keys are "id|start", the same form showReminderDialog and showActions look up. A
            // reminder whose channel is gone keeps its stored value.
            keys.add((c != null ? c.id : r[0]) + "|" + r[1]);
        }
        guideView.reminderKeys = keys;
        guideView.invalidate();
    }

    /** Reads the scheduled and running recordings for the guide marks; any thread. */
    public void reloadRecordings() {
        executor.execute(() -> {
            HashSet<String> keys = new HashSet<>();
            // Recording keys are "url|start", by url rather than by channel id. The cursor closes
            // with the try.
            try (Cursor c = database.getReadableDatabase().rawQuery("SELECT url,start FROM rec WHERE state<2", null)) {
                while (c.moveToNext()) keys.add(c.getString(0) + "|" + c.getLong(1));
            }
            runOnUiThread(() -> {
                guideView.recordingKeys = keys;
                guideView.invalidate();
                if (page == 3) recordingsScreen.reload();
            });
        });
    }

    /** Adds a recording of {@code url} on the channel between start and stop. */
    public void scheduleRecording(Channel channel, String url, long start, long stop) {
        Program program = guideView.findProgramAt(channel, start);
        String title = program != null && !program.placeholder ? program.title : channel.displayName;
        executor.execute(() -> {
            // A new row starts with state 0, no file and size 0.
            database.getWritableDatabase().execSQL("INSERT INTO rec(url,channel,title,start,stop,file,state,size) VALUES(?,?,?,?,?,'',0,0)",
                    new Object[]{url, channel.displayName, title, start, stop});
            // After the insert, so the next alarm takes the new recording into account.
            Recorder.scheduleNextAlarm(this);
            reloadRecordings();
        });
        showMessage("Opname gepland: " + title);
    }

    /** Date, start time and duration of a recording; a programme fills them in. */
    public void showRecordDialog(Channel channel, Program program) {
        if (channel == null) {
            showMessage("Geen kanaal gekozen");
            return;
        }
        long now = System.currentTimeMillis();
        long start = program != null ? program.start : now;
        // Without a programme the recording defaults to one hour from now.
        long duration = program != null ? program.stop - program.start : 3600000L;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", GuideView.dutchLocale);
        EditText date = new EditText(this), time = new EditText(this), length = new EditText(this);
        date.setText(new SimpleDateFormat("dd-MM-yyyy", GuideView.dutchLocale).format(new Date(start)));
        time.setText(timeFormat.format(new Date(start)));
        // Hours and zero-padded minutes: 5400000 ms gives "1:30".
        length.setText(String.format(Locale.ROOT, "%d:%02d", duration / 3600000L, duration / 60000L % 60));
        date.setHint("Datum (dd-mm-jjjj)");
        time.setHint("Tijd (uu:mm)");
        length.setHint("Duur (u:mm)");
        LinearLayout form = menuController.wrapViews(date, time, length);
        // A programme that has started lies in the catch-up archive and is recorded from there.
        boolean catchup = program != null && program.start < now && channel.catchupDays > 0;
        new AlertDialog.Builder(this).setTitle("Opnemen: " + channel.displayName).setView(form)
                .setPositiveButton("Opnemen", new RecordingTimeDialogListener(this, dateFormat, date, time, length, channel, catchup, program))
                .setNegativeButton("Annuleren", null).show();
    }

    /** Adds or removes the reminder of a programme. */
    public void showReminderDialog(Channel channel, Program program) {
        if (program == null || program.placeholder) return;
        // The same "id|start" key that updateReminders builds.
        boolean exists = guideView.reminderKeys.contains(channel.id + "|" + program.start);
        new ReminderUpdater(this, channel, program, exists, 1).run();
    }

    // ---- playback ----

    /** Options for the renderers of a new player; the channel's decoder preference picks software decoding. */
    public RendererFactory playerBuilder(Channel channel) {
        // With "Audio doorvoer" the sink passes the sound on as is; otherwise AudioDelaySink is in its chain.
        RendererFactory factory = new RendererFactory(this, prefs.getBoolean("passthrough", false));
        // -1 when unset; only the value 1 changes the decoders.
        int video = channel == null ? -1 : prefs.getInt("vdec:" + channel.id, -1);
        int audio = channel == null ? -1 : prefs.getInt("adec:" + channel.id, -1);
        factory.preferSoftware = video == 1;
        factory.trackSelector = new app.ui.DecoderSelector(audio == 1, video == 1);
        return factory;
    }

    public l.G_2 createPlayer(RendererFactory factory) {
        l.G_2 created = new l.G_2(this);
        created.renderers = factory.createRenderers(handler, created.componentListener, created.componentListener,
                created.componentListener, created.componentListener);
        created.l_3.a(new PlayerEventListener(this));
        return created;
    }

    public void releasePlayer(l.s_2 released) {
        if (released == null) return;
        l.G_2 p = (l.G_2) released;
        activePlayers.remove(p);
        p.H();
        // The keep-screen-on flag is cleared only when no player is left in activePlayers.
        if (activePlayers.isEmpty()) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Hands the url to the player as its only media item and starts it at {@code startMs}. */
    public void startMedia(String url, long startMs) {
        e.z_2 noDrm = null;
        e.v_2 clipping = new e.v_2();
        e.y_2 drmBuilder = new e.y_2(0);
        List keys = Collections.emptyList();
        n0.a0_2 emptyItems = n0.a0_2.n;
        e.A_2 liveBuilder = new e.A_2();
        e.D_2 requestMetadata = e.D_2.a;
        Uri uri = url == null ? null : Uri.parse(url);
        // The type is given only for urls that contain .m3u8; for other urls it stays null.
        String mimeType = url != null && url.contains(".m3u8") ? "application/x-mpegURL" : null;
        e.C_2 localConfig = uri == null ? null
                : new e.C_2(uri, mimeType, (UUID) drmBuilder.d != null ? new e.z_2(drmBuilder) : noDrm, keys, null, emptyItems, null, -9223372036854775807L);
        n0.a0_2 mediaItems = n0.I_2.n(new e.G_2("", new e.x_2(clipping), localConfig, new e.B_2(liveBuilder), e.J.H, requestMetadata));
        // Closes the previous measurement before the new StreamStats replaces it, so that stream
        // is still recorded.
        endStream(null);
        streamStats = new app.ui.StreamStats(url);
        player.N();
        ArrayList items = player.f(mediaItems);
        player.N();
        player.C(items, 0, startMs > 0 ? startMs : -9223372036854775807L, true);
        player.y();
        player.c();
    }

    /** Main player state for the measured stream: 3 ready, 2 re-buffering, 1 idle or 4 ended ends it. */
    public void measureStream(int state) {
        app.ui.StreamStats stats = streamStats;
        if (stats == null) return;
        long now = System.currentTimeMillis();
        // The first ready state gives the start-up time. Created at t and ready at t + 1200 ms
        // gives startMs 1200.
        if (state == 3 && stats.lastPlayedAt < 0) {
            stats.lastPlayedAt = now;
            stats.startMs = now - stats.createdAt;
        } else if (state == 3 && stallStart > 0) {
            stats.stallMs += now - stallStart;
            stallStart = 0;
        } else if (state == 2 && stats.lastPlayedAt >= 0 && stallStart == 0) {
            stats.stalls++;
            stallStart = now;
        } else if (state == 1 || state == 4) {
            endStream(null);
        }
    }

    /** Records the measured stream that ended, with the error text when it failed. */
    public void endStream(String error) {
        app.ui.StreamStats stats = streamStats;
        if (stats == null) return;
        // Cleared first, so a second call records nothing twice.
        streamStats = null;
        long now = System.currentTimeMillis();
        if (stallStart > 0) stats.stallMs += now - stallStart;
        stallStart = 0;
        // From the first ready state to the end, stalls included.
        if (stats.lastPlayedAt >= 0) stats.playMs = now - stats.lastPlayedAt;
        if (error != null) stats.lastError = error;
        healthStore.record(stats);
    }

    /** Source of a channel: the preferred one of its sources, else the channel url. */
    public String sourceFor(Channel channel) {
        String preferred = (String) organizer.mapFor("srcpref").get(channel.id);
        // A preferred source that is no longer among the channel's sources is ignored.
        if (preferred != null && organizer.expandSources(channel.id).contains(preferred)) return preferred;
        return channel.url;
    }

    /** Starts live playback; {@code zap} true is an explicit channel change by the user. */
    public void playChannel(Channel channel, boolean zap) {
        if (channel == null) return;
        // While the guard waits, it returns false; it calls playChannel again once access is
        // granted.
        if (!accessGuard.guardChannel(channel, () -> playChannel(channel, zap))) return;
        // External playback can be chosen per channel or for the whole group.
        if (prefs.getBoolean("ext:" + channel.id, false) || prefs.getBoolean("extg:" + getChannelGroup(channel), false)) {
            openExternal(sourceFor(channel));
            return;
        }
        saveVodPosition();
        hideOverlays();
        if (viewMode == 4) streamSlotManager.showPlayers(channel);
        // Same object with no film playing: the player is kept, and only restarted if it stopped.
        boolean same = channel == currentChannel && currentEntry == null;
        // Only an explicit change remembers the channel for "recent".
        if (zap && currentChannel != null && currentChannel != channel) previousChannel = currentChannel;
        currentEntry = null;
        if (!same) {
            currentChannel = channel;
            currentSource = sourceFor(channel);
            // Each channel gets a player built with its own decoder preference.
            releasePlayer(player);
            player = createPlayer(playerBuilder(channel));
            player.F(playerSurface);
            startMedia(currentSource, 0);
            executor.execute(new app.ui.ActionRunnable(this, channel.url, 10));
        } else if (!player.isPlaying()) {
            // A fresh measurement when the previous one has already ended.
            if (streamStats == null) streamStats = new app.ui.StreamStats(currentSource);
            player.prepare();
            player.play();
        }
        showPlayer();
        selectChannel(channel, false);
        if (zap) setPanelMode(2);
        handler.removeCallbacks(infoTimeout);
        // The pref is in seconds, 5 by default.
        handler.postDelayed(infoTimeout, prefs.getInt("timeout", 5) * 1000L);
    }

    public final Runnable infoTimeout = new Runnable() {
        @Override public void run() { if (panelMode == 2) hideOverlays(); } };

    /** Plays a past programme from the catch-up archive, or live when it is still running. */
    public void playProgram(Channel channel, Program program) {
        long now = System.currentTimeMillis();
        // A future or unknown programme plays the channel live.
        if (program == null || program.placeholder || program.start > now) {
            playChannel(channel, true);
            return;
        }
        if (!GuideView.isWithinCatchupWindow(channel, program, now)) {
            playChannel(channel, true);
            return;
        }
        PendingEntry entry = new PendingEntry();
        entry.title = channel.displayName;
        entry.subtitle = program.title;
        entry.url = PlaylistUtils.buildCatchupUrl(channel, program.start, program.stop, now);
        entry.channel = channel;
        entry.type = "c";
        playEntry(entry, 0);
    }

    /** Stops what plays before a play request from the phone. */
    public void preparePlayback() {
        hideOverlays();
        if (viewMode == 4) streamSlotManager.showPlayers(null);
        saveVodPosition();
    }

    /** Plays a film, an episode or a recording from {@code startPos} ms. */
    public void playEntry(PendingEntry entry, long startPos) {
        saveVodPosition();
        // An entry without a channel takes the one now playing.
        if (entry.channel == null) entry.channel = currentChannel;
        currentEntry = entry;
        startMedia(entry.url, startPos);
        hideOverlays();
        // Set directly rather than by showPage, so menuMode keeps its value.
        page = 0;
        vodPage.setVisibility(View.GONE);
        recordingsPage.setVisibility(View.GONE);
        searchPage.setVisibility(View.GONE);
        startScreen.setVisibility(View.GONE);
        viewMode = 1;
        guideView.setVisibility(View.GONE);
        playerFrame.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
        playerFrame.requestFocus();
        setPanelMode(2);
        handler.removeCallbacks(infoTimeout);
        handler.postDelayed(infoTimeout, prefs.getInt("timeout", 5) * 1000L);
    }

    /** Stores the position of the film or episode now playing, for "Hervatten". */
    public void saveVodPosition() {
        PendingEntry entry = currentEntry;
        // Entries without a key, such as catch-up, store no position.
        if (entry == null || entry.key == null || player == null) return;
        long pos = player.getCurrentPosition(), dur = player.getDuration();
        // Near the end the position is dropped, so the next start is from the beginning.
        long keep = dur > 0 && pos > dur - 120000L ? 0 : pos;
        String key = entry.key, type = entry.type, sid = entry.parentId;
        // Written at once: the detail screen shown next reads it for "Hervatten".
        database.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO vodpos(key,type,sid,pos,dur,ts) VALUES(?,?,?,?,?,?)",
                new Object[]{key, type, sid, keep, dur, System.currentTimeMillis()});
    }

    /** Runs a play request from the phone for a film or episode. */
    public void runTask(TaskRunnable task) {
        task.run();
    }

    /** One step of continuous seeking: 10 s per second, in the direction of seekDirection. */
    public void seekStep() {
        // Clamped to 0 at the start and to the duration when known. From 5000 ms going back gives
        // 0.
        long target = Math.max(0, player.getCurrentPosition() + seekDirection * 10000L);
        long duration = player.getDuration();
        if (duration > 0) target = Math.min(target, duration);
        player.seekTo(player.getCurrentIndex(), target);
    }

    /** Resume position as h:mm:ss or m:ss. */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        // 3725000 ms gives "1:02:05"; 65000 ms gives "1:05".
        return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    // ---- guide callbacks ----

    public void onGuideSelectionChanged(Channel channel, Program program) {
        if (channel != null) guideView.selectedChannelId = channel.id;
    }

    /** Left at the live point: the groups menu. */
    public void onGuideLeftExit() {
        showGroupsMenu();
    }

    /** OK in the guide, with the action chosen for it. */
    public void onGuideAction(String action, Channel channel, Program program) {
        if (channel == null) return;
        runAction(action == null ? "watch" : action, channel, program);
    }

    /** Runs a key action id of the "g" or "p" key map. */
    public void runAction(String action, Channel channel, Program program) {
        switch (action) {
            case "watch":
                // A past programme inside the catch-up window plays from the archive, as in the search results.
                if (program != null && program.stop <= System.currentTimeMillis()
                        && GuideView.isWithinCatchupWindow(channel, program, System.currentTimeMillis())) playProgram(channel, program);
                else playChannel(channel, true);
                break;
            case "fromstart": playProgram(channel, program); break;
            case "external": openExternal(channel); break;
            // No break outside the player: "menu" falls through to "actions".
            case "menu": if (viewMode == 1) { showPlayerMenu(); break; }
            case "actions": showActions(channel, program); break;
            case "groups": showGroupsMenu(); break;
            case "desc": case "info": showChannelInfo(channel); break;
            case "search": new ActionTask(this, 18).run(); break;
            case "settings": new ActionTask(this, 22).run(); break;
            case "chopt": if (channel != null) accessGuard.guardSection(2, new app.ui.ChannelActionRunnable(this, channel, 3)); break;
            case "gropt":
                if (channel != null) accessGuard.guardSection(3, new app.ui.ActionRunnable(this, getChannelGroup(channel), 4));
                break;
            case "fav": toggleFavorite(channel); break;
            case "player":
                // The guide stopped the live stream; going back restarts it.
                if (currentEntry == null && currentChannel != null) playChannel(currentChannel, false);
                else if (currentEntry != null) showPlayer();
                break;
            case "record":
                // In the guide this key only refreshes the recordings.
                if (viewMode == 0) { recordingsScreen.refresh(); break; }
                // "Start/stop opname": a running recording of this channel is offered to stop.
                for (app.ui.Recording running : database.getRecordings("state=1")) {
                    // Stops at the first running recording of this channel, without opening the
                    // record dialog.
                    if (channel != null && running.url.equals(channel.url)) { new app.ui.RecordingConfirmTask(this, running, 0).run(); return; }
                }
                showRecordDialog(channel, null);
                break;
            case "recent": if (previousChannel != null) playChannel(previousChannel, true); break;
            case "guide": showGuide(false); break;
            case "overlay": showGuide(true); break;
            case "next": zap(1); break;
            case "prev": zap(-1); break;
            case "browse_next": browse(1); break;
            case "browse_prev": browse(-1); break;
            case "history": showHistory(); break;
            case "playpause": if (player.isPlaying()) player.pause(); else player.play(); break;
            case "live": new ActionTask(this, 8).run(); break;
            case "stop": {
                // A film, episode or recording returns to where it was started from.
                Runnable done = currentEntry == null ? null : currentEntry.onDone;
                // onDone is read before currentEntry is cleared.
                saveVodPosition(); player.H(); currentEntry = null;
                if (done != null) done.run(); else showGuide(false);
                break;
            }
            case "multiview": streamSlotManager.showEmptyScreen(currentChannel); break;
            default: break;
        }
    }

    /** "Toon menu" over the player: the display options and the channel options (decoders). */
    public void showPlayerMenu() {
        ArrayList<String[]> rows = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        rows.add(new String[]{"Weergave modus"});
        actions.add(new ActionTask(this, 13));
        rows.add(new String[]{"Sleep timer"});
        actions.add(new ActionTask(this, 14));
        rows.add(new String[]{"Audio offset"});
        actions.add(new ActionTask(this, 29));
        rows.add(new String[]{"Beeld-in-beeld"});
        actions.add(new ActionTask(this, 26));
        rows.add(new String[]{"Kanaal opties"});
        actions.add(() -> runAction("chopt", currentChannel, null));
        showChoiceDialog("Menu", rows, 0, new app.ui.ValueListener(3, actions));
    }

    /** Programme actions: watch, from start, record, reminder. */
    public void showActions(Channel channel, Program program) {
        ArrayList<String[]> rows = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        rows.add(new String[]{"Bekijk kanaal"});
        actions.add(() -> playChannel(channel, true));
        if (program != null && !program.placeholder) {
            long now = System.currentTimeMillis();
            if (program.start < now && channel.catchupDays > 0) {
                rows.add(new String[]{"Bekijk vanaf begin"});
                actions.add(new ActivityTask(this, channel, program, 3));
            }
            if (program.stop > now) {
                rows.add(new String[]{"Opnemen"});
                actions.add(new ActivityTask(this, channel, program, 0));
            }
            rows.add(new String[]{"Opnemen met eigen tijden"});
            actions.add(new ActivityTask(this, channel, program, 1));
            if (program.start > now) {
                rows.add(new String[]{guideView.reminderKeys.contains(channel.id + "|" + program.start) ? "Herinnering verwijderen" : "Herinnering"});
                actions.add(new ActivityTask(this, channel, program, 2));
            }
        }
        rows.add(new String[]{"Kopieer naar groep"});
        actions.add(new app.ui.ChannelActionRunnable(this, channel, 7));
        rows.add(new String[]{"Zichtbaarheid beheren"});
        actions.add(new app.ui.ActionRunnable(this, getChannelGroup(channel), 5));
        if (groupIndex == 0) {
            rows.add(new String[]{"Favorieten opnieuw ordenen"});
            ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
            for (Channel c : groupChannels) { ids.add(c.id); names.add(c.displayName); }
            actions.add(() -> menuController.showReorderMenu("Favorieten opnieuw ordenen", ids, names, new app.ui.ListSaver(menuController, 1)));
        }
        rows.add(new String[]{"Kanaal opties"});
        actions.add(() -> runAction("chopt", channel, program));
        // Search and the VOD section: films, series and my list (ActionTask 18-21).
        for (int kind = 18; kind <= 21; kind++) actions.add(new ActionTask(this, kind));
        for (String label : new String[]{"Zoeken", "Films", "Series", "Mijn lijst"}) rows.add(new String[]{label});
        showChoiceDialog(program != null && !program.placeholder ? program.title : channel.displayName, rows, 0, new app.ui.ValueListener(3, actions));
    }

    public void openExternal(Channel channel) {
        // A playing film or recording takes precedence over the channel.
        String url = currentEntry != null ? currentEntry.url : channel == null ? null : sourceFor(channel);
        if (url != null) openExternal(url);
    }

    /** Hands the url to another video app. */
    public void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
        } catch (android.content.ActivityNotFoundException e) {
            showMessage("Geen externe speler gevonden");
        }
    }

    /** Next or previous channel of the group. */
    public void zap(int step) {
        if (groupChannels.isEmpty()) return;
        int index = currentChannel == null ? -1 : groupChannels.indexOf(currentChannel);
        // Java's % keeps the sign, hence + size. With 10 channels, -1 + 1 gives 0 and 0 - 1 gives
        // 9. With nothing playing, step 1 starts at 0.
        int next = ((index + step) % groupChannels.size() + groupChannels.size()) % groupChannels.size();
        playChannel(groupChannels.get(next), true);
    }

    /** Info bar of the next or previous channel, without switching. */
    public void browse(int step) {
        if (groupChannels.isEmpty()) return;
        int index = guideView.selectedIndex + step;
        // Unlike zap, browsing stops at the ends instead of wrapping.
        if (index < 0 || index >= groupChannels.size()) return;
        guideView.selectChannel(index);
        Channel channel = groupChannels.get(index);
        Program now = guideView.findProgramAt(channel, System.currentTimeMillis());
        infoBar.setVisibility(View.VISIBLE);
        infoTitle.setText(channel.number + "  " + channel.displayName);
        infoProgram.setText(now == null || now.placeholder ? "Geen programma-informatie" : now.title);
        infoDescription.setText(now == null || now.description == null ? "" : now.description);
        handler.removeCallbacks(infoTimeout);
        panelMode = 2;
        handler.postDelayed(infoTimeout, prefs.getInt("timeout", 5) * 1000L);
    }

    /** Info bar of the channel the channel list selection settled on (selectionTask). */
    public void showListSelection() {
        if (selectedPosition < 0 || selectedPosition >= groupChannels.size()) return;
        Channel channel = groupChannels.get(selectedPosition);
        Program now = guideView.findProgramAt(channel, System.currentTimeMillis());
        infoTitle.setText(channel.number + "  " + channel.displayName);
        infoProgram.setText(now == null || now.placeholder ? "Geen programma-informatie" : now.title);
        infoDescription.setText(now == null || now.description == null ? "" : now.description);
    }

    /** Stops playback and closes the app after {@code minutes}; 0 cancels the timer. */
    public void setSleepTimer(int minutes) {
        handler.removeCallbacks(sleepTimer);
        if (minutes > 0) {
            // Each call cancels the previous timer. A value of 0 or less only cancels.
            handler.postDelayed(sleepTimer, minutes * 60000L);
            showMessage("TVZ stopt over " + minutes + " min");
        }
    }

    public final Runnable sleepTimer = new Runnable() {
        @Override public void run() {
            saveVodPosition();
            player.H();
            finish();
        } };

    /** Applies the display mode (pref "aspect", a row of aspectModes) to the player view. */
    public void applyAspect() {
        // Clamped, so an out-of-range stored value still picks a valid mode.
        int mode = Math.max(0, Math.min(prefs.getInt("aspect", 0), aspectModes.length - 1));
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) playerSurface.getLayoutParams();
        int width = playerFrame.getWidth(), height = playerFrame.getHeight();
        if (mode == 0 && width > 0 && height > 0) {
            // Passend: the largest 16:9 area that fits, centred.
            int w = Math.min(width, height * 16 / 9);
            params.width = w;
            params.height = w * 9 / 16;
        } else if (mode == 2 && width > 0 && height > 0) {
            // Inzoomen: a third larger than the screen, the edges cut off.
            params.width = width * 4 / 3;
            params.height = height * 4 / 3;
        } else {
            params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.gravity = android.view.Gravity.CENTER;
        playerSurface.setLayoutParams(params);
    }

    /** The last watched channels. */
    public void showHistory() {
        ArrayList<Channel> list = new ArrayList<>();
        // Urls of channels that are no longer loaded are skipped.
        for (String url : database.getHistoryUrls(20)) {
            Channel c = channelsById.get(url);
            if (c != null) list.add(c);
        }
        ArrayList<String[]> rows = new ArrayList<>();
        for (Channel c : list) rows.add(new String[]{c.number + "  " + c.displayName});
        if (rows.isEmpty()) {
            showMessage("Nog geen geschiedenis");
            return;
        }
        showChoiceDialog("Geschiedenis", rows, 0, new SelectionListener(this, list, 1));
    }

    // ---- keys ----

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // A new press forgets a long press whose release went to another window (a dialog it opened).
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) longPressedKey = -1;
        if (event.getAction() == KeyEvent.ACTION_UP && code == longPressedKey) {
            longPressedKey = -1;
            return true;
        }
        // Digits act on release, and only over the player.
        if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9 && viewMode == 1 && event.getAction() == KeyEvent.ACTION_UP) {
            typeDigit(code - KeyEvent.KEYCODE_0);
            return true;
        }
        // Panels, pages and dialogs handle their own keys; Back closes them.
        if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && closeTopPanel()) return true;
        // The down event is consumed while a panel is open, so only the release handled above
        // closes it.
        if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && panelOpen()) return true;
        // The VOD grid reaches its categories as the guide reaches its groups: left at the first column, or the groups key.
        if (page == 2 && event.getAction() == KeyEvent.ACTION_DOWN && !panelOpen() && vodBrowser.detailContainer.getVisibility() != View.VISIBLE) {
            String key = TvzUtils.keyCodeToAction(code, "g", false);
            // Without a selection the position is -1, which also counts as the first column.
            if (code == KeyEvent.KEYCODE_DPAD_LEFT && vodBrowser.gridView.getSelectedItemPosition() % vodBrowser.gridView.getNumColumns() <= 0
                    || key != null && "groups".equals(TvzUtils.getStoredKeyAction(prefs, "g", key))) {
                focusMenu();
                return true;
            }
        }
        if (panelOpen() || page != 0 || startScreen.getVisibility() == View.VISIBLE || viewMode == 4) return super.dispatchKeyEvent(event);
        String map = viewMode == 0 ? "g" : "p";
        String name = TvzUtils.keyCodeToAction(code, map, false);
        if (name == null) return super.dispatchKeyEvent(event);
        // The guide moves its own selection and handles OK itself.
        if (viewMode == 0 && (name.equals("ok") || name.equals("up") || name.equals("down") || name.equals("left")
                || name.equals("right") || name.equals("chup") || name.equals("chdown"))) return super.dispatchKeyEvent(event);
        // Left and right seek only while a film, episode or recording plays.
        if (viewMode == 1 && (name.equals("left") || name.equals("right")) && isSeekable()) return seekKey(event, name.equals("left") ? -1 : 1);
        String longName = TvzUtils.keyCodeToAction(code, map, true);
        // Short press: pendingKey is set here and the action runs on release. Long press: the
        // first repeat runs it, and longPressedKey drops the release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                pendingKey = code;
            } else if (pendingKey == code && longName != null) {
                pendingKey = -1;
                longPressedKey = code;
                runKey(map, longName);
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && pendingKey == code) {
            pendingKey = -1;
            runKey(map, name);
        }
        return true;
    }

    public void runKey(String map, String keyName) {
        String action = TvzUtils.getStoredKeyAction(prefs, map, keyName);
        if (action == null || action.equals("none")) return;
        Channel channel = viewMode == 0 ? guideView.getSelectedChannel() : currentChannel;
        Program program = viewMode == 0 ? guideView.getSelectedProgram()
                : channel == null ? null : guideView.findProgramAt(channel, System.currentTimeMillis());
        runAction(action, channel, program);
    }

    public boolean isSeekable() {
        return currentEntry != null;
    }

    /** Left/right while a film, episode or recording plays: hold to seek continuously. */
    public boolean seekKey(KeyEvent event, int direction) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Repeated down events while held do nothing more; seekTicker keeps seeking.
            if (seekDirection == 0) {
                seekDirection = direction;
                seekStep();
                handler.postDelayed(seekTicker, 1000);
            }
        } else {
            seekDirection = 0;
            handler.removeCallbacks(seekTicker);
        }
        return true;
    }

    public final StringBuilder typedNumber = new StringBuilder();
    public final Runnable numberTimeout = new Runnable() {
        @Override public void run() {
            // At most 5 digits, so the number fits an int. The first channel with that number
            // plays.
            int number = Integer.parseInt(typedNumber.toString());
            typedNumber.setLength(0);
            setStatus("");
            for (Channel c : channels) if (c.number == number) { playChannel(c, true); return; }
            showMessage("Kanaal " + number + " bestaat niet");
        } };

    /** Digits choose a channel number; it is played 1.5 s after the last digit. */
    public void typeDigit(int digit) {
        if (typedNumber.length() >= 5) return;
        typedNumber.append(digit);
        setStatus(typedNumber.toString());
        handler.removeCallbacks(numberTimeout);
        // Each digit restarts the 1.5 s wait.
        handler.postDelayed(numberTimeout, 1500);
    }

    public boolean panelOpen() {
        return sideMenu.getVisibility() == View.VISIBLE || menuController.isPanelVisible()
                || (viewMode == 1 && panelMode == 1);
    }

    /** Back: closes the top panel or page; returns false when nothing was open. */
    public boolean closeTopPanel() {
        // The order sets which open item Back closes first.
        if (menuController.isPanelVisible()) { menuController.popLevel(); return true; }
        if (sideMenu.getVisibility() == View.VISIBLE) { closeMenu(); return true; }
        if (viewMode == 1 && panelMode != 0) { hideOverlays(); return true; }
        if (page == 2 && vodBrowser.detailContainer.getVisibility() == View.VISIBLE) { vodBrowser.showBrowse(); return true; }
        if (page != 0) {
            // Leaving another page while a film is loaded resumes it at its current position.
            if (currentEntry != null) { playEntry(currentEntry, player.getCurrentPosition()); return true; }
            showGuide(false);
            return true;
        }
        if (viewMode == 4) { streamSlotManager.showPlayers(null); return true; }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (closeTopPanel()) return;
        if (viewMode == 1 && currentEntry != null) { new ActionTask(this, 12).run(); return; }
        super.onBackPressed();
    }

    /** Voice search result (request 41 from SearchController). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 41 || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // The results are ordered by confidence, so the first is the best match.
        if (results != null && !results.isEmpty()) searchController.searchField.setText(results.get(0));
    }
}
