/*
 * Supplies the rows of one settings level on demand: get switches on kind and returns a list of
 * SwitchItem rows, or a path string for kind 8, while kinds 0, 29, 4 and 5 hand over entirely to
 * the menu's own builders. Most rows pair a value supplier with an action, and many actions lead
 * to another level, so deeper levels are built lazily only when opened. Kinds that fill the local
 * list read the current prefs, database, channels and playlists on each call, so a rebuilt level
 * reflects changes made since it was last shown.
 */
package app.ui;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import app.capture.DispatchTask;
import nl.taltaria.MainActivity;

/**
 * Builds the rows of the settings levels; kind picks the level. Kind 8 is not a level but the
 * value of the "Opnames folder" row.
 */
public final class SettingsAction implements Supplier {
    public final MenuController menu;
    public final int kind;

    public SettingsAction(MenuController menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    /** 0 … n-1: the theme prefs hold the row of the colour table (MainActivity.applyColorTheme). */
    public static int[] rows(int n) {
        // For n = 3 the result is {0, 1, 2}: the stored value of each theme row is just its index,
        // so values and labels line up one to one.
        int[] r = new int[n];
        for (int i = 0; i < n; i++) r[i] = i;
        return r;
    }

    @Override
    public final Object get() {
        MainActivity activity = menu.activity;
        // Only the kinds that add rows return this list; the delegating kinds and kind 8 return
        // their own object.
        ArrayList<SwitchItem> list = new ArrayList<>();
        switch (kind) {
            case 0: // Beheer groepen  •  Series
                return menu.buildGroupItems("s");
            case 29: // Beheer groepen  •  Films
                return menu.buildGroupItems("m");
            case 2: { // Streamkwaliteit: per afspeellijst de gemeten zenders en hoeveel daarvan matig of slecht zijn
                // Only urls with measurements in the last 7 days are looked up one by one.
                HashSet<String> measuredUrls = new HashSet<>();
                // The window reaches 7 × 86,400,000 = 604,800,000 ms back from now;
                // try-with-resources closes the cursor even when reading throws.
                try (Cursor c = activity.database.getReadableDatabase().rawQuery("SELECT DISTINCT url FROM stat WHERE ts>=?",
                        new String[] { String.valueOf(System.currentTimeMillis() - 7 * 86400000L) })) {
                    while (c.moveToNext()) measuredUrls.add(c.getString(0));
                }
                // Each playlist is checked against the whole in-memory channel list, so the loop
                // costs playlists × channels; a channel counts only if it belongs to this playlist
                // and its url was measured in the window.
                for (Playlist p : activity.database.getPlaylists()) {
                    int measured = 0;
                    int bad = 0;
                    for (Channel ch : activity.channels) {
                        if (ch.playlistId != p.id || !measuredUrls.contains(ch.url)) continue;
                        StreamHealth health = activity.healthStore.healthFor(ch.url);
                        // A url measured in the window can still have no samples in the health
                        // store; it is then skipped and counts neither as measured nor as bad.
                        if (health.sampleCount == 0) continue;
                        measured++;
                        String label = health.qualityLabel();
                        // Only the labels "Matig" and "Slecht" count as bad; any other label
                        // returned by qualityLabel counts as measured only.
                        if (label.equals("Matig") || label.equals("Slecht")) bad++;
                    }
                    // With nothing measured the value shows the fixed text of UiTextSupplier 5;
                    // otherwise the pair {measured, bad}, for example {12, 3}, goes to
                    // ListItemSupplier 0.
                    list.add(new SwitchItem(p.name, measured == 0 ? new UiTextSupplier(5)
                            : new ListItemSupplier(0, new int[] { measured, bad }), null));
                }
                // After the per-playlist rows come a header and a row with fixed text and no
                // action.
                list.add(MenuController.add("Hoe het werkt"));
                list.add(new SwitchItem("Berekening", new UiTextSupplier(6), null));
                return list;
            }
            case 3: // VOD
                list.add(new SwitchItem("Beheer groepen  \u2022  Films", null, new MenuAction(menu, 14)));
                list.add(new SwitchItem("Beheer groepen  \u2022  Series", null, new MenuAction(menu, 15)));
                return list;
            case 4: // Knoppen in de gids
                return menu.buildButtonItems("g");
            case 5: // Knoppen in de speler
                return menu.buildButtonItems("p");
            case 6: { // Beheer groepen  •  TV
                // One list feeds both bulk actions and the per-group rows, so the bulk actions
                // touch exactly the groups listed here.
                ArrayList<String> groups = activity.organizer.groupNames(activity.channels, true);
                list.add(new SwitchItem("Toon alle groepen", null, new BulkChannelAction(menu, groups, 0)));
                list.add(new SwitchItem("Verberg alle groepen", null, new BulkChannelAction(menu, groups, 1)));
                list.add(new SwitchItem("Groepen opnieuw ordenen", null, new MenuAction(menu, 8)));
                list.add(MenuController.add("Groepen"));
                for (String group : groups) {
                    // The row shows the display name with renames applied, while the supplier and
                    // the action get the raw group name.
                    list.add(new SwitchItem(activity.organizer.displayGroupName(group),
                            new GroupMenuSupplier(menu, group, 0), new GroupActionTask(menu, group, 1)));
                }
                return list;
            }
            case 7: // Menu
                // Both sort rows use MainActivityTask 22, which rebuilds the channel list, so a
                // new sort mode shows at once.
                list.add(menu.createItem("Groepen sorteren", "groups_sort", new int[] { 0, 1, 2 }, MenuController.sortModes, 0, new MainActivityTask(activity, 22)));
                list.add(menu.createItem("Kanalen sorteren", "csort", new int[] { 0, 1, 2, 3 }, ChannelOrganizer.sortLabels, 0, new MainActivityTask(activity, 22)));
                // The same MenuAction 8 as in the group management level, so groups can be
                // reordered from either place.
                list.add(new SwitchItem("Groepen opnieuw ordenen", null, new MenuAction(menu, 8)));
                return list;
            case 8: { // waarde van "Opnames folder"
                // getExternalFilesDir returns null when shared storage is not available; the row
                // then shows a dash instead of a path.
                File dir = activity.getExternalFilesDir("Recordings");
                return dir == null ? "\u2014" : dir.getAbsolutePath();
            }
            case 9: // Kleur thema; de waarde is de rij in de kleurtabel, een wijziging bouwt het scherm opnieuw op
                // Each colour row stores an index into its own name table; MainActivityTask 23
                // recreates the activity so every view is rebuilt with the new colours.
                list.add(menu.createItem("Achtergrond", "theme_bg", rows(TvzUtils.colorNames.length), TvzUtils.colorNames, 0, new MainActivityTask(activity, 23)));
                list.add(menu.createItem("Accent", "theme_accent", rows(TvzUtils.liveColorNames.length), TvzUtils.liveColorNames, 0, new MainActivityTask(activity, 23)));
                list.add(menu.createItem("Selectie", "theme_sel", rows(TvzUtils.lightColorNames.length), TvzUtils.lightColorNames, 0, new MainActivityTask(activity, 23)));
                list.add(new SwitchItem("Standaardkleuren herstellen", null, new MenuAction(menu, 10)));
                return list;
            case 10: // EPG bronnen: per afspeellijst de XMLTV-bron
                // One row per playlist from the database, so added or removed playlists appear
                // when this level is built again.
                for (Playlist p : activity.database.getPlaylists()) {
                    list.add(new SwitchItem(p.name, new PlaylistInfoSupplier(p, 1), new PlaylistMenuAction(menu, p, 1)));
                }
                return list;
            case 11: // Beheer groepen
                list.add(new SwitchItem("TV", null, new MenuAction(menu, 13)));
                list.add(new SwitchItem("Films", null, new MenuAction(menu, 14)));
                list.add(new SwitchItem("Series", null, new MenuAction(menu, 15)));
                return list;
            case 12: { // Instellingen
                // The activity's access guard, used by the parental control rows further down.
                ParentalControl pc = activity.accessGuard;
                list.add(MenuController.add("Afspeellijsten"));
                for (Playlist p : activity.database.getPlaylists()) {
                    list.add(new SwitchItem(p.name, new PlaylistInfoSupplier(p, 0), new PlaylistMenuAction(menu, p, 0)));
                }
                list.add(new SwitchItem("Afspeellijst toevoegen", null, new MenuAction(menu, 4)));
                list.add(new SwitchItem("Afspeellijst toevoegen via telefoon", new UiTextSupplier(3), new MenuAction(menu, 5)));
                list.add(new SwitchItem("Alle afspeellijsten bijwerken", null, new MenuAction(menu, 6)));
                list.add(MenuController.add("TV gids"));
                list.add(new SwitchItem("EPG bronnen", null, new MenuAction(menu, 20)));
                // The value is the result of the last update (ActionTask 6 refreshes this list).
                list.add(new SwitchItem("EPG bijwerken", new MessageSupplier(1, activity.prefs.getString("epg_status", "")), new ActionTask(activity, 3)));
                // Clearing runs ActionTask 10 on the executor, off the UI thread, whereas the
                // update row gives ActionTask 3 as its action directly.
                list.add(new SwitchItem("EPG wissen", null, () -> activity.executor.execute(new ActionTask(activity, 10))));
                list.add(menu.createToggle("EPG bijwerken bij opstarten", "epg_on_start", true, null));
                // The labels are made from the same hour array, so each label matches the value at
                // its index.
                list.add(menu.createItem("EPG bijwerken na, uur", "epg_hours", new int[] { 1, 2, 4, 8, 12, 24 }, MenuController.toStrings(new int[] { 1, 2, 4, 8, 12, 24 }), 4, null));
                list.add(MenuController.add("Weergave"));
                list.add(new SwitchItem("Kleur thema", null, new MenuAction(menu, 19)));
                list.add(menu.createSubmenu("Scherm", new RecordingSettingsSupplier(menu, new int[] { 5, 10, 15, 30, 60 }, 1)));
                list.add(menu.createToggle("Audio doorvoer", "passthrough", false, null));
                list.add(MenuController.add("Knoppen"));
                list.add(menu.createSubmenu("Knoppen in de gids", new SettingsAction(menu, 4)));
                list.add(menu.createSubmenu("Knoppen in de speler", new SettingsAction(menu, 5)));
                list.add(MenuController.add("Ouderlijk toezicht"));
                // Instead of a plain toggle, this row shows pc_on through PrefValueSupplier and
                // changes it through DispatchTask 17 with the guard.
                list.add(new SwitchItem("Ouderlijk toezicht", new PrefValueSupplier(menu, "pc_on", false, 1), new DispatchTask(menu, pc, 17)));
                list.add(new SwitchItem("Wijzig PIN", null, new PinActionTask(pc, 2)));
                list.add(new SwitchItem("Beheer blokkering", null, new ActionTask(activity, 2)));
                list.add(menu.createToggle("PIN voor Instellingen", "pc_settings", true, null));
                list.add(menu.createToggle("PIN voor Kanaal opties", "pc_chopt", true, null));
                list.add(menu.createToggle("PIN voor Groep opties", "pc_grpopt", true, null));
                // The six values pair by index with the six labels; the last option is stored as
                // -1.
                list.add(menu.createItem("PIN onthouden, min", "pc_grace", new int[] { 0, 1, 5, 15, 60, -1 }, new String[] { "Niet", "1", "5", "15", "60", "Tot herstart" }, 0, null));
                list.add(menu.createToggle("PIN altijd vragen voor opties", "pc_grace_ch", false, null));
                list.add(MenuController.add("Overige"));
                // The supplier's rows are built at once with get and merged into this level
                // instead of forming a submenu.
                list.addAll((List<SwitchItem>) new SettingsItemsSupplier(menu, new int[] { 0, 1, 2, 5, 10, 15 }, new int[] { 5, 10, 15, 30, 60 }, new int[] { 0, 1, 2, 5, 10, 15, 30 }).get());
                list.add(MenuController.add("TVZ"));
                list.add(new SwitchItem("Updates", new UiTextSupplier(0), new MenuAction(menu, 2)));
                list.add(menu.createToggle("Start TVZ bij opstarten", "autostart", false, new MenuAction(menu, 1)));
                list.add(new SwitchItem("Apparaat", new UiTextSupplier(1), null));
                return list;
            }
            case 13: // Zoeken
                // SearchTask reads both prefs each time a search starts, so a change applies to
                // the next search.
                list.add(menu.createToggle("Recent bekeken zenders eerst", "search_sort", false, null));
                list.add(menu.createToggle("Toon ook oude programma's", "search_past", false, null));
                return list;
            // Every kind not matched above, not only 14, ends here and gets the phone rows.
            default: // kind 14: Telefoon
                list.add(new SwitchItem("Telefoon koppelen", new UiTextSupplier(11), new MenuAction(menu, 16)));
                list.add(new SwitchItem("Afspeellijst toevoegen", new UiTextSupplier(12), new MenuAction(menu, 17)));
                list.add(new SwitchItem("Feedback", new UiTextSupplier(2), new MenuAction(menu, 3)));
                list.add(new SwitchItem("Alle telefoons ontkoppelen", null, new MenuAction(menu, 18)));
                return list;
        }
    }
}
