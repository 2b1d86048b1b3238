/*
 * Runs one of five deferred actions chosen by kind, with four shared fields whose meaning changes
 * per kind. Kind 0 toggles a parental-control block, kinds 1 and 2 start a movie or an episode,
 * kind 3 flips a boolean preference, and any other kind adds an item to or removes it from
 * "mylist". Kinds 3 and above can only be built through the generic constructor.
 */
package app.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

import nl.taltaria.MainActivity;

/** Runnables for lambdas that captured an owner, two values and a flag. */
public final class TaskRunnable implements Runnable {
        /**
         * Takes kind directly. For kind 3, value is the preference key, flag its default, and
         * extra an optional Runnable; for the default kind, owner is the browser, value the item,
         * flag whether the item is already listed, and extra its details.
         */
        public TaskRunnable(Object _owner, Object _value, boolean _flag, Object _extra, int _kind) { kind = _kind; owner = _owner; value = _value; flag = _flag; extra = _extra; }
        /**
         * Kind 0: flag says whether to lock, value is the group, and extra is the message to show.
         */
        public TaskRunnable(ParentalControl _owner, boolean _lock, String _groupName, String _key) { kind = 0; owner = _owner; flag = _lock; value = _groupName; extra = _key; }
        public TaskRunnable(RemoteServer _owner, VodItem _showItem, Episode _ep, boolean _resume) { kind = 2; owner = _owner; value = _showItem; extra = _ep; flag = _resume; }
        public TaskRunnable(RemoteServer _owner, VodItem _mvi, boolean _resume, String _title) { kind = 1; owner = _owner; extra = _mvi; flag = _resume; value = _title; }
        public final int kind; public final Object owner, value, extra; public final boolean flag;
        @Override public void run() {
            switch (kind) {
                case 0: {
                    // Update the blocked set right away; persist it through the executor.
                    final ParentalControl control = (ParentalControl) owner;
                    // Builds a new set and swaps the reference instead of editing in place, so
                    // code still iterating the old set is not disturbed.
                    final Set<String> next = new HashSet<>(control.blockedKeys);
                    // Adding or removing a key that is already in that state leaves the set
                    // unchanged.
                    if (flag) next.add((String) value); else next.remove((String) value);
                    control.blockedKeys = next;
                    final boolean lock = flag; final String groupName = (String) value;
                    final MainActivity activity = control.activity;
                    activity.executor.execute(new BackgroundTask(control, groupName, lock, 2));
                    activity.showMessage((String) extra);
                    activity.listView.invalidate();
                    // The menu list is rebuilt only while its panel is showing.
                    if (activity.menuController.isPanelVisible()) activity.menuController.refreshList();
                    return;
                }
                case 1: {
                    final MainActivity activity = ((RemoteServer) owner).activity;
                    VodBrowser browser = activity.vodBrowser;
                    // flag set means start from the beginning; otherwise the saved position is
                    // read under "m:<title>", for example "m:Alien".
                    long resumeMs = flag ? 0 : activity.database.getVodPos("m:" + (String) value);
                    browser.playMovie((VodItem) extra, resumeMs);
                    return;
                }
                case 2: {
                    final MainActivity activity = ((RemoteServer) owner).activity; final Episode episode = (Episode) extra;
                    VodBrowser browser = activity.vodBrowser;
                    // Episodes keep their position under "e:<episode id>" instead of a title.
                    long resumeMs = flag ? 0 : activity.database.getVodPos("e:" + episode.id);
                    browser.playEpisode((VodItem) value, episode, resumeMs);
                    return;
                }
                case 3: {
                    // Flip the stored boolean, then run the optional callback.
                    final MenuController menu = (MenuController) owner; final SharedPreferences prefs = menu.prefs; final String key = (String) value; final boolean defValue = flag;
                    // flag is the fallback when the key is absent. With no stored value and flag
                    // false, the key becomes true.
                    prefs.edit().putBoolean(key, !prefs.getBoolean(key, defValue)).apply();
                    if (extra != null) ((Runnable) extra).run();
                    return;
                }
                default: {
                    final VodBrowser browser = (VodBrowser) owner;
                    final VodItem item = (VodItem) value; final String t = item.type, sd = item.streamId;
                    final boolean has = flag; final VodDetails details = (VodDetails) extra;
                    final SQLiteOpenHelper helper = browser.database;
                    // flag is the state before the toggle: false inserts the row with the current
                    // time as ts, and true deletes the matching type and stream id.
                    if (!has) helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO mylist(type,sid,ts) VALUES(?,?,?)", new Object[]{t, sd, System.currentTimeMillis()});
                    else helper.getWritableDatabase().execSQL("DELETE FROM mylist WHERE type=? AND sid=?", new Object[]{t, sd});
                    // The message is chosen from the old state, so it describes the change just
                    // made.
                    final String resultMsg = has ? "Verwijderd uit mijn lijst" : "Toegevoegd aan mijn lijst";
                    final MainActivity activity = browser.activity;
                    activity.showMessage(resultMsg);
                    // Redraws the item's actions so the list button matches the new state.
                    browser.refreshActions(item, details);
                    return;
                }
            }
        }
    }
