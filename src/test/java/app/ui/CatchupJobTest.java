/*
 * Robolectric tests of catch-up, the replay of past programmes. A TestSupport.LocalServer serves a
 * one-channel M3U and an hourly XMLTV guide, MainActivity is started and driven with key events,
 * and the URL given to the player is compared with the expected archive URL. The last two tests
 * call PlaylistUtils directly with fixed times. They set the default time zone to UTC and restore
 * it in finally, because the default is process-wide.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.taltaria.GuideView;
import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

/** Watch a past programme (catch-up) and play from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class CatchupJobTest {

    static final long HOUR = 3600_000L;
    // 2024-03-05 06:07:00 UTC
    static final long START = 1709618820000L;

    /**
     * Builds a guide with one one-hour programme for each hour offset from fromHour up to toHour -
     * 1, counted from the current hour. Each is titled "id h". For example, -30..3 gives 33
     * programmes, from 30 hours back to 3 hours ahead.
     */
    static String xmltv(String id, int fromHour, int toHour) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss +0000", Locale.ROOT);
        // The zone is UTC so the formatted time agrees with the literal +0000 offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Integer division truncates to the start of the current UTC hour.
        long base = System.currentTimeMillis() / HOUR * HOUR;
        StringBuilder xml = new StringBuilder("<tv><channel id=\"" + id + "\"/>");
        for (int h = fromHour; h < toHour; h++) {
            xml.append("<programme channel=\"").append(id).append("\" start=\"").append(format.format(new Date(base + h * HOUR)))
                    .append("\" stop=\"").append(format.format(new Date(base + (h + 1) * HOUR))).append("\"><title>")
                    .append(id).append(" ").append(h).append("</title></programme>");
        }
        return xml.append("</tv>").toString();
    }

    static MainActivity start(TestSupport.LocalServer server) {
        // One channel with catchup-days 1, and a /live/user/pass/101.ts URL that the archive form
        // rewrites to /timeshift/user/pass/….
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"een\" group-title=\"NL\" catchup-days=\"1\",Een\n"
                + server.url("/live/user/pass/101.ts") + "\n";
        // The guide goes 30 hours back, further than the one-day window, so the window limit can
        // be tested.
        server.put("/list.m3u", m3u).put("/guide.xml", xmltv("een", -30, 3));
        MainActivity activity = TestSupport.start();
        activity.menuController.savePlaylist(newPlaylist(server));
        // Waits until the channels are loaded and the guide selection is a real programme, not a
        // placeholder.
        TestSupport.waitFor("guide", () -> !activity.groupChannels.isEmpty() && !activity.guideView.getSelectedProgram().placeholder);
        return activity;
    }

    static Playlist newPlaylist(TestSupport.LocalServer server) {
        Playlist playlist = new Playlist();
        playlist.name = "Lijst";
        playlist.url = server.url("/list.m3u");
        playlist.epgUrl = server.url("/guide.xml");
        return playlist;
    }

    static void key(MainActivity activity, int action, int code, int repeat) {
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, action, code, repeat));
        TestSupport.waitFor("key", () -> true);
    }

    static void press(MainActivity activity, int code) {
        key(activity, KeyEvent.ACTION_DOWN, code, 0);
        key(activity, KeyEvent.ACTION_UP, code, 0);
    }

    static String playing(MainActivity activity) {
        // The URI of the first media item given to the player.
        return ((e.G_2) activity.player.mediaItems.get(0)).localConfiguration.uri.toString();
    }

    @Test
    public void aLongLeftGoesIntoThePastAndOkPlaysTheProgrammeFromTheArchive() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = start(server);
            GuideView guide = activity.guideView;
            // Recomputed here, so these asserts assume the clock has not passed an hour boundary
            // since start.
            long base = System.currentTimeMillis() / HOUR * HOUR;

            key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0);
            // A second DOWN with repeat 1 before the UP makes this a held key, which moves the
            // selection to the previous hour's programme.
            key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1);
            key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, 0);
            assertEquals("een -1", guide.getSelectedProgram().title);
            assertTrue(guide.selectionInPast);

            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            // Formatted in the default zone. base - HOUR is the start of the "een -1" programme,
            // and 60 is its length in minutes.
            String stamp = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.ROOT).format(new Date(base - HOUR));
            assertEquals(server.url("/timeshift/user/pass/60/" + stamp + "/101.ts"), playing(activity));
            assertEquals("Een", activity.infoTitle.getText().toString());
            assertEquals("een -1", activity.infoProgram.getText().toString());
        }
    }

    @Test
    public void onlyProgrammesInsideTheCatchupWindowAreReplayed() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            MainActivity activity = start(server);
            GuideView guide = activity.guideView;
            long now = System.currentTimeMillis();
            // Rewind walks back one programme a press and stops at the last one inside the day.
            for (int i = 0; i < 30; i++) press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
            Program oldest = guide.getSelectedProgram();
            assertTrue(oldest.start >= now - 24 * HOUR);
            // Together with the line above: the selected start lies inside the last 24 hours, and
            // the programme before it would start outside them.
            assertTrue(oldest.start - HOUR < now - 24 * HOUR);

            Channel een = guide.getSelectedChannel();
            Program outside = new Program(oldest.start - HOUR, oldest.start, "old", null);
            assertFalse(GuideView.isWithinCatchupWindow(een, outside, now));
            // +1 ms puts the time inside the outside programme. Because it is outside the window,
            // the live URL is played.
            new ProgramPlayTask(activity.phoneLink, een, outside.start + 1).call();
            assertEquals(een.url, playing(activity));
            new ProgramPlayTask(activity.phoneLink, een, oldest.start + 1).call();
            assertTrue(playing(activity).contains("/timeshift/user/pass/60/"));
            // "fromstart" on a programme outside the window also falls back to the live URL.
            activity.runAction("fromstart", een, outside);
            assertEquals(een.url, playing(activity));
        }
    }

    static Channel channel(String url, String type, String source) {
        Channel channel = new Channel();
        channel.url = url;
        channel.catchupType = type;
        channel.catchupSource = source;
        // Three days, so START, two hours before now, is well inside the window.
        channel.catchupDays = 3;
        return channel;
    }

    @Test
    public void buildCatchupUrlGivesEachServerKindItsForm() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long now = START + 2 * HOUR;
            // Xtream: minutes rounded up, start in local time, the extension dropped.
            assertEquals("http://h:8080/timeshift/u/p/2/2024-03-05:06-07/42.ts",
                    PlaylistUtils.buildCatchupUrl(channel("http://h:8080/live/u/p/42.m3u8", "", ""), START, START + 90_000, now));
            // The start in seconds and the duration of 3600 seconds are inserted before the
            // extension.
            assertEquals("http://h/s/index-1709618820-3600.m3u8",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s/index.m3u8", "flussonic", ""), START, START + HOUR, now));
            assertEquals("http://h/s/timeshift_abs-1709618820.ts",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s/mpegts", "Flussonic-HLS", ""), START, START + HOUR, now));
            // With "append", the expanded catchupSource is added to the end of the channel URL.
            assertEquals("http://h/s.ts?a=1&b=1709618820",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s.ts", "append", "?a=1&b={utc}"), START, START + HOUR, now));
            // With "default" and a source, the expanded template replaces the whole URL. {Y}{m}{d}
            // come from the UTC default zone.
            assertEquals("http://arch/1709618820/20240305",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s.ts", "default", "http://arch/{utc}/{Y}{m}{d}"), START, START + HOUR, now));
            // Without a usable form: utc and lutc parameters, after "&" when there is a query.
            assertEquals("http://h/s.ts?utc=1709618820&lutc=1709626020",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s.ts", "default", ""), START, START + HOUR, now));
            assertEquals("http://h/s?x=1&utc=1709618820&lutc=1709626020",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/s?x=1", "flussonic", ""), START, START + HOUR, now));
            // The "shift" type falls back to these parameters even for a /live/ path.
            assertEquals("http://h/live/u/p/42.ts?utc=1709618820&lutc=1709626020",
                    PlaylistUtils.buildCatchupUrl(channel("http://h/live/u/p/42.ts", "shift", ""), START, START + HOUR, now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void expandCatchupTemplateFillsEveryPlaceholderForm() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The programme lasts 30 minutes (1_800_000 ms), and now is two hours after START.
            long end = START + 1_800_000, now = START + 7_200_000;
            // Traced: utcend = 1709618820 + 1800 = 1709620620, duration = 1800, offset = now -
            // start = 7200 seconds. Each name works in both the ${x} and {x} forms.
            assertEquals("1709618820 1709620620 1709626020|1709618820 1709618820 1709620620 1709620620|"
                            + "1709626020 1709626020 1709626020|1800 1800|7200 7200|2024-03-05 06:07:00",
                    PlaylistUtils.expandCatchupTemplate("{utc} {utcend} {lutc}|${start} {start} ${end} {end}|"
                            + "${now} {now} ${timestamp}|${duration} {duration}|${offset} {offset}|{Y}-{m}-{d} {H}:{M}:{S}", START, end, now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
