/*
 * Tests importing XMLTV guides into the prog table and showing them in the guide, including
 * downloads that break off. Helpers write programmes with +01:00 times and a second, English
 * title, all placed relative to the start of the current hour. Two tests go through the activity
 * with an M3U whose url-tvg header points at a local server. The others call
 * PlaylistUtils.importXmltv directly and read the prog table to check which programmes are kept,
 * and that a broken or missing file leaves the earlier rows in place. The last test keeps the
 * download open until another thread's write waits for the database, then breaks the file off.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPOutputStream;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

/** Load the XMLTV guide of the playlists and show the programmes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class XmltvGuideJobTest {

    /**
     * hour is the current time rounded down to a whole UTC hour in epoch ms; for example, 10:47:12
     * becomes 10:00:00.
     */
    static final long HOUR = 3600000L;
    final long hour = System.currentTimeMillis() / HOUR * HOUR;

    /** XMLTV time in the +01:00 zone, as many guides write it. */
    static String time(long ms) {
        // Pattern Z writes the offset as +0100, so an instant at 12:00 UTC is written with the
        // clock time 130000 followed by +0100.
        return DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.ofHours(1)));
    }

    static String programme(String channel, long start, long stop, String title) {
        // Each programme carries two titles; the import test expects only the first one to be
        // kept.
        return "<programme start=\"" + time(start) + "\" stop=\"" + time(stop) + "\" channel=\"" + channel + "\">"
                + "<title>" + title + "</title><title lang=\"en\">Other " + title + "</title></programme>\n";
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes its trailer before the bytes
        // are taken.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /**
     * Three channels and four programmes. No channel is declared for vier.nl, so Niet hier must
     * match nothing, and the third playlist entry has no tvg-id yet is expected to get Film.
     */
    String guide() {
        return "<tv><channel id=\"een.nl\"><display-name>Een</display-name></channel>"
                + "<channel id=\"twee.nl\"><display-name>Twee</display-name></channel>"
                + "<channel id=\"drie.nl\"><display-name>RTL Drie HD</display-name></channel>\n"
                + programme("een.nl", hour, hour + HOUR, "Journaal")
                + programme("twee.nl", hour, hour + HOUR, "Sport")
                + programme("drie.nl", hour, hour + HOUR, "Film")
                + programme("vier.nl", hour, hour + HOUR, "Niet hier")
                + "</tv>";
    }

    static String title(MainActivity activity, int index, long time) {
        // Returns the title of the programme that findProgramAt finds at that time; where no
        // programme covers it, the tests expect Geen informatie.
        return activity.guideView.findProgramAt(activity.channels.get(index), time).title;
    }

    @Test
    public void theGuideOfThePlaylistShowsItsProgrammes() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // The guide is served gzipped under a .gz path, and the playlist's url-tvg header
            // points at it.
            server.files.put("/g.xml.gz", gzip(guide()));
            server.put("/tv.m3u", "#EXTM3U url-tvg=\"" + server.url("/g.xml.gz") + "\"\n"
                    + "#EXTINF:-1 tvg-id=\"een.nl\",Een\nhttp://s/1.ts\n"
                    + "#EXTINF:-1 tvg-id=\"twee.nl@SD\",Twee\nhttp://s/2.ts\n"
                    + "#EXTINF:-1,RTL Drie (NL)\nhttp://s/3.ts\n"
                    + "#EXTINF:-1 tvg-id=\"x\",Onbekend\nhttp://s/4.ts\n");
            MainActivity activity = TestSupport.start();
            activity.menuController.showM3uDialog(new Playlist());
            M3uPlaylistJobTest.confirmM3uDialog("Thuis", server.url("/tv.m3u"));
            // Waits until epg_status is written and channels exist, then idles the looper so that
            // posted guide updates run.
            TestSupport.waitFor("guide", () -> activity.prefs.contains("epg_status") && !activity.channels.isEmpty());
            shadowOf(android.os.Looper.getMainLooper()).idle();

            long now = hour + HOUR / 2;
            // Three of the four channels match; the entry with tvg-id x gets nothing.
            assertEquals("EPG: 3 kanalen", activity.prefs.getString("epg_status", ""));
            assertEquals("Journaal", title(activity, 0, now));
            assertEquals("Sport", title(activity, 1, now));
            assertEquals("Film", title(activity, 2, now));
            assertEquals("Geen informatie", title(activity, 3, now));
            // An hour after the only programme there is nothing to show.
            assertEquals("Geen informatie", title(activity, 0, hour + 2 * HOUR));

            // Opens the menu action whose rows include EPG wissen and EPG bijwerken.
            new MenuAction(activity.menuController, 12).run();
            TestSupport.clickRow(activity.menuController, "EPG wissen");
            // Clearing sets the status to EPG gewist, after which the programmes are gone.
            TestSupport.waitFor("cleared", () -> "EPG gewist".equals(activity.prefs.getString("epg_status", "")));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Geen informatie", title(activity, 0, now));

            TestSupport.clickRow(activity.menuController, "EPG bijwerken");
            // The status is stored before the guide's cache is dropped (ActionTask 6, which also clears the status line).
            TestSupport.waitFor("updated", () -> activity.prefs.getString("epg_status", "").startsWith("EPG: ")
                    && activity.statusView.getText().length() == 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Journaal", title(activity, 0, now));
            // The EPG bijwerken row shows the stored status as its second column, found at the
            // same index as the menu item.
            assertEquals("EPG: 3 kanalen", activity.menuController.adapter.rows.get(indexOf(activity, "EPG bijwerken"))[1]);
        }
    }

    @Test
    public void aBrokenGuideKeepsItsProgrammesWhileAnotherPlaylistsGuideIsReplaced() throws Exception {
        try (TestSupport.LocalServer server = new TestSupport.LocalServer()) {
            // Each playlist gets its own guide file with one channel.
            String a = "<tv><channel id=\"een.nl\"/>\n" + programme("een.nl", hour, hour + HOUR, "Journaal") + "</tv>";
            server.put("/a.xml", a).put("/b.xml", "<tv><channel id=\"twee.nl\"/>" + programme("twee.nl", hour, hour + HOUR, "Sport") + "</tv>");
            server.put("/a.m3u", "#EXTM3U url-tvg=\"" + server.url("/a.xml") + "\"\n#EXTINF:-1 tvg-id=\"een.nl\",Een\nhttp://s/1.ts\n");
            server.put("/b.m3u", "#EXTM3U url-tvg=\"" + server.url("/b.xml") + "\"\n#EXTINF:-1 tvg-id=\"twee.nl\",Twee\nhttp://s/2.ts\n");
            MainActivity activity = TestSupport.start();
            for (String name : new String[]{"a", "b"}) {
                activity.menuController.showM3uDialog(new Playlist());
                M3uPlaylistJobTest.confirmM3uDialog(name, server.url("/" + name + ".m3u"));
            }
            // Waits until the table holds both programmes, sorted by title.
            TestSupport.waitFor("both guides", () -> titles(activity.database).equals(List.of("Journaal", "Sport")));

            // The first playlist's guide breaks off; the second one's has a new programme.
            server.put("/a.xml", a.substring(0, a.indexOf("<programme") + 30))
                    .put("/b.xml", "<tv><channel id=\"twee.nl\"/>" + programme("twee.nl", hour, hour + HOUR, "Sport 2") + "</tv>");
            activity.refreshEpg();
            // The error status names the failing playlist a; its Journaal row stays, while b's
            // Sport is replaced by Sport 2.
            TestSupport.waitFor("update", () -> activity.prefs.getString("epg_status", "").startsWith("EPG fout: a: "));
            assertEquals(List.of("Journaal", "Sport 2"), titles(activity.database));
        }
    }

    /**
     * All titles in prog, sorted alphabetically.
     */
    static List<String> titles(TvDatabase db) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT title FROM prog ORDER BY title", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /**
     * Index of the first menu item with this name, or -1 when there is none.
     */
    static int indexOf(MainActivity activity, String name) {
        for (int i = 0; i < activity.menuController.items.size(); i++) {
            if (activity.menuController.items.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void importRulesAndABrokenDownloadKeepsTheOldGuide() throws Exception {
        MainActivity activity = TestSupport.start();
        TvDatabase db = activity.database;
        // Unlike hour, now is the exact time, and the window cases are placed relative to it.
        long now = System.currentTimeMillis();
        // Nu falls in this hour, Te oud ends 55 h ago, Nog bewaard runs from 51 h to 50 h ago, and
        // Te ver starts nine days ahead.
        String xml = "<tv><channel id=\"a\"><display-name>A</display-name></channel>\n"
                + programme("a", hour, hour + HOUR, "Nu")
                + programme("a", now - 55 * HOUR, now - 55 * HOUR + 1, "Te oud")
                + programme("a", now - 50 * HOUR - HOUR, now - 50 * HOUR, "Nog bewaard")
                + programme("a", now + 9 * 24 * HOUR, now + 9 * 24 * HOUR + HOUR, "Te ver")
                + "</tv>";
        Channel channel = new Channel();
        channel.epgId = "a";
        ArrayList<Channel> channels = new ArrayList<>(List.of(channel));
        try (TestSupport.LocalServer server = new TestSupport.LocalServer().put("/a.xml", xml)
                .put("/broken.xml", xml.substring(0, xml.indexOf("<programme", xml.indexOf("Nu")) + 30))) {
            // The import of the full file returns 1 for this list of one channel.
            assertEquals(1, PlaylistUtils.importXmltv(db, server.url("/a.xml"), channels, 2, false, true));
            // Only the first title, times read with their +0100 offset, and only the window
            // from two days and six hours ago to eight days ahead.
            assertEquals(List.of((now - 51 * HOUR) / 1000 * 1000 + "|Nog bewaard", hour + "|Nu"), rows(db));

            try {
                PlaylistUtils.importXmltv(db, server.url("/broken.xml"), channels, 2, false, true);
                fail("a broken file must fail");
            } catch (Exception expected) {
            }
            try {
                PlaylistUtils.importXmltv(db, server.url("/missing.xml"), channels, 2, false, true);
                fail("a missing file must fail");
            } catch (Exception expected) {
            }
            // Neither failure removed the two rows from the good import.
            assertEquals(2, rows(db).size());
        }
    }

    @Test
    public void aWriteThatWaitsDuringABrokenImportLeavesTheOldGuide() throws Exception {
        // Only the database of the started activity is used here.
        TvDatabase db = TestSupport.start().database;
        Channel channel = new Channel();
        channel.epgId = "a";
        ArrayList<Channel> channels = new ArrayList<>(List.of(channel));
        String head = "<tv><channel id=\"a\"/>\n";
        // Seeds the table with one programme, Oud, which must survive the broken import.
        try (TestSupport.LocalServer old = new TestSupport.LocalServer().put("/a.xml", head + programme("a", hour, hour + HOUR, "Oud") + "</tv>")) {
            PlaylistUtils.importXmltv(db, old.url("/a.xml"), channels, 2, false, true);
        }
        // The new file sends one programme, then waits until another thread's write waits for
        // the database, then sends a second programme and breaks off.
        Thread[] writer = new Thread[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write((head + programme("a", hour, hour + HOUR, "Nieuw")).getBytes(StandardCharsets.UTF_8));
            body.flush();
            // Loops until the writer's stack trace shows it in waitForConnection, that is, blocked
            // waiting for a database connection while the import holds one.
            while (writer[0] == null || !Arrays.toString(writer[0].getStackTrace()).contains("waitForConnection")) {
                // A writer that ended before it blocked is replaced by a new one, so the loop ends
                // only while a writer is actually waiting.
                if (writer[0] == null || !writer[0].isAlive()) {
                    // INSERT OR IGNORE keeps repeated writers harmless once fav already holds x.
                    writer[0] = new Thread(() -> db.getWritableDatabase().execSQL("INSERT OR IGNORE INTO fav(url) VALUES('x')"));
                    writer[0].start();
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Sends a second programme and an unfinished start tag, then closes, so parsing fails
            // after two programmes.
            body.write((programme("a", hour + HOUR, hour + 2 * HOUR, "Nieuw 2") + "<programme start=").getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Off the main thread, as the app imports, so a waiting write is not of lower priority.
        FutureTask<Integer> load = new FutureTask<>(() -> PlaylistUtils.importXmltv(db, "http://127.0.0.1:" + server.getAddress().getPort() + "/", channels, 2, false, true));
        new Thread(load).start();
        try {
            // get throws ExecutionException wrapping the import's failure; reaching fail means the
            // import returned normally.
            load.get();
            fail("a broken file must fail");
        } catch (ExecutionException expected) {
        } finally {
            // The server is stopped in finally, whether or not the import failed as expected.
            server.stop(0);
        }
        // Joining the writer makes sure its insert has finished; the table must still hold only
        // Oud, with neither Nieuw nor Nieuw 2.
        writer[0].join();
        assertEquals(List.of(hour + "|Oud"), rows(db));
    }

    /**
     * Rows as start|title, in order of start time.
     */
    static List<String> rows(TvDatabase db) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT start,title FROM prog ORDER BY start", null)) {
            while (c.moveToNext()) rows.add(c.getLong(0) + "|" + c.getString(1));
        }
        return rows;
    }
}
