/*
 * Holds static key, action and colour tables and small UI helpers. Key handling is a two-step
 * chain: keyCodeToAction turns a keycode into a key name that exists in the chosen keymap, and
 * getStoredKeyAction turns that name into the user's stored action or the keymap's default. Every
 * default action in primaryKeyMap is an id in primaryActionLabels, and every default in
 * secondaryKeyMap is an id in secondaryActionLabels. The colour tables come in three palettes,
 * each made of a names, hex and id array of equal length.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;

/**
 * Static helpers shared across the UI: the key maps and action labels,
 * colour tables, theme attribute resolution, a ColorStateList loader and the
 * text of the automatic crash report.
 */
public abstract class TvzUtils {

    // Key name, label and default action for the "g" keymap.
    public static final String[][] primaryKeyMap = {
            {"ok",         "OK",         "watch"},
            {"back",       "Terug",      "player"},
            {"long_back",  "Lang Terug", "player"},
            {"menu",       "Menu",       "menu"},
            {"long_menu",  "Lang Menu",  "search"},
            {"pp",         "Play/Pause", "desc"},
            {"long_pp",    "Lang Play/Pause", "external"},
            {"stop",       "Stop",       "fav"},
            {"info",       "Info",       "desc"},
            {"guide",      "Gids",       "groups"},
            {"red",        "Rood",       "fav"},
            {"green",      "Groen",      "chopt"},
            {"yellow",     "Geel",       "gropt"},
            {"blue",       "Blauw",      "settings"},
            {"rec",        "Opname",     "record"},
    };

    // Key name, label and default action for every other keymap.
    public static final String[][] secondaryKeyMap = {
            {"ok",         "OK",          "actions"},
            {"long_ok",    "Lang OK",     "menu"},
            {"back",       "Terug",       "recent"},
            {"long_back",  "Lang Terug",  "stop"},
            {"left",       "Links",       "guide"},
            {"long_left",  "Lang Links",  "guide"},
            {"right",      "Rechts",      "recent"},                      {"long_right", "Lang Rechts", "desc"},
            {"up",         "Omhoog",      "next"},
            {"long_up",    "Lang Omhoog", "history"},
            {"down",       "Omlaag",      "prev"},
            {"long_down",  "Lang Omlaag", "search"},
            {"chup",       "CH+",         "browse_next"},
            {"chdown",     "CH-",         "browse_prev"},
            {"menu",       "Menu",        "menu"},
            {"long_menu",  "Lang Menu",   "overlay"},
            {"pp",         "Play/Pause",  "playpause"},
            {"long_pp",    "Lang Play/Pause", "live"},
            {"stop",       "Stop",        "stop"},
            {"info",       "Info",        "desc"},
            {"guide",      "Gids",        "overlay"},
            {"red",        "Rood",        "overlay"},
            {"green",      "Groen / Backspace",  "groups"},
            {"yellow",     "Geel",        "menu"},
            {"blue",       "Blauw",       "settings"},
            {"rec",        "Opname",      "record"},
    };

    /**
     * Action ids and labels for the "g" keymap. The ids include "none", "fromstart" and
     * "external", which no key uses as a default.
     */
    public static final String[][] primaryActionLabels = {
            {"none",     "Negeer"},
            {"watch",    "Bekijk kanaal"},
            {"fromstart","Bekijk vanaf begin"},
            {"external", "Open in externe speler"},
            {"menu",     "Toon menu"},
            {"groups",   "Toon groepen"},
            {"desc",     "Toon programma beschrijving"},
            {"search",   "Zoeken"},
            {"settings", "Instellingen"},
            {"chopt",    "Kanaal opties"},
            {"gropt",    "Groep opties"},
            {"fav",      "Verander favorieten status"},
            {"player",   "Terug naar de speler"},
            {"record",   "Opnames"},
    };

    /**
     * Action ids and labels for the other keymaps. This set is larger than the primary one and
     * shares ids such as "menu", "desc" and "settings" with it.
     */
    public static final String[][] secondaryActionLabels = {
            {"none",       "Negeer"},
            {"actions",    "Toon info en acties"},
            {"menu",       "Toon menu"},
            {"info",       "Toon info paneel"},
            {"desc",       "Toon programma beschrijving"},
            {"recent",     "Schakel het meest recente kanaal in"},
            {"guide",      "Ga terug naar de TV gids"},
            {"overlay",    "TV gids in overlay modus"},
            {"groups",     "Groepen in overlay modus"},
            {"next",       "Volgend kanaal"},
            {"prev",       "Vorig kanaal"},
            {"browse_next","Info paneel volgend kanaal"},
            {"browse_prev","Info paneel vorig kanaal"},
            {"history",    "Geschiedenis"},
            {"search",     "Zoeken"},
            {"playpause",  "Play/pause"},
            {"live",       "Ga naar live stream"},
            {"stop",       "Stop afspelen"},
            {"settings",   "Instellingen"},
            {"record",     "Start/stop opname"},
            {"fav",        "Verander favorieten status"},
            {"chopt",      "Kanaal opties"},
            {"multiview",  "Multi-view"},
            {"external",   "Open in externe speler"},
    };

    // Returns the stored action for a key of the given keymap ("g" or other),
    // falling back to the keymap's default action.
    public static String getStoredKeyAction(SharedPreferences prefs, String mapName, String keyName) {
        // Gives keys such as "key:g:ok", the format that PinCallback.onIndex writes.
        String prefKey = "key:" + mapName + ":" + keyName;
        String def = null;
        // Linear scan for the first row whose name matches; def stays null when the keymap has no
        // such key.
        for (String[] e : getKeyMap(mapName)) if (e[0].equals(keyName)) { def = e[2]; break; }
        // A stored value always wins. With none stored and an unknown key, the result is null.
        return prefs.getString(prefKey, def);
    }

    /**
     * Resolves a theme attribute against the context's current theme.
     */
    public static int resolveThemeAttribute(Context ctx, int attr) {
        TypedValue tv = new TypedValue();
        // resolveRefs true follows references to the final value; the boolean result is ignored.
        ctx.getTheme().resolveAttribute(attr, tv, true);
        // tv.data starts at 0, so an attribute the theme does not define yields 0.
        return tv.data;
    }

    /**
     * Dark palette with 18 entries; its names, hex values and ids line up by index, for example
     * index 1 is "Rood" with "#F44336".
     */
    public static final String[] colorNames = {
        "TVZ grafiet", "Rood", "Roze", "Paars", "Indigo", "Blauw", "Cyaan", "Teal", "Groen", "Lime", "Geel", "Amber", "Oranje", "Bruin", "Grijs", "Blauw grijs", "Donker grijs", "Zwart"
    };
    public static final String[] colorHexValues = {
        "#121417", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#795548", "#9E9E9E", "#607D8B", "#424242", "#000000"
    };
    /**
     * Eighteen ids, one for each name above, in the same order.
     */
    public static final int[] colorResIds = {
        2131427351, 2131427352, 2131427361, 2131427362, 2131427363, 2131427364, 2131427365, 2131427366, 2131427367, 2131427368, 2131427353, 2131427354, 2131427355, 2131427356, 2131427357, 2131427358, 2131427359, 2131427360
    };

    /**
     * Live palette with 16 entries. It lacks the last two dark entries ("Donker grijs", "Zwart"),
     * but its indices 0 to 15 name the same colours as the dark palette's.
     */
    public static final String[] liveColorNames = {
        "TVZ live-rood", "Rood", "Roze", "Paars", "Indigo", "Blauw", "Cyaan", "Teal", "Groen", "Lime", "Geel", "Amber", "Oranje", "Bruin", "Grijs", "Blauw grijs"
    };
    public static final String[] liveColorHexValues = {
        "#FF5A47", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#00BCD4", "#009688", "#4CAF50", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#795548", "#9E9E9E", "#607D8B"
    };
    /**
     * Sixteen ids, one for each live name.
     */
    public static final int[] liveColorResIds = {
        2131427334, 2131427335, 2131427342, 2131427343, 2131427344, 2131427345, 2131427346, 2131427347, 2131427348, 2131427349, 2131427336, 2131427337, 2131427338, 2131427339, 2131427340, 2131427341
    };

    /**
     * Light palette with 17 entries. "Wit" at index 1 shifts every later colour by one, so "Rood"
     * is index 2 here but index 1 in the other palettes. An index is therefore only meaningful
     * within one palette.
     */
    public static final String[] lightColorNames = {
        "TVZ krijt", "Wit", "Rood", "Roze", "Paars", "Indigo", "Blauw", "Cyaan", "Teal", "Groen", "Lime", "Geel", "Amber", "Oranje", "Bruin", "Grijs", "Blauw grijs"
    };
    public static final String[] lightColorHexValues = {
        "#ECEAE4", "#FFFFFF", "#EF9A9A", "#F48FB1", "#CE93D8", "#9FA8DA", "#90CAF9", "#80DEEA", "#80CBC4", "#A5D6A7", "#E6EE9C", "#FFF59D", "#FFE082", "#FFCC80", "#BCAAA4", "#EEEEEE", "#B0BEC5"
    };
    /**
     * Seventeen ids, one for each light name.
     */
    public static final int[] lightColorResIds = {
        2131427371, 2131427372, 2131427380, 2131427381, 2131427382, 2131427383, 2131427384, 2131427385, 2131427386, 2131427387, 2131427373, 2131427374, 2131427375, 2131427376, 2131427377, 2131427378, 2131427379
    };

    /** Loads a ColorStateList on both old and new API levels */
    public static ColorStateList loadColorStateList(Context ctx, int resId) {
        // Context.getColorStateList(int) exists only from API 23 (M), so older devices go through
        // Resources.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? ctx.getColorStateList(resId)
                : ctx.getResources().getColorStateList(resId);
    }

    /** Formats an uncaught throwable into a pasteable crash report (capped at 3900 chars) */
    public static String buildCrashReport(String threadName, Throwable e) {
        java.io.StringWriter sw = new java.io.StringWriter();
        // printStackTrace writes the full trace, including any cause chain, into the string
        // buffer.
        e.printStackTrace(new java.io.PrintWriter(sw));
        String txt = "Automatisch foutrapport (TVZ stopte onverwacht)\nThread: " + threadName + "\n\n" + sw;
        // Cuts to the first 3900 characters and adds a newline and an ellipsis, so a
        // 5000-character report comes back as 3902 characters; shorter text is returned unchanged.
        return txt.length() > 3900 ? txt.substring(0, 3900) + "\n…" : txt;
    }

    public static String[][] getKeyMap(String mapName) {
        // Only the exact string "g" selects the primary map; any other name, including "G", gets
        // the secondary one, and a null name throws NullPointerException.
        return mapName.equals("g") ? primaryKeyMap : secondaryKeyMap;
    }

    // Maps a KeyEvent keycode to its key name ("long_" prefixed for long presses).
    // Returns null if the keycode is unknown or the name is not in the keymap
    // ("g" or other).
    public static String keyCodeToAction(int keyCode, String mapName, boolean isLong) {
        String rawName;
        switch (keyCode) {
            // D-pad centre and Enter share the name "ok".
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                rawName = "ok"; break;
            case KeyEvent.KEYCODE_BACK:
                rawName = "back"; break;
            // Delete acts as back in the "g" keymap and as green elsewhere.
            case KeyEvent.KEYCODE_DEL:
                rawName = (mapName.equals("g")) ? "back" : "green"; break;
            case KeyEvent.KEYCODE_MENU:
                rawName = "menu"; break;
            case KeyEvent.KEYCODE_INFO:
                rawName = "info"; break;
            case KeyEvent.KEYCODE_GUIDE:
                rawName = "guide"; break;
            // Page up and down double as channel up and down.
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                rawName = "chup"; break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                rawName = "chdown"; break;
            case KeyEvent.KEYCODE_DPAD_UP:
                rawName = "up"; break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                rawName = "down"; break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                rawName = "left"; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                rawName = "right"; break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                rawName = "pp"; break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                rawName = "stop"; break;
            case KeyEvent.KEYCODE_PROG_RED:
                rawName = "red"; break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                rawName = "green"; break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                rawName = "yellow"; break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                rawName = "blue"; break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                rawName = "rec"; break;
            // Keycodes not listed, such as volume keys, return null before any keymap lookup.
            default:
                return null;
        }
        // The long-press prefix is added before the lookup, so it must match a "long_" row. In
        // "g", a long Delete becomes "long_back", which exists; elsewhere it becomes "long_green",
        // which does not, and gives null.
        if (isLong) rawName = "long_" + rawName;

        String resolved = null;
        // Keys missing from the chosen map are rejected here. In "g", for example, D-pad up gives
        // "up", which primaryKeyMap lacks, so the result is null.
        for (String[] pair : getKeyMap(mapName)) {
            if (pair[0].equals(rawName)) {
                resolved = pair[2];
                break;
            }
        }
        // Returns the key name, not the default action in pair[2]; resolved only records that the
        // name was found, and the name is what getStoredKeyAction expects as keyName.
        return resolved != null ? rawName : null;
    }
}
