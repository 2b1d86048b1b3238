/*
 * Builds and drives the search screen. The constructor looks up the field, hint, result scroll
 * view, result column and mic button, hides the mic when no speech-recognition activity resolves,
 * and wires listeners for typing, editor actions, D-pad focus and the second button. Results are
 * rendered into resultsLayout as sections, each a header wrapper holding a horizontal row of
 * focusable tiles or rows. The clicks and focus changes of those tiles and rows are handled by
 * small listener classes that are given this controller. Program times come from formatTime, which
 * adds a day prefix when a program does not start today.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;

public final class SearchController {
    public final MainActivity activity;
    public final EditText searchField;
    public final TextView hintView;
    public final ScrollView scrollView;
    public final LinearLayout resultsLayout;
    public final View micButton;
    /**
     * Screen density, used to turn dp values into pixels; for example, 24dp at density 2 is 48px.
     */
    public final float density;




    public final SearchTask refresher;

    /**
     * Both formats use GuideView's Dutch locale, so day and month names come out in Dutch.
     */
    public final SimpleDateFormat dayFormat;
    public final SimpleDateFormat timeFormat;
    public int requestId;


    /**
     * Returns the view itself when it is focusable and visible, otherwise the first such
     * descendant in depth-first child order, or null. A hidden group that is not focusable is
     * still searched, so a visible focusable child inside it can be returned.
     */
    public static View findFocusable(View view) {
        if (view.isFocusable() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        View found = null;
        // Depth-first search that stops at the first focusable descendant
        for (int i = 0; i < ((ViewGroup) view).getChildCount() && (found = SearchController.findFocusable(((ViewGroup) view).getChildAt(i))) == null; ++i) {
        }
        return found;
    }

    /**
     * The views must already be in the activity's layout, because every field is filled by
     * findViewById on it.
     */
    public SearchController(final MainActivity activity) {
        this.timeFormat = new SimpleDateFormat("HH:mm", GuideView.dutchLocale);
        this.dayFormat = new SimpleDateFormat("EEE d MMM", GuideView.dutchLocale);
        this.refresher = new SearchTask(this, 1);
        this.activity = activity;
        this.searchField = (EditText) activity.findViewById(2131099766);
        this.hintView = (TextView) activity.findViewById(2131099764);
        this.scrollView = (ScrollView) activity.findViewById(2131099767);
        this.resultsLayout = (LinearLayout) activity.findViewById(2131099768);
        this.micButton = activity.findViewById(2131099765);
        this.density = activity.getResources().getDisplayMetrics().density;
        this.micButton.setOnClickListener(new ClickRunner(2, this));
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        // resolveActivity gives null when no installed activity handles speech recognition, so the
        // mic is removed from the layout instead of failing when tapped.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            this.micButton.setVisibility(View.GONE);
        }
        activity.findViewById(2131099769).setOnClickListener(new ClickListener(activity, 1));
        this.searchField.addTextChangedListener(new ChangeWatcher(this, activity));
        // The same button is looked up again and becomes the D-pad-right target of the search
        // field.
        View view = activity.findViewById(2131099769);
        this.searchField.setOnKeyListener(new FocusKeyListener(this, view));
        this.searchField.setOnEditorActionListener(new SearchEditorListener(this));
    }

    public final View createChannelRow(LinearLayout parent, Channel ch, String groupLabel) {
        // The row is inflated without being attached, so the caller decides where it goes; the
        // logo loads from the channel's logo url.
        View row = LayoutInflater.from(this.activity).inflate(2131230733, (ViewGroup) parent, false);
        ImageView logo = row.findViewById(2131099704);
        ImageLoader.setImageFromUrl(logo, ch.logo);
        ((TextView) row.findViewById(2131099772)).setText(ch.name);
        ((TextView) row.findViewById(2131099773)).setText(groupLabel);
        return row;
    }

    public final void bindProgram(Program program, Channel channel, TextView titleView, TextView timeView, TextView descriptionView) {
        titleView.setText(program.title);
        // The time line reads, for example, "20:30 — 21:15  ·  <channel name>".
        timeView.setText(this.formatTime(program) + "  \u00b7  " + channel.name);
        String description = program.description;
        // A null description becomes empty, so the previous program's text is cleared rather than
        // left in place.
        if (description == null) {
            description = "";
        }
        descriptionView.setText(description);
    }

    /**
     * Precondition: programs must not be empty, because the first program is bound into the detail
     * views at the end and get(0) would throw. The rows come from a MenuAdapter fed title-and-time
     * pairs, but each row gets its own focus listener for rebinding the details and its own click
     * listener.
     */
    public final void showProgramList(LinearLayout container, Channel channel, List programs, TextView selLabel, TextView selText, TextView border) {
        container.removeAllViews();
        MenuAdapter adapter = new MenuAdapter();
        ArrayList rows = new ArrayList();
        for (Program p : (List<Program>) programs) {
            rows.add((Object) new String[]{p.title, this.formatTime(p)});
        }
        adapter.setItems(rows);
        for (int i = 0; i < programs.size(); ++i) {
            Program prog = (Program)programs.get(i);
            View row = adapter.getView(i, null, (ViewGroup)container);
            row.setFocusable(true);
            // The cast requires the row's layout params to be MarginLayoutParams; they supply a
            // 4dp bottom gap between rows.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)row.getLayoutParams();
            lp.setMargins(0, 0, 0, (int)(this.density * 4.0f));
            row.setOnFocusChangeListener((View.OnFocusChangeListener)new DetailFocusListener(this, prog, channel, selLabel, selText, border));
            row.setOnClickListener(new ActionClickListener(this, channel, prog, 0));
            container.addView(row);
        }
        this.bindProgram((Program)programs.get(0), channel, selLabel, selText, border);
    }

    /**
     * Adds a titled section of VOD tiles: one header wrapper, one horizontal row and one tile per
     * item, and each tile's focus listener receives the section wrapper.
     */
    public final void addSection(String title, ArrayList items) {
        LinearLayout section = this.addHeader(title);
        ViewGroup row = this.addHorizontalRow(section);
        for (VodItem item : (ArrayList<VodItem>) items) {
            View tile = LayoutInflater.from(this.activity).inflate(2131230737, (ViewGroup)row, false);
            tile.setFocusable(true);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tile.getLayoutParams();
            lp.setMarginEnd((int)(this.density * 6.0f));
            bindTile(tile, item);
            tile.setOnClickListener((View.OnClickListener)new ButtonClickListener(this, item, 2));
            tile.setOnFocusChangeListener(new ScrollOnFocus(this, section));
            row.addView(tile);
        }
    }

    /** Fills a VOD tile: poster, the name when there is no poster, rating badge and name. */
    public static void bindTile(View tile, VodItem item) {
        ImageView poster = tile.findViewById(2131099746);
        TextView fallback = tile.findViewById(2131099697);
        TextView ratingBadge = tile.findViewById(2131099753);
        TextView name = tile.findViewById(2131099772);
        ImageLoader.setImageFromUrl(poster, item.icon);
        // The fallback text shows the name only when the icon url is empty, so a tile without a
        // poster still identifies its item.
        fallback.setText(item.icon.isEmpty() ? item.name : "");
        // The regex runs first, so parseDouble only ever sees plain decimals; the badge shows only
        // for values above zero.
        boolean ratingValid = item.rating.matches("\\d+(\\.\\d+)?") && Double.parseDouble(item.rating) > 0.0;
        ratingBadge.setVisibility(ratingValid ? View.VISIBLE : View.GONE);
        if (ratingValid) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the device locale; for
            // example, "7" shows as "7.0", while "0" or an empty rating hides the badge.
            String formatted = String.format(Locale.ROOT, "%.1f", Double.parseDouble(item.rating));
            ratingBadge.setText((CharSequence)formatted);
        }
        name.setText(item.name);
    }

    public final LinearLayout addHorizontalRow(LinearLayout parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(this.activity);
        scroll.setHorizontalScrollBarEnabled(false);
        // With clipToPadding false, the tiles can scroll into the 24dp side padding instead of
        // being cut off at it.
        scroll.setClipToPadding(false);
        int padding = (int)(24.0f * this.density);
        scroll.setPadding(padding, 0, padding, 0);
        LinearLayout inner = new LinearLayout(this.activity);
        scroll.addView((View)inner);
        parent.addView((View)scroll);
        // The inner layout is returned because that is where the tiles are added.
        return inner;
    }

    public final LinearLayout addHeader(String title) {
        LinearLayout wrapper = new LinearLayout(this.activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this.activity, null, 0, 2131427389);
        header.setText(title);
        header.setTextSize(17.0f);
        // The header is padded 28dp on the left, 16dp on top and 8dp at the bottom.
        header.setPadding((int)(28.0f * this.density), (int)(16.0f * this.density), 0, (int)(8.0f * this.density));
        wrapper.addView((View)header);
        // The wrapper is already attached when returned, so sections appear in the order they are
        // added.
        this.resultsLayout.addView((View)wrapper);
        return wrapper;
    }

    public final void startVoiceSearch() {
        // Asks for up to five free-form Dutch results, with English accepted as additional
        // languages.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH")
                .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                .putExtra("android.speech.extra.LANGUAGE", "nl-NL")
                .putExtra("android.speech.extra.LANGUAGE_PREFERENCE", "nl-NL")
                .putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{"en-US", "en-GB"})
                .putExtra("android.speech.extra.PROMPT", "Zeg een zender, programma, film of serie")
                .putExtra("android.speech.extra.MAX_RESULTS", 5);

        // Tries these packages in order and keeps the first that resolves; if none does, the
        // untargeted intent is used so the system picks any recognizer.
        String[] packageNames = new String[]{"com.google.android.katniss", "com.google.android.tts"};
        for (final String packageName : packageNames) {
            final Intent targeted = new Intent(intent).setPackage(packageName);
            if (targeted.resolveActivity(this.activity.getPackageManager()) != null) {
                intent = targeted;
                break;
            }
        }

        try {
            // The result comes back to the activity tagged with request code 41; if no handler
            // exists, only a message is shown.
            this.activity.startActivityForResult(intent, 41);
        } catch (ActivityNotFoundException ex) {

            this.activity.showMessage("Spraakgestuurd zoeken is niet beschikbaar op dit apparaat");
        }
    }

    public final String formatTime(Program program) {
        SimpleDateFormat simpleDateFormat = this.timeFormat;
        String text = simpleDateFormat.format(new Date(program.start)) + " \u2014 " + simpleDateFormat.format(new Date(program.stop));
        // Only the start is checked, so a program that began yesterday and runs past midnight
        // still gets the day prefix, as in "<day> 23:30 — 00:30".
        if (!DateUtils.isToday(program.start)) {
            text = this.dayFormat.format(new Date(program.start)) + "  " + text;
        }
        return text;
    }
}
