/*
 * Keeps channels, the VOD catalog, playlists, recordings, reminders, history and playback
 * positions in one SQLite file, reached through the shared helper from getInstance. Importers
 * replace a whole channel set per playlist, or a whole VOD set per type, inside one transaction.
 * Readers map cursor rows back into Channel, VodItem, Playlist and Recording objects and close
 * each cursor in a finally block. VOD filtering is split between vodWhere and toFilterArgs, which
 * must stay in step so that each placeholder gets its argument. Schema changes live in onUpgrade
 * as cumulative steps, which onCreate also replays.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.capture.ProtocolUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class TvDatabase extends SQLiteOpenHelper {
    /**
     * Set by getInstance on first use and reused afterwards.
     */
    public static TvDatabase instance;

    public TvDatabase(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    /**
     * Synchronized so that two threads cannot each build a helper. The application context keeps
     * no activity alive. Version 5 must equal the last onUpgrade step. Write-ahead logging lets
     * reads proceed while a write transaction is open.
     */
    public static synchronized TvDatabase getInstance(Context ctx) {
        if (instance == null) {
            instance = new TvDatabase(ctx.getApplicationContext(), "tvz.db", null, 5);
            instance.setWriteAheadLoggingEnabled(true);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // These five tables form the version 1 schema. Every later column and table is added by
        // onUpgrade, which is called just below.
        db.execSQL("CREATE TABLE channel(id INTEGER PRIMARY KEY, num INT, name TEXT, grp TEXT, logo TEXT, url TEXT, epg TEXT, catchup INT)");
        db.execSQL("CREATE TABLE prog(epg TEXT, start INT, stop INT, title TEXT, descr TEXT)");
        db.execSQL("CREATE INDEX prog_epg ON prog(epg, start)");
        db.execSQL("CREATE TABLE fav(url TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE history(url TEXT PRIMARY KEY, ts INT)");
        // The remaining tables and columns come from the upgrade steps
        onUpgrade(db, 1, 5);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Each step is a separate if, not an else-if, so a version 2 database runs steps 3, 4 and
        // 5 in that order, and onCreate's call with oldVer 1 runs all four. A new schema version
        // needs a new "oldVer < 6" block and a version bump in getInstance.
        if (oldVer < 2) {
            db.execSQL("ALTER TABLE channel ADD COLUMN ctype TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE channel ADD COLUMN csrc TEXT DEFAULT ''");
            db.execSQL("CREATE TABLE vod(type TEXT, sid TEXT, name TEXT, cat TEXT, icon TEXT, rating TEXT, ext TEXT, url TEXT, ord INT)");
            db.execSQL("CREATE INDEX vod_cat ON vod(type, cat, ord)");
            db.execSQL("CREATE TABLE vodcat(type TEXT, cid TEXT, name TEXT, ord INT)");
            db.execSQL("CREATE TABLE mylist(type TEXT, sid TEXT, ts INT, PRIMARY KEY(type, sid))");
            db.execSQL("CREATE TABLE vodpos(key TEXT PRIMARY KEY, type TEXT, sid TEXT, pos INT, dur INT, ts INT)");
        }
        if (oldVer < 3) {
            db.execSQL("CREATE TABLE reminder(url TEXT, start INT, stop INT, channel TEXT, title TEXT, PRIMARY KEY(url, start))");
            db.execSQL("CREATE TABLE rec(id INTEGER PRIMARY KEY, url TEXT, channel TEXT, title TEXT, start INT, stop INT, file TEXT, state INT, size INT)");
            db.execSQL("CREATE TABLE blocked(key TEXT PRIMARY KEY)");
        }
        if (oldVer < 4) {
            db.execSQL("CREATE TABLE playlist(id INTEGER PRIMARY KEY, name TEXT, type TEXT, url TEXT, user TEXT, pass TEXT, epg TEXT, enabled INT, time INT, count INT)");
            // Channel rows that exist at upgrade time get pl 1. getChannels returns them only if a
            // playlist row with id 1 exists and is enabled.
            db.execSQL("ALTER TABLE channel ADD COLUMN pl INT DEFAULT 1");
            db.execSQL("CREATE TABLE kv(kind TEXT, key TEXT, val TEXT, PRIMARY KEY(kind, key))");
        }
        if (oldVer < 5) {
            db.execSQL("CREATE TABLE stat(url TEXT, ts INT, start_ms INT, play_ms INT, stalls INT, stall_ms INT, drops INT, err TEXT, height INT)");
            db.execSQL("CREATE INDEX stat_url ON stat(url, ts)");
        }
    }

    // ---- channels ----

    public final void replaceChannels(long pl, ArrayList<Channel> list) {
        // Only the rows of playlist pl are deleted, so other playlists keep their channels. If any
        // insert throws, endTransaction runs without success, the transaction rolls back, and the
        // old rows stay. Android's bindString rejects null, so every string field bound below must
        // be non-null.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("channel", "pl=?", new String[]{String.valueOf(pl)});
            // One compiled statement is reused for every channel, and all ten values are rebound
            // on each pass.
            SQLiteStatement st = db.compileStatement("INSERT INTO channel(num,name,grp,logo,url,epg,catchup,ctype,csrc,pl) VALUES(?,?,?,?,?,?,?,?,?,?)");
            for (Channel c : list) {
                st.bindLong(1, c.number);
                st.bindString(2, c.name);
                st.bindString(3, c.group);
                st.bindString(4, c.logo);
                st.bindString(5, c.url);
                st.bindString(6, c.epgId);
                st.bindLong(7, c.catchupDays);
                st.bindString(8, c.catchupType);
                st.bindString(9, c.catchupSource);
                st.bindLong(10, pl);
                // Writes the playlist id and the generated row id back, so the caller's Channel
                // objects match the stored rows without a reload.
                c.playlistId = pl;
                c.rowId = st.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Atomically replaces the categories and items of one VOD type. cats entries are {id, name}
     * pairs. The loop index is stored as ord, so getVodCategories and the default order of
     * getVodPage return entries in the same order as these input lists.
     */
    public final void replaceVod(String type, ArrayList<String[]> cats, ArrayList<VodItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("vod", "type=?", new String[]{type});
            db.delete("vodcat", "type=?", new String[]{type});
            SQLiteStatement sc = db.compileStatement("INSERT INTO vodcat(type,cid,name,ord) VALUES(?,?,?,?)");
            for (int i = 0; i < cats.size(); i++) {
                sc.bindString(1, type); sc.bindString(2, cats.get(i)[0]); sc.bindString(3, cats.get(i)[1]); sc.bindLong(4, i); sc.executeInsert();
            }
            SQLiteStatement st = db.compileStatement("INSERT INTO vod(type,sid,name,cat,icon,rating,ext,url,ord) VALUES(?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < items.size(); i++) {
                VodItem m = items.get(i);
                st.bindString(1, type); st.bindString(2, m.streamId); st.bindString(3, m.name); st.bindString(4, m.category); st.bindString(5, m.icon); st.bindString(6, m.rating); st.bindString(7, m.ext); st.bindString(8, m.url); st.bindLong(9, i); st.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String vodWhere(String cat) {
        switch (cat) {
            case "@hist": return "type=?1 AND sid IN (SELECT sid FROM vodpos WHERE type=?1)";
            case "@list": return "type=?1 AND sid IN (SELECT sid FROM mylist WHERE type=?1)";
            case "": return "type=?1";
            default: return "type=?1 AND cat=?2";
        }
    }

    // Special categories ("@...") and the empty one bind only the type
    public static String[] toFilterArgs(String type, String cat) {
        // For example, ("movie", "Drama") gives {"movie", "Drama"}, while ("movie", "@hist") and
        // ("movie", "") give {"movie"}.
        return cat.startsWith("@") || cat.isEmpty()
                ? new String[]{type}
                : new String[]{type, cat};
    }

    /**
     * Uses the same WHERE clause and arguments as getVodPage, so the total agrees with the pages.
     * COUNT(*) always yields a row, and the 0 fallback covers a cursor without one.
     */
    public final int countVod(String type, String cat) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM vod WHERE " + vodWhere(cat), toFilterArgs(type, cat));
        try { return c.moveToFirst() ? c.getInt(0) : 0; } finally { c.close(); }
    }

    /**
     * Returns one page of items for a type and category, ordered according to the category.
     */
    public final ArrayList<VodItem> getVodPage(int offset, int limit, String type, String cat) {
        ArrayList<VodItem> r = new ArrayList<>();
        String order;
        switch (cat) {
            // vodpos rows are keyed by key rather than by sid, so one item can have several of
            // them. MAX(ts) sorts by the most recent one.
            case "@hist": order = "(SELECT MAX(ts) FROM vodpos p WHERE p.type=vod.type AND p.sid=vod.sid) DESC"; break;
            case "@list": order = "(SELECT ts FROM mylist m WHERE m.type=vod.type AND m.sid=vod.sid) DESC"; break;
            // ord is the import position written by replaceVod.
            default: order = "ord";
        }
        // limit and offset are ints, so the concatenated text is plain digits. With offset 40 and
        // limit 20, the query returns the 41st to 60th matching rows.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT sid,name,cat,icon,rating,ext,url FROM vod WHERE " + vodWhere(cat) +
                " ORDER BY " + order + " LIMIT " + limit + " OFFSET " + offset, toFilterArgs(type, cat));
        try {
            while (c.moveToNext()) {
                VodItem m = new VodItem();
                // type is not selected, so it is copied from the argument.
                m.type = type; m.streamId = c.getString(0); m.name = c.getString(1); m.category = c.getString(2); m.icon = c.getString(3); m.rating = c.getString(4); m.ext = c.getString(5); m.url = c.getString(6);
                r.add(m);
            }
        } finally { c.close(); }
        return r;
    }

    /**
     * Returns the first item with this type and sid, or null if there is none.
     */
    public final VodItem getVod(String type, String sid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT sid,name,cat,icon,rating,ext,url FROM vod WHERE type=? AND sid=? LIMIT 1", new String[]{type, sid});
        try {
            if (!c.moveToFirst()) return null;
            VodItem m = new VodItem();
            m.type = type; m.streamId = c.getString(0); m.name = c.getString(1); m.category = c.getString(2); m.icon = c.getString(3); m.rating = c.getString(4); m.ext = c.getString(5); m.url = c.getString(6);
            return m;
        } finally { c.close(); }
    }

    /**
     * Returns {cid, name} pairs in the order replaceVod stored them.
     */
    public final ArrayList<String[]> getVodCategories(String type) {
        ArrayList<String[]> r = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT cid,name FROM vodcat WHERE type=? ORDER BY ord", new String[]{type});
        try {
            while (c.moveToNext())
                r.add(new String[]{c.getString(0), c.getString(1)});
        } finally { c.close(); }
        return r;
    }

    /**
     * Searches every VOD type for names containing query, sorted by type and then name. SQLite's
     * LIKE ignores case only for ASCII letters. Any % or _ inside query also acts as a wildcard.
     * The statement text is produced by ProtocolUtils.formatTag from limit and the base SQL, which
     * ends in LIMIT.
     */
    public final ArrayList<VodItem> searchVod(int limit, String query) {
        ArrayList<VodItem> r = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                ProtocolUtils.formatTag(limit, "SELECT type,sid,name,cat,icon,rating,ext,url FROM vod WHERE name LIKE ? ORDER BY type,name LIMIT "),
                new String[]{"%" + query + "%"});
        try {
            while (c.moveToNext()) {
                VodItem m = new VodItem();
                m.type = c.getString(0); m.streamId = c.getString(1); m.name = c.getString(2); m.category = c.getString(3); m.icon = c.getString(4); m.rating = c.getString(5); m.ext = c.getString(6); m.url = c.getString(7);
                r.add(m);
            }
        } finally { c.close(); }
        return r;
    }

    /**
     * Returns the most recently stamped position key for the item, or null. This key is the
     * argument that getVodPos expects.
     */
    public final String getVodPosKey(String type, String sid) {
        Cursor cur = getReadableDatabase().rawQuery(
            "SELECT key FROM vodpos WHERE type=? AND sid=? ORDER BY ts DESC LIMIT 1", new String[]{type, sid});
        try { return cur.moveToFirst() ? cur.getString(0) : null; }
        finally { cur.close(); }
    }

    /**
     * Returns only channels whose pl matches an enabled playlist row. Channels of disabled or
     * deleted playlists are left out. Results are sorted by playlist and then by number.
     */
    public final ArrayList<Channel> getChannels() {
        ArrayList<Channel> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id,num,name,grp,logo,url,epg,catchup,ctype,csrc,pl FROM channel " +
                        "WHERE pl IN (SELECT id FROM playlist WHERE enabled=1) ORDER BY pl, num", null);
        try {
            while (c.moveToNext()) {
            Channel ch = new Channel();
            // The column indexes follow the SELECT list, so the two must change together.
            ch.rowId = c.getLong(0); ch.number = c.getInt(1); ch.name = c.getString(2); ch.group = c.getString(3);
            ch.logo = c.getString(4); ch.url = c.getString(5); ch.epgId = c.getString(6); ch.catchupDays = c.getInt(7);
            ch.catchupType = c.getString(8); ch.catchupSource = c.getString(9); ch.playlistId = c.getLong(10);
            // displayName starts out as the stored name, and id is the stream url, the same value
            // that keys the fav and history tables.
            ch.displayName = ch.name; ch.id = ch.url;
            list.add(ch);
            }
        } finally { c.close(); }
        return list;
    }

    // ---- playlists ----

    public final ArrayList<Playlist> getPlaylists() {
        // enabled is stored as 0 or 1 and read back as a boolean. Rows come in id order.
        ArrayList<Playlist> r = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
            "SELECT id,name,type,url,user,pass,epg,enabled,time,count FROM playlist ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                Playlist p = new Playlist();
                p.id = c.getLong(0); p.name = c.getString(1); p.type = c.getString(2); p.url = c.getString(3);
                p.username = c.getString(4); p.password = c.getString(5); p.epgUrl = c.getString(6);
                p.enabled = c.getInt(7) != 0; p.time = c.getLong(8); p.count = c.getInt(9);
                r.add(p);
            }
        } finally { c.close(); }
        return r;
    }

    /**
     * Picks the first enabled playlist, in id order, that reports isActive(), falling back to the
     * first enabled one. For example, with A (enabled, inactive), B (disabled, active) and C
     * (enabled, active) it picks C, and without C it picks A. It returns null when no playlist is
     * enabled.
     */
    public final Playlist getPreferredPlaylist() {
        Playlist any = null;
        for (Playlist p : getPlaylists()) {
            if (!p.enabled) continue;
            if (p.isActive()) return p;
            if (any == null) any = p;
        }
        return any;
    }

    public final void savePlaylist(Playlist p) {
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement st;
        // An id of 0 marks an unsaved playlist. The insert writes the new row id back into p.id,
        // so the next save updates that row. executeInsert returns -1 if the insert fails. As in
        // replaceChannels, every bound string must be non-null.
        if (p.id == 0) {
            st = db.compileStatement("INSERT INTO playlist(name,type,url,user,pass,epg,enabled,time,count) VALUES(?,?,?,?,?,?,?,?,?)");
            st.bindString(1, p.name); st.bindString(2, p.type); st.bindString(3, p.url); st.bindString(4, p.username);
            st.bindString(5, p.password); st.bindString(6, p.epgUrl); st.bindLong(7, p.enabled ? 1 : 0);
            st.bindLong(8, p.time); st.bindLong(9, p.count);
            p.id = st.executeInsert();
        } else {
            st = db.compileStatement("UPDATE playlist SET name=?,type=?,url=?,user=?,pass=?,epg=?,enabled=?,time=?,count=? WHERE id=?");
            st.bindString(1, p.name); st.bindString(2, p.type); st.bindString(3, p.url); st.bindString(4, p.username);
            st.bindString(5, p.password); st.bindString(6, p.epgUrl); st.bindLong(7, p.enabled ? 1 : 0);
            st.bindLong(8, p.time); st.bindLong(9, p.count); st.bindLong(10, p.id);
            st.executeUpdateDelete();
        }
    }

    // ---- favorites ----

    public final HashSet<String> getFavUrls() {
        // Returns all favorite urls. The url primary key already rules out duplicates.
        HashSet<String> s = new HashSet<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT url FROM fav", null);
        try {
            while (c.moveToNext()) s.add(c.getString(0));
        } finally { c.close(); }
        return s;
    }

    // ---- recordings ----

    public final ArrayList<Recording> getRecordings(String where) {
        // where is appended as raw SQL with no bound arguments, so it must be a complete condition
        // with literal values. With null, every recording is returned. Results are newest start
        // first.
        ArrayList<Recording> r = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id,url,channel,title,start,stop,file,state,size FROM rec" + (where == null ? "" : " WHERE " + where) + " ORDER BY start DESC", null);
        try {
            while (c.moveToNext()) {
                Recording rec = new Recording();
                rec.id = c.getLong(0); rec.url = c.getString(1); rec.channel = c.getString(2); rec.title = c.getString(3);
                rec.start = c.getLong(4); rec.stop = c.getLong(5); rec.filePath = c.getString(6); rec.state = c.getInt(7); rec.size = c.getLong(8);
                r.add(rec);
            }
        } finally { c.close(); }
        return r;
    }

    public final void updateRecordingState(int state, long id, long size) {
        // The parameter order (state, id, size) differs from the placeholder order. The array
        // lists state, size, id to match the SQL.
        getWritableDatabase().execSQL("UPDATE rec SET state=?, size=? WHERE id=?",
                new Object[]{Integer.valueOf(state), Long.valueOf(size), Long.valueOf(id)});
    }

    /**
     * Changes only stop, file, state and size. url, channel, title and start keep the values they
     * had when the row was created.
     */
    public final void updateRecording(Recording rec) {
        getWritableDatabase().execSQL("UPDATE rec SET stop=?, file=?, state=?, size=? WHERE id=?",
                new Object[]{Long.valueOf(rec.stop), rec.filePath, Integer.valueOf(rec.state), Long.valueOf(rec.size), Long.valueOf(rec.id)});
    }

    /**
     * Each entry is {url, start, stop, channel, title}, earliest start first. start and stop are
     * read with getString, so callers get decimal text and must parse it.
     */
    public final ArrayList<String[]> getReminders() {
        ArrayList<String[]> r = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT url,start,stop,channel,title FROM reminder ORDER BY start", null);
        try { while (c.moveToNext()) r.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)}); }
        finally { c.close(); }
        return r;
    }

    public final ArrayList<String> getHistoryUrls(int max) {
        ArrayList<String> r = new ArrayList<>();
        // Returns at most max urls, the most recently stamped first.
        Cursor c = getReadableDatabase().rawQuery("SELECT url FROM history ORDER BY ts DESC LIMIT " + max, null);
        try { while (c.moveToNext()) r.add(c.getString(0)); } finally { c.close(); }
        return r;
    }

    public final long getVodPos(String key) {
        // A key without a row reads as position 0.
        Cursor c = getReadableDatabase().rawQuery("SELECT pos FROM vodpos WHERE key=?", new String[]{key});
        try { return c.moveToFirst() ? c.getLong(0) : 0; } finally { c.close(); }
    }

}
