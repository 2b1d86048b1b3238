package nl.taltaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.QueuedWork;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ui.TvDatabase;

/**
 * Starts TVZ the way a TV would, with Robolectric as the host: MainActivity on a 1920x1080
 * television screen, the main looper kept running in real time, started services run, due alarms
 * fired, and simple commands read from standard input (type "help"). Not a test: run it with main().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final String HELP = "commands: key NAME [long] (up down left right ok back menu info guide chup chdown"
            + " red green yellow blue rec pp 0-9) | text STRING | button positive|negative|neutral | pick N (of the shown list)"
            + " | wait MS | texts | shot FILE.png | pref NAME VALUE | quit";

    /**
     * One instance per service class, created on its first start and reused afterwards.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    private ActivityController<MainActivity> controller;
    private long lastTick;
    private int toastsPrinted;

    public static void main(String[] args) {
        // Running through JUnit lets Robolectric set up the app. The exit code is 0 only if the
        // run succeeded.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        // readLine blocks, so it runs off the loop's thread. End of input or a read error queues
        // "quit".
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
            }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        // Set before the first tick, so that tick covers only the start-up.
        lastTick = System.currentTimeMillis();
        // A TV has no touch screen: keys move the focus (native graphics would start in touch mode).
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // Must happen before the activity is built, so the databases and preferences open in the
        // kept folders.
        keepData();
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            tick();
            System.out.println("TVZ started. " + HELP);
            while (true) {
                // The 50 ms limit keeps the looper, services and alarms advancing even with no
                // input.
                String line = input.poll(50, TimeUnit.MILLISECONDS);
                tick();
                if (line == null || line.isEmpty()) continue;
                if (line.equals("quit")) break;
                try {
                    // Only an IOException is printed and the loop goes on. Other checked
                    // exceptions end the run without reaching the handler below.
                    command(line);
                } catch (IOException e) {
                    System.out.println("error: " + e);
                }
                tick();
                System.out.println("> done: " + line);
            }
        } catch (RuntimeException | Error e) {
            // As on a device: a crash on the main thread goes to the app's handler (CrashLogHandler), then the run ends.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // There may be no handler installed.
            if (handler != null) handler.uncaughtException(Thread.currentThread(), e);
            throw e;
        }
        controller.pause().stop().destroy();
        // The app's background writes (e.g. the stream statistics of the stream that ended) finish, as the process outlives the activity on a TV.
        controller.get().executor.shutdown();
        // Waits at most 10 s for the queued background work.
        controller.get().executor.awaitTermination(10, TimeUnit.SECONDS);
        // Finishes the SharedPreferences writes queued by apply().
        QueuedWork.waitToFinish();
        if (TvDatabase.instance != null) TvDatabase.instance.close();
    }

    /**
     * As on a TV, the app's data (databases, preferences, files, external files) stays from one run to the next:
     * Robolectric's fresh data folder links to the folders in TVZ_DATA (default target/tvz-data), and the external
     * files are kept in TVZ_DATA/external_files; a missing or empty one is a first start.
     */
    private static void keepData() throws IOException {
        String kept = System.getenv().getOrDefault("TVZ_DATA", "target/tvz-data");
        Path appData = RuntimeEnvironment.getApplication().getDataDir().toPath();
        for (String name : new String[] {"databases", "shared_prefs", "files"}) {
            Path dir = appData.resolve(name);
            // Only an empty or missing folder can be replaced: deleteIfExists throws on a folder
            // that has content.
            Files.deleteIfExists(dir);
            Files.createSymbolicLink(dir, Files.createDirectories(Paths.get(kept, name)).toAbsolutePath());
        }
        // The external files folder (recordings) stays at one path in TVZ_DATA: the app keeps its files' full paths.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(kept, "external_files").toAbsolutePath());
    }

    /** Advances the main looper by the real time passed, runs started services and fires due alarms. */
    private void tick() {
        long now = System.currentTimeMillis();
        // max(0) keeps a wall clock that went back from giving a negative duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
        lastTick = now;
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Runs services started since the last tick before the alarms fire.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) startService(intent);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Iterates over a copy, because cancel changes the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            // RTC alarms are due by wall-clock time, the others by elapsed realtime.
            long clock = rtc ? now : SystemClock.elapsedRealtime();
            // Skips alarms that are not yet due or that have no PendingIntent.
            if (alarm.triggerAtTime > clock || alarm.operation == null) continue;
            // Cancelled before sending, so an alarm fires once. A repeating alarm runs again only
            // if the app schedules it again.
            alarmManager.cancel(alarm.operation);
            try {
                alarm.operation.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        // Runs services started by the alarms just fired.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) startService(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startService(Intent intent) {
        try {
            // Needs an explicit intent: the component names the service class.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create().get();
                services.put(type, service);
            }
            // The start id is the number of service classes created so far, so repeated starts of
            // one service reuse it.
            service.onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException e) {
            System.out.println("service not found: " + intent);
        }
    }

    private void command(String line) throws Exception {
        // Splits into the command and the rest, which keeps its inner spaces.
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "key":
                key(arg);
                break;
            case "text": {
                View focus = topWindow().findFocus();
                // Typed text leaves the cursor at its end, as typing on a device does.
                if (focus instanceof EditText) ((EditText) focus).setText(arg);
                if (focus instanceof EditText) ((EditText) focus).setSelection(arg.length());
                else System.out.println("no focused text field");
                break;
            }
            case "button": {
                Dialog dialog = topDialog();
                // Prefix match: "neg…" is negative, "neu…" is neutral, and anything else is
                // positive.
                int which = arg.startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE
                        : arg.startsWith("neu") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                if (button != null) button.performClick();
                else System.out.println("no dialog");
                break;
            }
            case "pick": {
                ListView list = findList(topWindow());
                if (list == null) System.out.println("no list shown");
                else if (!arg.matches("\\d{1,9}") || Integer.parseInt(arg) >= list.getCount()) System.out.println("no item " + arg);
                else shadowOf(list).performItemClick(Integer.parseInt(arg));
                break;
            }
            case "wait": {
                if (!arg.matches("\\d{1,9}")) {
                    System.out.println(HELP);
                    break;
                }
                // Sleeps in 20 ms steps and ticks after each one, so the app keeps running during
                // the wait.
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    tick();
                }
                break;
            }
            case "texts": {
                List<String> texts = new ArrayList<>();
                collectTexts(topWindow(), texts);
                texts.forEach(System.out::println);
                List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
                // Prints only the toasts shown since the last "texts".
                for (Toast toast : toasts.subList(toastsPrinted, toasts.size())) {
                    System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
                }
                toastsPrinted = toasts.size();
                break;
            }
            case "shot": {
                View root = topWindow();
                // At least 1×1, since a bitmap cannot have zero size before layout.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + arg);
                break;
            }
            case "pref": {
                String[] pair = arg.split("\\s+", 2);
                // commit() writes synchronously. The value is always stored as a string, empty
                // when none is given.
                controller.get().prefs.edit().putString(pair[0], pair.length > 1 ? pair[1] : "").commit();
                break;
            }
            default:
                System.out.println(HELP);
        }
    }

    private void key(String arg) {
        String[] parts = arg.split("\\s+");
        int code = keyCode(parts[0]);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("unknown key " + parts[0]);
            return;
        }
        boolean longPress = parts.length > 1 && parts[1].equals("long");
        View window = topWindow();
        long t = SystemClock.uptimeMillis();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        // As ViewRootImpl does on a device: an arrow key that no view handled moves the focus.
        if (!handled) moveFocus(window, code);
        if (longPress) {
            // Holds for 600 ms, then sends the repeat a held key produces: repeat count 1 with
            // FLAG_LONG_PRESS.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            window.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        // The UP keeps the original down time, so it ends the same press.
        window.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    private static void moveFocus(View window, int code) {
        // A key that is not an arrow gives 0, and the focus does not move.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focus = window.findFocus();
        View next = direction == 0 || focus == null ? null : focus.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    private static int keyCode(String name) {
        // Digit keycodes are consecutive, so "7" maps to KEYCODE_0 + 7, which is KEYCODE_7.
        if (name.matches("\\d")) return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
        switch (name) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "ok": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            case "menu": return KeyEvent.KEYCODE_MENU;
            case "info": return KeyEvent.KEYCODE_INFO;
            case "guide": return KeyEvent.KEYCODE_GUIDE;
            case "chup": return KeyEvent.KEYCODE_CHANNEL_UP;
            case "chdown": return KeyEvent.KEYCODE_CHANNEL_DOWN;
            case "red": return KeyEvent.KEYCODE_PROG_RED;
            case "green": return KeyEvent.KEYCODE_PROG_GREEN;
            case "yellow": return KeyEvent.KEYCODE_PROG_YELLOW;
            case "blue": return KeyEvent.KEYCODE_PROG_BLUE;
            case "rec": return KeyEvent.KEYCODE_MEDIA_RECORD;
            case "pp": return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            default: return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    private Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The root view of the top-most window: a shown dialog or popup, else the activity. The activity's window lies
     * below them even when it was added after them (a dialog shown during onCreate).
     */
    private View topWindow() {
        View activity = controller.get().getWindow().getDecorView();
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The search runs from the last window added and skips the activity's own window.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown() && roots.get(i) != activity) return roots.get(i);
        }
        return activity;
    }

    private static ListView findList(View view) {
        // Hidden subtrees are skipped, so a list inside a hidden view is never picked.
        if (!view.isShown()) return null;
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // "* " marks the focused view.
            if (text != null && text.length() > 0) texts.add((view.isFocused() ? "* " : "  ") + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
