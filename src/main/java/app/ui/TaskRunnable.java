package app.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

/** Runnables for lambdas that captured an owner, two values and a flag. */
public final class TaskRunnable implements Runnable {
        /**
         * Generic constructor; the other constructors fix kind to 0, 1 or 2 and place their
         * arguments in the shared fields.
         */
        public TaskRunnable(Object _owner, Object _value, boolean _flag, Object _extra, int _kind) { kind = _kind; owner = _owner; value = _value; flag = _flag; extra = _extra; }
        public TaskRunnable(ParentalControl _owner, boolean _lock, String _groupName, String _key) { kind = 0; owner = _owner; flag = _lock; value = _groupName; extra = _key; }
        public TaskRunnable(RemoteServer _owner, VodItem _showItem, Episode _ep, boolean _resume) { kind = 2; owner = _owner; value = _showItem; extra = _ep; flag = _resume; }
        public TaskRunnable(RemoteServer _owner, VodItem _mvi, boolean _resume, String _title) { kind = 1; owner = _owner; extra = _mvi; flag = _resume; value = _title; }
        public final int kind; public final Object owner, value, extra; public final boolean flag;
        @Override public void run() {
            switch (kind) {
                case 0: {
                    // Update the blocked set right away; persist it through the executor.
                    final ParentalControl _pc = (ParentalControl) owner;
                    // Builds a new set rather than changing the old one, so any holder of the
                    // previous blockedKeys still sees it unchanged.
                    final java.util.Set<String> next = new java.util.HashSet<>(_pc.blockedKeys);
                    if (flag) next.add((String) value); else next.remove((String) value);
                    _pc.blockedKeys = next;
                    final boolean lock = flag; final String groupName = (String) value;
                    final nl.taltaria.MainActivity _ma = _pc.activity;
                    // Persistence runs on the executor while the message, list and open menu panel
                    // refresh at once from the new in-memory set.
                    _ma.executor.execute(new BackgroundTask(_pc, groupName, lock, 2));
                    _ma.showMessage((String) extra);
                    _ma.listView.invalidate();
                    if (_ma.menuController.isPanelVisible()) _ma.menuController.refreshList();
                    return;
                }
                case 1: {
                    final nl.taltaria.MainActivity _act = ((RemoteServer) owner).activity;
                    VodBrowser _vb = _act.vodBrowser;
                    // flag true starts from the beginning; otherwise the position saved under
                    // "m:<title>" is used.
                    long resumeMs = flag ? 0 : _act.database.getVodPos("m:" + (String) value);
                    _vb.playMovie((VodItem) extra, resumeMs);
                    return;
                }
                case 2: {
                    final nl.taltaria.MainActivity _act = ((RemoteServer) owner).activity; final Episode _epRef = (Episode) extra;
                    VodBrowser _vb = _act.vodBrowser;
                    // Episode resume positions are stored under "e:<episode id>".
                    long resumeMs = flag ? 0 : _act.database.getVodPos("e:" + _epRef.id);
                    _vb.playEpisode((VodItem) value, _epRef, resumeMs);
                    return;
                }
                case 3: {
                    // Flip the stored boolean, then run the optional callback.
                    final MenuController _mc = (MenuController) owner; final SharedPreferences _p = _mc.prefs; final String _k = (String) value; final boolean _def = flag;
                    // value holds the preference key and flag its default when unset.
                    _p.edit().putBoolean(_k, !_p.getBoolean(_k, _def)).apply();
                    if (extra != null) ((Runnable) extra).run();
                    return;
                }
                default: {
                    final VodBrowser _vb = (VodBrowser) owner;
                    final VodItem mi = (VodItem) value; final String t = mi.type, sd = mi.streamId;
                    final boolean has = flag; final VodDetails det = (VodDetails) extra;
                    final SQLiteOpenHelper helper = _vb.database;
                    // flag tells whether the item is already in the list: false inserts or
                    // replaces, true deletes by type and sid.
                    if (!has) helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO mylist(type,sid,ts) VALUES(?,?,?)", new Object[]{t, sd, System.currentTimeMillis()});
                    else helper.getWritableDatabase().execSQL("DELETE FROM mylist WHERE type=? AND sid=?", new Object[]{t, sd});
                    final String resultMsg = has ? "Verwijderd uit mijn lijst" : "Toegevoegd aan mijn lijst";
                    final nl.taltaria.MainActivity _ctx = _vb.activity;
                    _ctx.showMessage(resultMsg);
                    _vb.refreshActions(mi, det);
                    return;
                }
            }
        }
    }
