package nl.taltaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.ui.MenuController;
import app.ui.SwitchItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the tests: starts the app as the launcher does, works it as a user does and serves files over local HTTP. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Creates, starts and resumes MainActivity on a new database (Robolectric gives every test new
     * files, but the database helper is a static singleton) and runs what its start posted.
     */
    public static MainActivity start() {
        // Closing and clearing the singleton makes the next use open a database on this test's new
        // files.
        if (app.ui.TvDatabase.instance != null) app.ui.TvDatabase.instance.close();
        app.ui.TvDatabase.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() posts work to the main looper, and idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Adds an M3U playlist as a user does: the start screen's button, "M3U afspeellijst", the name,
     * playlist URL and EPG URL fields, then "Volgende".
     */
    public static void addM3u(MainActivity activity, String name, String url, String epgUrl) {
        activity.findViewById(R.id.start_add_playlist).performClick();
        // Item 1 is "M3U afspeellijst", matching the order checked in MainActivityTest.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fields are children of the custom view's first child, in the order name, URL, EPG
        // URL. These indices follow that layout.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(url);
        ((EditText) fields.getChildAt(2)).setText(epgUrl);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the app and adds an M3U playlist through the start screen's dialogs. */
    public static MainActivity startWithChannels(LocalServer server, String m3u, int channels) {
        server.put("/list.m3u", m3u);
        MainActivity activity = start();
        addM3u(activity, "Test", server.url("/list.m3u"), "");
        // Channels load in the background. Waiting for the exact count confirms the whole playlist
        // was parsed.
        waitFor("channels", () -> activity.channels.size() == channels);
        return activity;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases a remote key. */
    public static void pressKey(MainActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Clicks the settings row with this name and returns its value column before the click. */
    public static String clickRow(MenuController mc, String name) {
        for (int i = 0; i < mc.items.size(); i++) {
            SwitchItem item = mc.items.get(i);
            // Header rows are skipped so that a section title with the same text is never clicked.
            if (name.equals(item.name) && !item.header) {
                // The value is read before the click, because the click may change it.
                String value = item.supplier == null ? null : (String) item.supplier.get();
                mc.listView.performItemClick(null, i, i);
                idle();
                return value;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Clicks the row of the list dialog on screen whose (first) text is this label. */
    public static void pick(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ListView list = collect(d.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A row is either a String[] with its label first, or an object compared by
            // String.valueOf.
            String text = item instanceof String[] ? ((String[]) item)[0] : String.valueOf(item);
            if (text.equals(label)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** The views of this type in the tree under {@code view}, added to {@code out}. */
    public static <T> List<T> collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    /** Runs the main looper while the app's background threads work, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // This allows 15 seconds in total, checking every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before each check so that results posted from background threads
            // are applied.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A local HTTP server on 127.0.0.1 that serves the files put into it and keeps the paths asked. */
    public static final class LocalServer implements AutoCloseable {
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public LocalServer() throws IOException {
            // Port 0 takes a free port, and url() reads the actual port back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // The full URI, including any query, is recorded, but files are looked up by path
                // alone.
                requests.add(exchange.getRequestURI().toString());
                byte[] body = files.get(path);
                // An unknown path gets a 404, and a length of -1 means no body is sent.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }

        public LocalServer put(String path, String text) {
            files.put(path, text.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
