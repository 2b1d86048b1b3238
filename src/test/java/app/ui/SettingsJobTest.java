/*
 * Robolectric tests for the settings menu and remote-key maps, the colour theme, and the player
 * menu's audio offset and sleep timer. They also check the byte arithmetic of AudioDelaySink
 * directly. Most tests start the app with one channel served by a local server.
 * AudioDelaySink.delayMs is static, so the teardown closes the server and resets that delay.
 * Without the reset a value set by one test would carry into the next.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static nl.taltaria.TestSupport.clickRow;
import static nl.taltaria.TestSupport.pick;
import static nl.taltaria.TestSupport.pressKey;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;

import nl.taltaria.MainActivity;
import nl.taltaria.TestSupport;

/** Settings menus, remote keys, colour theme and the display options of the player menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SettingsJobTest {
    /**
     * Set only by startWithChannels, so it stays null in tests that do not call it.
     */
    private TestSupport.LocalServer server;

    @After
    public void stop() {
        if (server != null) server.close();
        AudioDelaySink.delayMs = 0;
    }

    /** The app with one channel, Een in the group Nieuws, added through the start screen's dialogs. */
    private MainActivity startWithChannels() throws Exception {
        server = new TestSupport.LocalServer();
        // The channel's URL is the server's /een, which later serves as its key in channelsById.
        return TestSupport.startWithChannels(server, "#EXTM3U\n#EXTINF:-1 group-title=\"Nieuws\",Een\n" + server.url("/een") + "\n", 1);
    }

    private static AudioDelaySink delaySink(MainActivity activity) {
        n.T_2 audio = (n.T_2) activity.player.renderers[1];
        // Returns null when the audio sink has no processors, which the passthrough test expects.
        return audio.audioSink.processors == null ? null : (AudioDelaySink) audio.audioSink.processors.processors[0];
    }

    @Test
    public void blueKeyGetsAnotherActionInTheSettingsAndBackToDefault() throws Exception {
        MainActivity activity = startWithChannels();
        MenuController mc = activity.menuController;
        // In the guide the blue key opens the settings menu by default.
        pressKey(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals("Instellingen", mc.titleView.getText().toString());
        clickRow(mc, "Knoppen in de gids");
        // The Blauw row reports Instellingen as its current action before the change.
        assertEquals("Instellingen", clickRow(mc, "Blauw"));
        pick("Zoeken");
        assertEquals("search", activity.prefs.getString("key:g:blue", null));
        while (mc.isPanelVisible()) pressKey(activity, KeyEvent.KEYCODE_BACK);

        pressKey(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(5, activity.page);

        activity.showGuide(false);
        activity.runAction("settings", null, null);
        clickRow(mc, "Knoppen in de gids");
        // The player map is changed before the reset so the test can show that the reset leaves it
        // alone.
        activity.prefs.edit().putString("key:p:up", "prev").apply();
        clickRow(mc, "Standaardknoppen herstellen");
        assertNull(activity.prefs.getString("key:g:blue", null));
        assertEquals("Instellingen", mc.items.get(13).supplier.get());
        // Only the guide's map is reset: the player's keeps its own change.
        assertEquals("prev", TvzUtils.getStoredKeyAction(activity.prefs, "p", "up"));
        // Each map has its own long-press and key table.
        assertEquals("long_up", TvzUtils.keyCodeToAction(KeyEvent.KEYCODE_DPAD_UP, "p", true));
        assertNull(TvzUtils.keyCodeToAction(KeyEvent.KEYCODE_DPAD_UP, "g", true));
        assertEquals("back", TvzUtils.keyCodeToAction(KeyEvent.KEYCODE_DEL, "g", false));
        assertEquals("green", TvzUtils.keyCodeToAction(KeyEvent.KEYCODE_DEL, "p", false));
    }

    @Test
    public void playerMenuSetsAudioOffsetAndSleepTimer() throws Exception {
        MainActivity activity = startWithChannels();
        activity.playChannel(activity.channelsById.get(server.url("/een")), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pressKey(activity, KeyEvent.KEYCODE_MENU);
        pick("Audio offset");
        pick("+100 ms");
        assertEquals(100, activity.prefs.getInt("audio_offset", 0));
        // 100 ms at 48 kHz, 16-bit stereo is 19200 bytes of silence before the sound.
        AudioDelaySink sink = delaySink(activity);
        sink.configure(new f.b_2(48000, 2, 4));
        ByteBuffer in = ByteBuffer.allocate(400);
        for (int i = 0; i < 400; i++) in.put(i, (byte) 1);
        sink.f(in);
        ByteBuffer out = sink.getOutput();
        // 19200 bytes of silence plus the 400 input bytes make 19600.
        assertEquals(19600, out.remaining());
        // The last silent byte is index 19199; the first input byte follows at 19200.
        assertEquals(0, out.get(19199));
        assertEquals(1, out.get(19200));

        pressKey(activity, KeyEvent.KEYCODE_MENU);
        pick("Sleep timer");
        pick("15 min");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(1, activity.player.state);
        // When the 15-minute timer runs out, the activity is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passthroughLeavesTheDelayOutAndRefusesAnOffset() throws Exception {
        MainActivity activity = startWithChannels();
        activity.prefs.edit().putBoolean("passthrough", true).apply();
        activity.playChannel(activity.channelsById.get(server.url("/een")), true);
        assertNull(delaySink(activity));
        // Asking for the audio offset while passthrough is on gives a toast instead of a menu.
        new ActionTask(activity, 29).run();
        assertEquals("Audio offset werkt niet met Audio doorvoer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourThemeCyclesAppliesAndResets() {
        MainActivity activity = TestSupport.start();
        MenuController mc = activity.menuController;
        activity.runAction("settings", null, null);
        clickRow(mc, "Kleur thema");
        // One click moves the background from the default to entry 1, named TVZ grafiet.
        assertEquals("TVZ grafiet", clickRow(mc, "Achtergrond"));
        assertEquals(1, activity.prefs.getInt("theme_bg", -1));
        // A freshly started activity applies the stored background to the theme's colorBackground.
        MainActivity next = TestSupport.start();
        assertEquals(0xFFF44336, TvzUtils.resolveThemeAttribute(next, android.R.attr.colorBackground));
        // The last colour wraps to the first; a value that is not in the table starts at the first.
        next.prefs.edit().putInt("theme_accent", TvzUtils.liveColorNames.length - 1).putInt("theme_sel", 99).apply();
        next.runAction("settings", null, null);
        clickRow(next.menuController, "Kleur thema");
        clickRow(next.menuController, "Accent");
        clickRow(next.menuController, "Selectie");
        assertEquals(0, next.prefs.getInt("theme_accent", -1));
        assertEquals(0, next.prefs.getInt("theme_sel", -1));
        clickRow(next.menuController, "Standaardkleuren herstellen");
        // The reset removes theme_bg, so the default -1 comes back.
        assertEquals(-1, next.prefs.getInt("theme_bg", -1));
    }

    @Test
    public void audioDelaySkipsWholeFramesAcrossBuffers() {
        AudioDelaySink sink = new AudioDelaySink();
        sink.configure(new f.b_2(44100, 2, 4));
        AudioDelaySink.delayMs = 50;
        // With +50 ms the sink emits silence even for empty input: 44 100 × 0.05 = 2205 frames × 4
        // bytes = 8820.
        sink.f(ByteBuffer.allocate(0));
        assertEquals(8820, sink.getOutput().remaining());
        // Back to -50 ms: 100 ms = 17640 bytes are dropped from the following input, frame by frame.
        AudioDelaySink.delayMs = -50;
        // The first 10000 bytes are all dropped, leaving 17640 − 10000 = 7640 still to skip.
        sink.f(ByteBuffer.allocate(10000));
        assertEquals(0, sink.getOutput().remaining());
        sink.f(ByteBuffer.allocate(10000));
        // Of the second 10000 bytes, the last 7640 are skipped, leaving 2360 to pass, and the skip
        // ends on a frame boundary.
        assertEquals(2360, sink.getOutput().remaining());
        assertEquals(0, sink.pendingBytes);
        AudioDelaySink.delayMs = 0;
    }
}
