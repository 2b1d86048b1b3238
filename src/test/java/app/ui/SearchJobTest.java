/*
 * Robolectric tests for the search screen, plus static helpers that the other job tests import.
 * Each test serves an M3U playlist, and optionally an XMLTV guide, from a local server and adds
 * them as a user would. It then types queries and reads back every non-empty text under the
 * results layout, in depth-first order. The helpers walk view trees to collect texts, click a row
 * by its text and pick a row in the latest choice dialog. They also build XMLTV documents whose
 * channel elements come from the programmes' channel attributes. search() relies on a 250 ms pause
 * before the screen refreshes. The last test uses the executor's completed-task count to place a
 * stale answer on the UI thread.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import nl.taltaria.MainActivity;
import nl.taltaria.R;
import nl.taltaria.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SearchJobTest {
    static final long HOUR = 3600_000L;

    @Test
    public void searchFindsChannelsProgrammesAndFilmsAndOpensThem() throws Exception {
        long now = System.currentTimeMillis();
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.put("/tv.m3u", "#EXTM3U\n"
                    + "#EXTINF:-1 tvg-id=\"npo1\" group-title=\"NL\",NPO 1\nhttp://127.0.0.1:1/live/npo1.ts\n"
                    + "#EXTINF:-1 tvg-id=\"rtl4\" group-title=\"NL\",RTL 4\nhttp://127.0.0.1:1/live/rtl4.ts\n"
                    + "#EXTINF:-1 group-title=\"Films\",The Matrix\nhttp://127.0.0.1:1/movie/matrix.mp4\n");
            // npo1 has both Journaal and Sportjournaal, so the query "journaal" finds two
            // programmes on one channel.
            server.put("/guide.xml", xmltv(prog("npo1", now - HOUR, now + HOUR, "Journaal"),
                    prog("npo1", now + HOUR, now + 2 * HOUR, "Sportjournaal"), prog("rtl4", now - HOUR, now + HOUR, "Nieuws")));
            MainActivity activity = TestSupport.start();
            addM3u(activity, server.url("/tv.m3u"), server.url("/guide.xml"));
            SearchController search = activity.searchController;
            // Waits until the guide returns a programme airing now on the first channel, so
            // programme results can be expected.
            TestSupport.waitFor("programmes in the guide", () -> activity.guideView.findProgramAt(activity.channels.get(0), now) != null);

            // The keymap's "search" action (long Menu in the guide) opens the search screen.
            activity.runKey("g", "long_menu");
            assertTrue(activity.findViewById(R.id.search_page).isShown());
            List<String> texts = search(activity, "npo");
            assertTrue(texts.toString(), texts.containsAll(List.of("Kanalen", "NPO 1", "Journaal")));
            // click climbs from the matching text to its first clickable ancestor, so the whole
            // result row is clicked.
            click(search.resultsLayout, "NPO 1");
            assertEquals("NPO 1", activity.currentChannel.name);

            activity.runKey("p", "long_down");
            texts = search(activity, "journaal");
            // "2 programma's" is the count line under NPO 1 for its two matches.
            assertTrue(texts.toString(), texts.containsAll(List.of("Programma's", "NPO 1", "2 programma's", "Sportjournaal")));
            click(search.resultsLayout, "Sportjournaal");
            // Clicking a programme result opens a choice dialog, where the reminder row is picked.
            pick("Herinnering");
            TestSupport.waitFor("reminder", () -> activity.reminders.size() == 1);
            assertEquals("Sportjournaal", activity.reminders.get(0)[4]);

            activity.showSearch();
            assertTrue(search(activity, "matrix").contains("The Matrix"));
            click(search.resultsLayout, "The Matrix");
            assertTrue(activity.findViewById(R.id.vod_page).isShown());

            activity.showSearch();
            // With no match the results layout stays empty and only the hint text is returned.
            assertEquals(List.of("Niets gevonden voor \"xyzzy\""), search(activity, "xyzzy"));
        }
    }

    @Test
    public void resultsKeepTheLimitsAndTheCatchUpWindow() throws Exception {
        long now = System.currentTimeMillis();
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        List<String> progs = new ArrayList<>();
        // 41 channels, k01 to k41, one more than the 40-channel limit checked below.
        for (int c = 1; c <= 41; c++) {
            String id = String.format(Locale.ROOT, "k%02d", c);
            // Only k01 gets catchup-days="1", giving it a one-day archive window; the others have
            // none.
            m3u.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" group-title=\"G\"").append(c == 1 ? " catchup-days=\"1\"" : "")
                    .append(",Kanaal ").append(id).append("\nhttp://127.0.0.1:1/").append(id).append(".ts\n");
            // Channel 1 airs "Show" 11 times before channels 2 to 13 air it once each.
            for (int i = 1; i <= (c == 1 ? 11 : c <= 13 ? 1 : 0); i++) {
                // k01's shows start at 10, 20, … 110 minutes, while k02 to k13 start at 3 h + c
                // min, so k01's come first. The 12-channel limit then keeps k01 and k02 to k12 and
                // leaves k13 out.
                long start = now + (c == 1 ? i * 600_000L : 3 * HOUR + c * 60_000L);
                progs.add(prog(id, start, start + 600_000L, "Show"));
            }
        }
        // 3 hours ago lies inside k01's one-day window; 40 hours ago does not; k02 has no window
        // at all.
        progs.add(prog("k01", now - 3 * HOUR, now - 2 * HOUR, "Oud recent"));
        progs.add(prog("k01", now - 40 * HOUR, now - 39 * HOUR, "Oud eergisteren"));
        progs.add(prog("k02", now - 3 * HOUR, now - 2 * HOUR, "Oud zonder archief"));
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.put("/tv.m3u", m3u.toString()).put("/guide.xml", xmltv(progs.toArray(new String[0])));
            MainActivity activity = TestSupport.start();
            addM3u(activity, server.url("/tv.m3u"), server.url("/guide.xml"));
            activity.showSearch();

            // At most 40 channels; programmes of at most 12 channels, 10 each.
            List<String> texts = search(activity, "kanaal");
            assertEquals(40, texts.stream().filter(t -> t.startsWith("Kanaal k")).count());
            texts = search(activity, "show");
            // k01's 11 matches are capped at 10, and the other 11 kept channels show one each.
            assertEquals(1, Collections.frequency(texts, "10 programma's"));
            assertEquals(11, Collections.frequency(texts, "1 programma"));
            assertFalse(texts.contains("Kanaal k13"));

            // Past programmes only inside the channel's catch-up window, unless the setting says all.
            texts = search(activity, "oud");
            assertTrue(texts.toString(), texts.containsAll(List.of("Kanaal k01", "1 programma", "Oud recent")));
            assertFalse(texts.toString(), texts.contains("Oud eergisteren") || texts.contains("Kanaal k02"));
            activity.prefs.edit().putBoolean("search_past", true).apply();
            texts = search(activity, "oud");
            // With search_past on, k01 shows both past programmes and k02's programme appears.
            assertTrue(texts.toString(), texts.containsAll(List.of("2 programma's", "Oud eergisteren", "Kanaal k02")));
        }
    }

    @Test
    public void anAnswerToAnOlderSearchIsDropped() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            server.put("/tv.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"NL\",NPO 1\nhttp://127.0.0.1:1/npo1.ts\n");
            MainActivity activity = TestSupport.start();
            // An empty guide URL makes addM3u skip waiting for the guide.
            addM3u(activity, server.url("/tv.m3u"), "");
            activity.showSearch();
            SearchController search = activity.searchController;
            ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.executor;
            // Waiting for an idle executor means the completed-task count below moves only for
            // this search's task.
            TestSupport.waitFor("idle executor", () -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());

            // The answer for "npo" is queued on the UI thread while the field is cleared.
            long done = executor.getCompletedTaskCount();
            search.searchField.setText("npo");
            // Running the refresher directly starts the search at once instead of after the
            // field's pause.
            search.refresher.run();
            long end = System.currentTimeMillis() + 10000;
            while (executor.getCompletedTaskCount() == done && System.currentTimeMillis() < end) Thread.sleep(10);
            search.searchField.setText("");
            // Clearing the field and searching again makes the queued "npo" answer stale.
            search.refresher.run();
            // Runs what is due now: the queued answer, not yet the field's own 250 ms refresh.
            shadowOf(Looper.getMainLooper()).idle();
            // No rows means the stale answer was dropped instead of drawn.
            assertEquals(0, search.resultsLayout.getChildCount());
        }
    }

    /** Adds an M3U playlist the way a user does on the start screen, and waits for its channels (and guide). */
    static void addM3u(MainActivity activity, String m3uUrl, String epgUrl) {
        // The playlist is added with an empty name.
        TestSupport.addM3u(activity, "", m3uUrl, epgUrl);
        TestSupport.waitFor("channels", () -> !activity.channels.isEmpty());
        // The guide counts as loaded once epg_status starts with "EPG: ".
        if (!epgUrl.isEmpty()) TestSupport.waitFor("guide", () -> activity.prefs.getString("epg_status", "").startsWith("EPG: "));
    }

    /** Types the query, lets the 250 ms pause pass and returns the texts of the answer. */
    static List<String> search(MainActivity activity, String query) {
        SearchController search = activity.searchController;
        // Clearing the old rows and hiding the hint first stops the wait below from being met by
        // the previous query's output.
        search.resultsLayout.removeAllViews();
        search.hintView.setVisibility(View.GONE);
        search.searchField.setText(query);
        // Advancing 250 ms passes the pause, so the refresh for the new text runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        TestSupport.waitFor("results", () -> search.resultsLayout.getChildCount() > 0 || search.hintView.isShown());
        List<String> texts = new ArrayList<>();
        // The hint comes first, so a search without results returns just its message.
        if (search.hintView.isShown()) texts.add(search.hintView.getText().toString());
        collect(search.resultsLayout, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Empty text views are skipped; recursion visits children in index order, so texts come in
        // layout order.
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the row or tile that shows this text. */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the row with this text in the shown choice dialog. */
    static void pick(String row) {
        // Takes the first ListView found in the latest dialog's window.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Choice rows are String arrays with the label first.
            String text = ((String[]) list.getAdapter().getItem(i))[0];
            if (text.equals(row)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // Collects every label so the failure message lists the rows that were on offer.
            rows.append(text).append("; ");
        }
        throw new AssertionError("no row " + row + " in " + rows);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static String prog(String channel, long start, long stop, String title) {
        // XMLTV time with offset, in UTC; for example, 0 ms formats as "19700101000000 +0000".
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<programme start=\"" + f.format(new Date(start)) + "\" stop=\"" + f.format(new Date(stop)) + "\" channel=\""
                + channel + "\"><title>" + title + "</title><desc>Over " + title + "</desc></programme>\n";
    }

    static String xmltv(String... programmes) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String p : programmes) {
            // Extracts the channel attribute; (?s) lets the dots also cross the trailing newline
            // of each programme string.
            String id = p.replaceAll("(?s).*channel=\"([^\"]*)\".*", "$1");
            // Adds one channel element per distinct id, using the id as display name; the indexOf
            // check on the text built so far skips repeats.
            if (x.indexOf("id=\"" + id + "\"") < 0) x.append("<channel id=\"").append(id).append("\"><display-name>").append(id).append("</display-name></channel>\n");
        }
        // All channel elements are written before any programme.
        for (String p : programmes) x.append(p);
        return x.append("</tv>\n").toString();
    }
}
