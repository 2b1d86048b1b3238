/*
 * Applies results from background loads to the UI, in two modes chosen by kind. Both modes first
 * compare index with the owner's current state (the selected tab, or the search controller's
 * requestId) and return early on a mismatch, so stale results never repaint. Recordings mode
 * builds two-line rows for the adapter and reopens the tab menu when the list is empty. Search
 * mode rebuilds the results layout from scratch with sections for films, series, channels and
 * programs, then scrolls back to the top.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import data.ChannelResult;
import nl.taltaria.MainActivity;
import nl.taltaria.R;

/**
 * Runnable posted to the UI thread that, based on {@code kind}:
 * - kind 0: displays Recordings results for the selected tab
 * - any other kind: displays search results in the search layout
 */
public final class ResultsUpdater implements Runnable {
    /**
     * A RecordingsScreen for kind 0 and a SearchController otherwise; the cast in run fails if
     * kind and owner don't agree.
     */
    public final Object owner;
    public final int index; // tab/position/request index
    /**
     * Kind 0: arg1 is the Recording list and arg2 the reminder rows. Other kinds: arg1 is the
     * query text and arg2 a ChannelResult.
     */
    public final Object arg1;
    public final Object arg2;
    public final int kind;

    public ResultsUpdater(Object owner, int index, Serializable arg1, Object arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // Recordings results
                RecordingsScreen outer = (RecordingsScreen) owner;
                if (index != outer.selected) {
                    return;
                }
                List items = (List) arg1;
                List extras = (List) arg2;
                // Both lists replace the screen's lists whichever one the rows are built from.
                outer.items = items;
                outer.extras = extras;
                // index doubles as the TABS position, so it must lie within 0 to 4 or this lookup
                // throws.
                String pageTitle = RecordingsScreen.TABS[index];
                outer.titleView.setText(pageTitle);
                ArrayList<String[]> labels = new ArrayList<String[]>();
                // Reminder rows are read by position: field 4 is the first line and field 3 starts
                // the second. Fields 1 and 2 are start and stop millis, parsed with
                // Long.parseLong, which throws on a non-numeric value.
                if (index == 3) { // Reminders
                    Iterator itRem = extras.iterator();
                    while (itRem.hasNext()) {
                        String[] rem = (String[]) itRem.next();
                        String label1 = rem[4];
                        String range = outer.formatRange(Long.parseLong(rem[1]), Long.parseLong(rem[2]));
                        String label2 = rem[3] + "  \u2022  " + range;
                        labels.add(new String[]{label1, label2});
                    }
                } else { // List of recordings
                    Iterator itRec = items.iterator();
                    while (itRec.hasNext()) {
                        Recording rec = (Recording) itRec.next();
                        String label1 = rec.channel;
                        String range = outer.formatRange(rec.start, rec.stop);
                        String status = "  \u2022  ";
                        // State 0 shows as planned, 1 as recording plus size, and 3 as failed. Any
                        // other state shows only the size; e.g. 2 GiB gives "  •  2.0 GB".
                        switch (rec.state) {
                            case 0: status = status + "Gepland"; break;
                            case 1: status = status + "Opname bezig  \u2022  " + RecordingsScreen.formatSize(rec.size); break;
                            case 3: status = status + "Mislukt"; break;
                            default: status = status + RecordingsScreen.formatSize(rec.size); break;
                        }
                        labels.add(new String[]{label1, rec.title + "  \u2022  " + range + status});
                    }
                }
                outer.adapter.setItems(labels);
                outer.emptyView.setText(index == 3 ? "Geen reminders" : "Geen opnames");
                // The empty text shows only when there are no rows.
                outer.emptyView.setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
                // The tab menu reopens only when there are no rows and focus is nowhere or on the
                // empty list; focus anywhere else is left alone.
                View focused = outer.activity.getCurrentFocus();
                if (labels.isEmpty() && (focused == null || focused == outer.listView)) {
                    outer.showTabs();
                }
                break;
            }
            default: { // Search results
                // Search results use the same index check as the recordings tab, against the
                // SearchController's requestId.
                SearchController main = (SearchController) owner;
                if (index != main.requestId) {
                    return;
                }
                String query = (String) arg1;
                ChannelResult result = (ChannelResult) arg2;
                // Earlier results are removed first, so each accepted response replaces the layout
                // rather than adding to it.
                main.resultsLayout.removeAllViews();
                ArrayList films = result.movies;
                LinkedHashMap<Channel, List> programs = result.programs;
                ArrayList<Channel> channels = result.channels;
                ArrayList series = result.series;
                // Show or hide the "not found" hint depending on whether we have any results
                int hintVisibility = films.isEmpty() && series.isEmpty() && channels.isEmpty() && programs.isEmpty() ? View.VISIBLE : View.GONE;
                // The hint appears only when all four result sets are empty.
                main.hintView.setVisibility(hintVisibility);
                main.hintView.setText("Niets gevonden voor \"" + query + "\"");
                // Sections are added in a fixed order: films, series, channels, programs; an empty
                // set adds nothing.
                if (!films.isEmpty()) main.addSection("Films", films);
                if (!series.isEmpty()) main.addSection("Series", series);
                if (!channels.isEmpty()) {
                    LinearLayout group = main.addHeader("Kanalen");
                    LinearLayout rowHoriz = main.addHorizontalRow(group);
                    // One timestamp is taken so every channel row shows what airs at the same
                    // moment; a missing or placeholder program shows a fallback text.
                    long now = System.currentTimeMillis();
                    Iterator<Channel> chan = channels.iterator();
                    while (chan.hasNext()) {
                        Channel ch = chan.next();
                        Program prog = main.activity.guideView.findProgramAt(ch, now);
                        String info = (prog == null || prog.placeholder) ? "Geen informatie" : prog.title;
                        View row = main.createChannelRow(rowHoriz, ch, info);
                        row.setOnClickListener(new ItemClickListener(main, ch, 1)); // channel row click
                        row.setOnFocusChangeListener(new ScrollOnFocus(main, group)); // channel row focus
                        rowHoriz.addView(row);
                    }
                }
                if (!programs.isEmpty()) {
                    LinearLayout group = main.addHeader("Programma's");
                    // The program section has three parts: a left column of channel rows (group3,
                    // 128 wide), a middle program list taking the remaining width through weight
                    // 1, and a right detail pane (markLayout, 300 wide) holding title, time and
                    // plot.
                    LinearLayout group2 = new LinearLayout(main.activity);
                    float density = main.density;
                    // Sizes are scaled by density; e.g. density 2.0 makes this padding 48 pixels
                    // and the detail pane 600 pixels wide.
                    int pad = (int) (24.0f * density);
                    group2.setPadding(pad, 0, pad, 0);
                    LinearLayout group3 = new LinearLayout(main.activity);
                    LinearLayout programGroup = new LinearLayout(main.activity);
                    LinearLayout markLayout = new LinearLayout(main.activity);
                    group3.setOrientation(LinearLayout.VERTICAL);
                    programGroup.setOrientation(LinearLayout.VERTICAL);
                    markLayout.setOrientation(LinearLayout.VERTICAL);
                    markLayout.setBackground(main.activity.getDrawable(R.drawable.epg_program_selected));
                    int padding2 = (int) (16.0f * density);
                    markLayout.setPadding(padding2, padding2, padding2, padding2);
                    TextView title = new TextView(main.activity, null, 0, R.style.ProgramTitle);
                    TextView range = new TextView(main.activity, null, 0, R.style.ProgramTime);
                    TextView plot = new TextView(main.activity, null, 0, R.style.ProgramTitle);
                    title.setTextSize(18.0f);
                    title.setSingleLine(false);
                    title.setMaxLines(2);
                    title.setTypeface(null, Typeface.BOLD);
                    plot.setSingleLine(false);
                    plot.setMaxLines(9);
                    plot.setTextColor(-3619136);
                    int plotPad = (int) (8.0f * density);
                    plot.setPadding(0, plotPad, 0, 0);
                    markLayout.addView(title);
                    markLayout.addView(range);
                    markLayout.addView(plot);
                    group2.addView(group3, new LinearLayout.LayoutParams((int) (128.0f * density), -2));
                    LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    scrollLp.setMargins(padding2, 0, padding2, 0);
                    group2.addView(programGroup, scrollLp);
                    group2.addView(markLayout, new LinearLayout.LayoutParams((int) (300.0f * density), -2));
                    group.addView(group2);
                    // LinkedHashMap keeps insertion order, so channel rows appear in the order the
                    // result supplied them.
                    for (Map.Entry<Channel, List> entry : programs.entrySet()) {
                        Channel ch = entry.getKey();
                        // Exactly one program gets the singular label; any other count uses the
                        // plural, e.g. 3 gives "3 programma's".
                        String info = entry.getValue().size() == 1 ? "1 programma" : entry.getValue().size() + " programma's";
                        View channelView = main.createChannelRow(group3, ch, info);
                        ((LinearLayout.LayoutParams) channelView.getLayoutParams()).setMargins(0, 0, 0, plotPad);
                        channelView.setOnFocusChangeListener(new GroupFocusListener(main, group, programGroup, ch, entry, title, range, plot)); // channel group focus
                        channelView.setOnClickListener(new ItemClickListener(main, ch, 0)); // channel group click
                        channelView.setOnKeyListener(new KeyNavListener(programGroup)); // channel group key navigation
                        // A generated id gives each row built in code a distinct view id.
                        channelView.setId(View.generateViewId());
                        group3.addView(channelView);
                    }
                    // programs is known to be non-empty here, so the first entry exists; it fills
                    // the program list and detail pane before any row has focus.
                    Map.Entry<Channel, List> firstEntry = programs.entrySet().iterator().next();
                    main.showProgramList(programGroup, firstEntry.getKey(), firstEntry.getValue(), title, range, plot);
                }
                // Scrolls back to the top so a new result set starts at its first section.
                main.scrollView.scrollTo(0, 0);
                break;
            }
        }
    }
}
