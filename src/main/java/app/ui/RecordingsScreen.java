/*
 * Holds the recordings page: a list fed by a MenuAdapter, a title, an empty-state text and the
 * selected tab. reload runs a RecordingsLoader for the selected tab on the activity's executor.
 * refresh also shows the page and the tab menu. items and extras are replaced by ResultsUpdater
 * when results arrive. Dates use GuideView's shared locale.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;
import nl.taltaria.R;

public final class RecordingsScreen {
    public static final String[] TABS = new String[]{"Alle opnames", "Doorlopende opnames", "Geplande opnames", "Mijn herinneringen", "Nieuwe opname"};
    public final MainActivity activity;
    public final ListView listView;
    public final MenuAdapter adapter = new MenuAdapter();
    public final TextView titleView;
    public final TextView emptyView;
    /**
     * Index into TABS; ResultsUpdater drops results whose tab differs from this value, so changing
     * it discards any earlier load still running.
     */
    public int selected;
    public List<Recording> items = new ArrayList<Recording>();
    /**
     * Reminder rows as string arrays, read only when the reminders tab (index 3) is shown.
     */
    public List<String[]> extras = new ArrayList<String[]>();
    public final SimpleDateFormat dateFormat;
    public final SimpleDateFormat timeFormat;

    public RecordingsScreen(MainActivity mainActivity) {
        Locale dutchLocale = GuideView.dutchLocale;
        this.dateFormat = new SimpleDateFormat("EEE d MMM HH:mm", dutchLocale);
        this.timeFormat = new SimpleDateFormat("HH:mm", dutchLocale);
        this.activity = mainActivity;
        this.listView = (ListView) mainActivity.findViewById(R.id.recordings_list);
        this.titleView = (TextView) mainActivity.findViewById(R.id.recordings_title);
        this.emptyView = (TextView) mainActivity.findViewById(R.id.recordings_empty);
        this.listView.setAdapter(this.adapter);
        ViewAnimations.attachKeyNavigation(this.listView, false);
        this.listView.setOnItemClickListener(new MenuItemClickListener(1, this));
    }

    public static String formatSize(long bytes) {
        // From 1 GiB up, this gives one decimal in GB; below that, whole MB by shifting out 20
        // bits. For example, 1,610,612,736 bytes gives 1.5 GB and 5,242,880 gives 5 MB.
        if (bytes >= 0x40000000L) {
            return String.format(Locale.ROOT, "%.1f GB", (double) bytes / 1.073741824E9);
        }
        return (bytes >> 20) + " MB";
    }

    public final void showConfirm(String message, Runnable action) {
        new AlertDialog.Builder(this.activity).setTitle(message).setPositiveButton("OK", new DialogAction(0, action)).setNegativeButton("Annuleren", null).show();
    }

    public final void reload() {
        // The tab is captured now so the returned results can be matched against selected when
        // they come back.
        int tab = this.selected;
        this.activity.executor.execute(new RecordingsLoader(tab, 1, this));
    }

    public final void refresh() {
        this.activity.showPage(3);
        this.reload();
        this.showTabs();
    }

    public final void showTabs() {
        ArrayList<String[]> items = new ArrayList<String[]>();
        String[] tabs = TABS;
        for (int i = 0; i < tabs.length; i++) {
            items.add(new String[]{tabs[i]});
        }
        this.activity.showMenu(this.selected, items);
    }

    public final String formatRange(long start, long stop) {
        String s = this.dateFormat.format(new Date(start));
        String e = this.timeFormat.format(new Date(stop));
        return s + " \u2014 " + e;
    }

}
