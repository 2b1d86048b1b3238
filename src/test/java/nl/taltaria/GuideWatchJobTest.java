/*
 * Drives the TV guide and the player with remote keys against an M3U playlist and an XMLTV guide
 * served by TestSupport.LocalServer. startThree and startWithPlaylist add the playlist through the
 * start dialogs and wait until real guide data is selected. xmltv and programme build hourly XMLTV
 * around the current hour. press sends a key through the decor view, and playing reads the stream
 * URL handed to the player. The tests cover zapping, gap filling and time shifts, selection
 * limits, stored key mappings, the external-player setting and per-play statistics.
 */
package nl.taltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.Channel;
import app.ui.Program;

/** Navigate the guide and watch a channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class GuideWatchJobTest {

    /**
     * One hour in milliseconds; guide times and XMLTV times are compared in these units.
     */
    static final long HOUR = 3600_000L;

    /** Adds an M3U playlist with its XMLTV guide through the start screen's dialogs and waits for the guide. */
    static MainActivity startWithPlaylist(TestSupport.LocalServer server, String m3u, String xmltv) {
        server.put("/list.m3u", m3u).put("/guide.xml", xmltv);
        MainActivity activity = TestSupport.start();
        TestSupport.addM3u(activity, "Lijst", server.url("/list.m3u"), server.url("/guide.xml"));
        // A selected programme that is not a placeholder shows the XMLTV data has loaded, not just
        // the channels.
        TestSupport.waitFor("guide", () -> !activity.groupChannels.isEmpty() && !activity.guideView.getSelectedProgram().placeholder);
        return activity;
    }

    /** XMLTV with hourly programmes "<id> <hour>" from {@code fromHour} to {@code toHour} hours around now. */
    static String xmltv(int fromHour, int toHour, String... ids) {
        // Floors now to the whole hour, so 10:37 becomes 10:00. Programme h then runs from base +
        // h hours to base + h + 1 hours.
        long base = System.currentTimeMillis() / HOUR * HOUR;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><tv>");
        for (String id : ids) xml.append("<channel id=\"").append(id).append("\"><display-name>").append(id).append("</display-name></channel>");
        for (String id : ids) {
            // fromHour is inclusive and toHour exclusive. xmltv(-2, 3, "een") gives five
            // programmes, "een -2" to "een 2", and "een 0" is the one running now.
            for (int h = fromHour; h < toHour; h++) xml.append(programme(id, base + h * HOUR, base + (h + 1) * HOUR, id + " " + h));
        }
        return xml.append("</tv>").toString();
    }

    static String programme(String id, long start, long stop, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss +0000", Locale.ROOT);
        // The literal +0000 in the pattern is only correct because the formatter works in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<programme channel=\"" + id + "\" start=\"" + format.format(new Date(start)) + "\" stop=\""
                + format.format(new Date(stop)) + "\"><title>" + title + "</title></programme>";
    }

    static void press(MainActivity activity, int code) {
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
        // A condition that is already true makes waitFor idle the main looper just once, so
        // whatever the key posted has run.
        TestSupport.waitFor("keys", () -> true);
    }

    static String playing(MainActivity activity) {
        // Only the first media item is read; callers compare its URI string with the server URLs.
        e.G_2 item = (e.G_2) activity.player.mediaItems.get(0);
        return item.localConfiguration.uri.toString();
    }

    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"een\" group-title=\"NL\",Een\n/een.ts\n"
            + "#EXTINF:-1 tvg-id=\"twee\" group-title=\"NL\",Twee\n/twee.ts\n"
            + "#EXTINF:-1 tvg-id=\"drie\" group-title=\"NL\",Drie\n/drie.ts\n";

    static MainActivity startThree(TestSupport.LocalServer server, String xmltv) {
        // Only the stream lines have "/" right after a newline. So this makes each stream line an
        // absolute URL on the local server and leaves the #EXTINF lines as they are.
        return startWithPlaylist(server, M3U.replace("\n/", "\n" + server.url("/")), xmltv);
    }

    @Test
    public void okInTheGuideWatchesTheSelectedChannelAndThePlayerKeysZap() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startThree(server, xmltv(-2, 3, "een", "twee", "drie"));
            GuideView guide = activity.guideView;
            assertEquals(3, guide.channels.size());

            // The guide starts on the first channel and on the programme running now. One step
            // down therefore lands on "Twee" and "twee 0".
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals("Twee", guide.getSelectedChannel().name);
            assertEquals("twee 0", guide.getSelectedProgram().title);

            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(server.url("/twee.ts"), playing(activity));
            assertTrue(activity.player.isPlaying());
            // The info bar shows the channel number, two spaces, then the name.
            assertEquals("2  Twee", activity.infoTitle.getText().toString());
            assertTrue(activity.infoProgram.getText().toString().contains("twee 0"));
            // History is written off the main thread, hence the wait.
            TestSupport.waitFor("history", () -> activity.database.getHistoryUrls(5).contains(server.url("/twee.ts")));

            // In the player, up moves to the next channel number, here from 2 to 3.
            press(activity, KeyEvent.KEYCODE_DPAD_UP);
            assertEquals(server.url("/drie.ts"), playing(activity));
            press(activity, KeyEvent.KEYCODE_1);
            // A digit switches channel only after a delay. Advancing the main looper's clock by
            // 1600 ms lets that delay pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(server.url("/een.ts"), playing(activity));
            assertEquals("1  Een", activity.infoTitle.getText().toString());

            // Left in the player returns to the guide, stops playback and selects the channel that
            // was playing.
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(View.VISIBLE, guide.getVisibility());
            assertFalse(activity.player.isPlaying());
            assertEquals("Een", guide.getSelectedChannel().name);
            // Back from that guide resumes the same stream in the player.
            press(activity, KeyEvent.KEYCODE_BACK);
            assertEquals(View.VISIBLE, activity.playerFrame.getVisibility());
            assertTrue(activity.player.isPlaying());
            assertEquals(server.url("/een.ts"), playing(activity));
        }
    }

    @Test
    public void theGuideFillsGapsAndShiftsTimesPerChannelOrGroup() throws Exception {
        long base = System.currentTimeMillis() / HOUR * HOUR;
        // "inside" runs from base + 15 minutes to base + 30 minutes, within "een 0", and is absent
        // from the list below.
        String xml = "<tv><channel id=\"een\"/>" + programme("een", base - 3 * HOUR, base - 2 * HOUR, "een -3")
                + programme("een", base, base + HOUR, "een 0") + programme("een", base + HOUR / 4, base + HOUR / 2, "inside") + "</tv>";
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startThree(server, xml);
            GuideView guide = activity.guideView;
            Channel een = guide.channels.get(0);
            List<Program> list = guide.loadPrograms(een);
            // The five entries are a leading placeholder, "een -3", a placeholder for the gap from
            // base - 2 h to base, "een 0", and a trailing placeholder.
            assertEquals(5, list.size());
            assertTrue(list.get(0).placeholder);
            // The leading placeholder reaches at least twelve hours back; the trailing one reaches
            // more than seven days ahead.
            assertTrue(list.get(0).start <= System.currentTimeMillis() - 12 * HOUR);
            assertEquals("een -3", list.get(1).title);
            assertTrue(list.get(2).placeholder);
            assertEquals(base - 2 * HOUR, list.get(2).start);
            assertEquals(base, list.get(2).stop);
            assertEquals("een 0", list.get(3).title);
            assertTrue(list.get(4).placeholder);
            assertEquals(base + HOUR, list.get(4).start);
            assertTrue(list.get(4).stop > base + 7 * 24 * HOUR);
            // A channel without guide data is one placeholder.
            assertEquals(1, guide.loadPrograms(guide.channels.get(1)).size());

            // A shift of 60 for group NL moves every programme of the group one hour later, so
            // "een -3" now starts at base - 2 h.
            activity.prefs.edit().putInt("shiftg:NL", 60).apply();
            assertEquals(base - 2 * HOUR, guide.findProgramAt(een, base - 2 * HOUR).start);
            assertEquals("een -3", guide.findProgramAt(een, base - 2 * HOUR).title);
            // A per-channel shift of 0 overrides the group's 60 and puts "een -3" back at base - 3
            // h.
            activity.prefs.edit().putInt("shift:" + een.id, 0).apply();
            assertEquals("een -3", guide.findProgramAt(een, base - 3 * HOUR).title);
        }
    }

    @Test
    public void theSelectionMovesByRowPageAndProgrammeAndStopsAtTheEnds() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startThree(server, xmltv(-2, 3, "een", "twee", "drie"));
            GuideView guide = activity.guideView;
            long base = System.currentTimeMillis() / HOUR * HOUR;
            // Up on the first row keeps index 0.
            press(activity, KeyEvent.KEYCODE_DPAD_UP);
            assertEquals(0, guide.selectedIndex);
            // Channel down moves a page, which with three rows stops at the last one, index 2.
            press(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
            assertEquals(2, guide.selectedIndex);
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals(2, guide.selectedIndex);
            press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
            assertEquals(0, guide.selectedIndex);

            // Right selects the next programme and sets selectedTime to its start, base + 1 h.
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("een 1", guide.getSelectedProgram().title);
            assertEquals(base + HOUR, guide.selectedTime);
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("een 2", guide.getSelectedProgram().title);
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals("een 0", guide.getSelectedProgram().title);
            // Back on the current programme, the selected time is the live point, which is later
            // than the programme's start.
            assertTrue(guide.selectedTime > base);
            assertFalse(guide.selectionInPast);
            // Without catch-up the past is closed: left at the live point opens the groups.
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals("een 0", guide.getSelectedProgram().title);
            assertEquals(View.VISIBLE, activity.sideMenu.getVisibility());
        }
    }

    @Test
    public void storedKeyActionsAndTheExternalPlayerSettingAreFollowed() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startThree(server, xmltv(-1, 1, "een"));
            // "key:g:ok" maps OK in the guide to adding a favourite, and "key:p:up" maps up in the
            // player to "prev".
            activity.prefs.edit().putString("key:g:ok", "fav").putString("key:p:up", "prev").apply();
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(activity.favorites.contains(server.url("/een.ts")));
            // The favourite action plays nothing, so the player's queue stays empty.
            assertTrue(activity.player.mediaItems.isEmpty());

            // Removing the mapping restores the default, where OK watches the channel.
            activity.prefs.edit().remove("key:g:ok").apply();
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            String first = playing(activity);
            press(activity, KeyEvent.KEYCODE_DPAD_UP);
            // With "prev" mapped, up in the player leaves the current stream for the group's first
            // channel.
            assertTrue(activity.viewMode == 1 && !playing(activity).equals(first));
            assertEquals(activity.groupChannels.get(0).url, playing(activity));

            // The group's external-player setting hands the next channel to another app.
            activity.prefs.edit().putBoolean("extg:NL", true).apply();
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            // The channel goes out as an Intent whose data is its stream URL, while the built-in
            // player keeps the previous stream.
            android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(server.url("/drie.ts"), intent.getData().toString());
            assertEquals(activity.groupChannels.get(0).url, playing(activity));
        }
    }

    @Test
    public void eachPlayIsMeasuredAndTheSourcesMenuShowsItsQuality() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = startThree(server, xmltv(-1, 1, "een"));
            // Een three times, Twee and Drie once: each zap ends the stream before it, the guide the last one.
            for (int code : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT}) press(activity, code);
            String een = server.url("/een.ts");
            // Each finished play leaves one stat row. The wait counts Een's rows with no error and
            // a non-negative play time, which should be three.
            TestSupport.waitFor("stat rows", () -> android.database.DatabaseUtils.queryNumEntries(
                    activity.database.getReadableDatabase(), "stat", "url=? AND err='' AND play_ms>=0", new String[]{een}) == 3);

            assertEquals("Een", activity.guideView.getSelectedChannel().name);
            // Green opens the menu for the selected channel, Een.
            press(activity, KeyEvent.KEYCODE_PROG_GREEN);
            app.ui.MenuController menu = activity.menuController;
            // clickRow returns the value shown before the click, here "Goed" for stream quality.
            assertEquals("Goed", TestSupport.clickRow(menu, "Streamkwaliteit"));
            String attempts = null;
            // The value of "Afspeelpogingen" comes from calling its supplier; three plays give
            // "3".
            for (app.ui.SwitchItem row : menu.items) if (row.name.equals("Afspeelpogingen")) attempts = (String) row.supplier.get();
            assertEquals("3", attempts);
            // Twee was played only once, which the supplier reports as "Onvoldoende gegevens".
            assertEquals("Onvoldoende gegevens", new app.ui.SourceListSupplier(menu, activity.groupChannels.get(1), 0).get());
        }
    }
}
