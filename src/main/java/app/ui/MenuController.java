/*
 * Runs the settings panel as a stack of Level objects. pushMenu starts a fresh stack and shows the
 * panel, pushLevel goes one level deeper, and popLevel goes back and hides the panel once the
 * stack is empty. Each Level supplies its items on demand: refreshList asks the top level for its
 * SwitchItems, keeps them in items, and turns them into string rows for the one shared
 * MenuAdapter. Item factories pair a value supplier with a task. Dialogs for adding or editing
 * playlists and for text input are built here too, and they report back through listener objects.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import nl.taltaria.MainActivity;

/** Beheer van de instellingenmenu's: de backstack van niveaus, de lijst die erbij hoort
 *  en de dialogen voor afspeellijsten. */
public final class MenuController {

    /**
     * Key name and description pairs listed only for source "g"; any other source gets fixedKeys
     * instead.
     */
    public static final String[][] remoteKeys = {
            { "Omhoog / Omlaag", "Vorig / volgend kanaal" },
            { "Links", "Eerdere programma's; bij het huidige programma: groepen en menu" },
            { "Lang Links / Terugspoelen", "Terugkijken (archief)" },
            { "Rechts", "Blader naar volgende programma's" },
            { "CH+ / CH-", "Schuif kanalen pagina omhoog / omlaag" },
    };
    /**
     * Keys listed for every source other than "g"; index 0 is the label and StringSupplier
     * gets the pair with index 0.
     */
    public static final String[][] fixedKeys = {
            { "0\u20139", "Kanaalnummer kiezen" },
            { "Terug bij een open paneel", "Sluit het paneel" },
    };
    public static final String[] sortModes = { "Op volgorde in afspeellijst", "Alfabetisch", "Handmatig" };
    public static final String[] sourceTypes = { "Hardware", "Software" };
    public static final String[] sourceOptions = { "Standaard", "Hardware", "Software" };

    public final MenuAdapter adapter = new MenuAdapter();
    /**
     * The top element is the visible level; each Level stores the selection to restore when the
     * level above it is popped.
     */
    public final ArrayDeque<Level> backStack = new ArrayDeque<>();
    /**
     * Replaced on each refreshList with the top level's items, in the same order as the adapter
     * rows.
     */
    public List<SwitchItem> items = new ArrayList<>();
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final View panel;
    public final TextView titleView;
    public final ListView listView;

    /**
     * The adapter and click listener are attached once here; the adapter lives as long as the
     * controller, so later refreshes only swap its rows.
     */
    public MenuController(MainActivity activity, View panel, TextView titleView, ListView listView) {
        this.activity = activity;
        prefs = activity.prefs;
        this.panel = panel;
        this.titleView = titleView;
        this.listView = listView;
        listView.setAdapter(adapter);
        ViewAnimations.attachKeyNavigation(listView, false);
        listView.setOnItemClickListener(new MenuItemClickListener(2, this)); }

    /** Tussenkop in een lijst; niet selecteerbaar. */
    public static SwitchItem add(String t) {
        // Setting header makes refreshList add the "h" marker, so MenuAdapter draws the row as a
        // disabled heading.
        SwitchItem x = new SwitchItem(t, null, null); x.header = true; return x; }

    /** Seconden als [+|-]m:ss. */
    public static String formatOffset(int seconds) {
        // The sign is taken once, and minutes and seconds come from the absolute value so they
        // stay non-negative. For example, -75 gives "-1:15", 5 gives "+0:05" and 0 gives "0:00".
        return (seconds < 0 ? "-" : seconds > 0 ? "+" : "") + Math.abs(seconds) / 60
                + ":" + String.format(Locale.ROOT, "%02d", Math.abs(seconds) % 60); }

    public static String[] toStrings(int[] v) {
        String[] o = new String[v.length];
        for (int i = 0; i < v.length; ++i) o[i] = String.valueOf(v[i]);
        return o; }

    public void showAddPlaylistDialog() {
        new AlertDialog.Builder(activity).setTitle("Afspeellijst toevoegen")
                .setItems(new String[] { "Xtream Codes", "M3U afspeellijst" },
                        new DialogAction(2, this))
                .show(); }

    /** Sluit het bovenste niveau. Een volgorde-niveau geeft eerst de nieuwe volgorde door;
     *  is de backstack daarna leeg, dan gaat het paneel dicht. */
    public void popLevel() {
        // The level is removed first, and then its reorder callback, if any, receives the edited
        // order; in this class this is the only place onDone is called.
        ReorderState state = backStack.pop().reorder;
        if (state != null) state.onDone.accept(state.order);
        // When nothing is left the panel closes, and focus goes back to the guide only when
        // viewMode is 0.
        if (backStack.isEmpty()) {
            panel.setVisibility(View.GONE);
            if (activity.viewMode == 0) activity.guideView.requestFocus();
        } else {
            // The parent level's selection, saved by pushLevel, is read before refreshList and
            // applied after it, so it indexes the rebuilt rows.
            int selection = backStack.peek().selection;
            titleView.setText(backStack.peek().title);
            refreshList();
            listView.setSelection(selection);
            listView.requestFocus();
            ViewAnimations.fadeSlideIn((View) listView.getParent(), -1);
        } }

    /** Item met een keuze uit {@code values}, getoond met {@code labels}. */
    public SwitchItem createItem(String label, String key, int[] values, String[] labels, int def,
                                 Runnable onChange) {
        // The supplier and the PrefCycler get the same key, default and values, so the label shown
        // and the value cycled refer to one preference.
        return new SwitchItem(label,
                new IndexedPrefSupplier(this, key, def, values, labels),
                new PrefCycler(this, key, def, values, onChange)); }

    public EditText createEditText(String hint, String text, boolean password) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setText(text);
        // Without the password flag the field keeps EditText's default input type.
        if (password) field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return field; }

    public boolean isPanelVisible() {
        return panel.getVisibility() == View.VISIBLE; }

    /** Knoppen van een bron, gevolgd door de vaste knoppen en een herstel-optie. */
    public ArrayList<SwitchItem> buildButtonItems(String source) {
        ArrayList<SwitchItem> list = new ArrayList<>();
        // One row for each entry in this source's key map; ss[1] is the label and the whole pair
        // goes to the supplier and task. A heading, the fixed key rows and a reset row follow.
        for (String[] ss : TvzUtils.getKeyMap(source))
            list.add(new SwitchItem(ss[1], new PrefChoiceSupplier(this, source, ss), new MenuTask(this, source, ss, 11)));
        list.add(add("Vaste knoppen"));
        String[][] keys = source.equals("g") ? remoteKeys : fixedKeys;
        for (String[] ss : keys) list.add(new SwitchItem(ss[0], new StringSupplier(ss, 0), null));
        list.add(new SwitchItem("Standaardknoppen herstellen", null, new GroupActionTask(this, source, 0)));
        return list; }

    public void showM3uDialog(Playlist p) {
        EditText name = createEditText("Naam", p.name, false);
        EditText url = createEditText("Afspeellijst URL (.m3u / .m3u8)", p.url, false);
        EditText epg = createEditText("EPG URL (XMLTV, optioneel)", p.epgUrl, false);
        // Fields start with the playlist's current values; Volgende hands them and the playlist to
        // SourceDialogConfirm, and Annuleren has no listener.
        new AlertDialog.Builder(activity).setTitle("M3U afspeellijst")
                .setView(wrapViews(name, url, epg))
                .setPositiveButton("Volgende", new SourceDialogConfirm(this, url, p, name, epg))
                .setNegativeButton("Annuleren", null)
                .show(); }

    /** Groepen van een type, met per groep een zichtbaarheidsschakelaar. */
    public ArrayList<SwitchItem> buildGroupItems(String type) {
        ArrayList<String[]> groups = activity.database.getVodCategories(type);
        ArrayList<SwitchItem> list = new ArrayList<>();
        // An empty category list gives a single information row, without the show-all and hide-all
        // rows.
        if (groups.isEmpty()) {
            list.add(new SwitchItem("Nog geen categorie\u00ebn", new MessageSupplier(0, type), null));
            return list; }
        list.add(new SwitchItem("Toon alle groepen", null, new VisibilityTask(this, groups, type, 0)));
        list.add(new SwitchItem("Verberg alle groepen", null, new VisibilityTask(this, groups, type, 1)));
        list.add(add("Groepen"));
        for (String[] ss : groups) {
            // Each group's key is "v" + type + ":" + ss[0], while ss[1] is the label shown. For
            // example, type "movie" and ss[0] "12" give "vmovie:12".
            String key = "v" + type + ":" + ss[0];
            list.add(new SwitchItem(ss[1], new GroupMenuSupplier(this, key, 1), new GroupActionTask(this, key, 2))); }
        return list; }

    public void openSettings() {
        // The settings menu is not opened directly; a MenuAction with id 12 is handed to
        // accessGuard.guardSection for section 1.
        activity.accessGuard.guardSection(1, new MenuAction(this, 12)); }

    /** Opent het paneel met een nieuw hoofdniveau. */
    public void pushMenu(String title, Supplier supplier) {
        // Clearing first makes the new level the root, so popping it closes the panel; overlays
        // are hidden before the panel is shown.
        backStack.clear();
        activity.hideOverlays();
        pushLevel(new Level(title, supplier));
        panel.setVisibility(View.VISIBLE);
        listView.requestFocus(); }

    public SwitchItem createSubmenu(String title, Supplier supplier) {
        // The submenu row has no value supplier, so its value column stays empty in MenuAdapter.
        return new SwitchItem(title, null, new MenuTask(this, title, supplier, 12)); }

    public void pushLevel(Level l) {
        // onthoud waar de gebruiker stond voordat hij dieper gaat
        if (!backStack.isEmpty()) backStack.peek().selection = Math.max(0, listView.getSelectedItemPosition());
        backStack.push(l);
        titleView.setText(backStack.peek().title);
        refreshList();
        // A newly pushed level always starts on its first row.
        listView.setSelection(0);
        listView.requestFocus();
        ViewAnimations.fadeSlideIn((View) listView.getParent(), +1); }

    /** Kanaal opties van een kanaal, als nieuw hoofdniveau. */
    public void showChannelMenu(Channel channel) {
        pushMenu(channel.name, new ChannelSettingsSupplier(this, channel, activity.getChannelGroup(channel), 1)); }

    public void showQualityMenu(Channel channel) {
        pushMenu("Streamkwaliteit  \u2022  " + channel.name, new SourceListSupplier(this, channel, 1)); }

    /** Ververst het niveau bovenaan de backstack. */
    public void refreshList() {
        if (backStack.isEmpty()) return;
        // Items are fetched again from the level's supplier on every refresh, so shown values
        // follow current preferences; the third slot carries "h" for headings, as MenuAdapter
        // expects.
        items = (List<SwitchItem>) backStack.peek().items.get();
        List<String[]> rows = new ArrayList<>();
        for (SwitchItem x : items) rows.add(new String[] {
                x.name, x.supplier == null ? null : (String) x.supplier.get(), x.header ? "h" : null });
        adapter.setItems(rows); }

    /** Niveau om {@code ids} (getoond als {@code names}) te ordenen; bij het sluiten krijgt
     *  {@code onDone} de nieuwe volgorde. */
    public void showReorderMenu(String title, ArrayList ids, ArrayList names, Consumer onDone) {
        // The Level keeps the ReorderState so popLevel can pass the final order to onDone.
        ReorderState state = new ReorderState(ids, names, onDone);
        Level l = new Level(title, new ListItemSupplier(1, state));
        l.reorder = state;
        // With the panel closed this acts like pushMenu: the stack is cleared and the panel opens
        // with this level as its root.
        if (isPanelVisible()) {
            pushLevel(l);
        } else {
            backStack.clear();
            activity.hideOverlays();
            pushLevel(l);
            panel.setVisibility(View.VISIBLE);
            listView.requestFocus();
        } }

    public void showChannelReorder(String group) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Only the group's visible channels are listed, with ids and names filled in parallel for
        // the reorder level.
        for (Channel ch : (ArrayList<Channel>) activity.organizer.visibleChannels(group, activity.channels,
                activity.channelsById, activity.favorites)) {
            ids.add(ch.id);
            names.add(ch.name); }
        showReorderMenu("Kanalen opnieuw ordenen  \u2022  " + activity.organizer.displayGroupName(group),
                ids, names, new ChannelGroupSaver(this, group)); }

    /** Slaat een afspeellijst op; een nieuwe lijst sluit het paneel en laadt alles opnieuw. */
    public void savePlaylist(Playlist p) {
        // isNew is read before the database call, so it reflects whether the playlist had an id
        // before saving.
        boolean isNew = p.id == 0L;
        if (p.name.isEmpty()) p.name = "Afspeellijst";
        activity.database.savePlaylist(p);
        // A new playlist closes the panel and reloads with no id; an existing one refreshes the
        // open list and passes its own id.
        if (isNew) {
            panel.setVisibility(View.GONE);
            backStack.clear();
            activity.refreshPlaylist(null);
        } else {
            refreshList();
            activity.refreshPlaylist(p.id);
        } }

    /** Waarde-kolom van een bron: actief, voorkeur en herkomst. */
    public String describeSource(Channel channel, String source) {
        // When no channel matches the source id, only the active and preference markers are
        // returned.
        Channel sourceChannel = (Channel) activity.channelsById.get(source);
        String detail = "";
        String playlistName = "";
        if (sourceChannel != null) {
            for (Playlist p : activity.database.getPlaylists()) {
                if (p.id == sourceChannel.playlistId) playlistName = p.name; } }
        // Active needs both the same Channel object, compared by reference, and an equal source
        // string.
        boolean active = activity.currentChannel == channel && source.equals(activity.currentSource);
        StringBuilder text = new StringBuilder().append(active ? "  \u2022  actief" : "");
        // The preference marker appears when this source equals the channel's entry in the srcpref
        // map.
        text.append(source.equals((String) activity.organizer.mapFor("srcpref").get(channel.id))
                ? "  \u2022  voorkeur" : "");
        if (sourceChannel != null) {
            StringBuilder origin = new StringBuilder("  \u2014  ").append(sourceChannel.name)
                    .append("  \u00b7  ").append(sourceChannel.group);
            // For example, source channel "News" in group "NL" from playlist "Home" gives "  —
            // News  ·  NL  ·  Home"; with no matching playlist the last part is left out.
            if (!playlistName.isEmpty()) detail = "  \u00b7  ".concat(playlistName);
            detail = origin.append(detail).toString(); }
        return text.append(detail).toString(); }

    public void showSources(Channel channel) {
        Level l = new Level("Bronnen  \u2022  " + channel.name, new SourceListSupplier(this, channel, 2));
        if (isPanelVisible()) {
            pushLevel(l);
        } else {
            backStack.clear();
            activity.hideOverlays();
            pushLevel(l);
            panel.setVisibility(View.VISIBLE);
            listView.requestFocus();
        } }

    public void showTextInput(String title, String text, TextCallback callback) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        // OK hands the callback and the field to DialogClickHandler with kind 1; Annuleren has no
        // listener.
        new AlertDialog.Builder(activity).setTitle(title).setView(wrapViews(input))
                .setPositiveButton("OK", new DialogClickHandler(this, callback, input, 1))
                .setNegativeButton("Annuleren", null)
                .show(); }

    /** Wissel die je direct activeert met de selectieknop. */
    public SwitchItem createToggle(String label, String key, boolean def, Runnable extra) {
        // The supplier and the TaskRunnable get the same key and default, so the shown state and
        // the toggled state refer to one preference.
        return new SwitchItem(label,
                new PrefValueSupplier(this, key, def, 1),
                new TaskRunnable(this, key, def, extra, 3)); }

    /** Zet de velden van een dialoog onder elkaar, met marge. */
    public LinearLayout wrapViews(View... views) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding scales with screen density to 20 dp on the sides and 10 dp on top; for example,
        // density 2.0 gives 40 px and 20 px.
        int pad = (int) (activity.getResources().getDisplayMetrics().density * 20.0F);
        layout.setPadding(pad, pad / 2, pad, 0);
        for (View v : views) layout.addView(v);
        return layout; }

    public void showXtreamDialog(Playlist p) {
        EditText name = createEditText("Naam", p.name, false);
        EditText url = createEditText("Server (http://host:poort)", p.url, false);
        EditText user = createEditText("Gebruikersnaam", p.username, false);
        EditText pass = createEditText("Wachtwoord", p.password, true);
        // The password field is masked through createEditText's password flag; Volgende hands all
        // four fields and the playlist to ServerDialogClickListener.
        new AlertDialog.Builder(activity).setTitle("Xtream Codes")
                .setView(wrapViews(name, url, user, pass))
                .setPositiveButton("Volgende", new ServerDialogClickListener(this, url, user, p, name, pass))
                .setNegativeButton("Annuleren", null)
                .show(); }
}
