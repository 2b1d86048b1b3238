package app.ui;

import android.content.SharedPreferences;
import android.database.Cursor;

import app.capture.CallbackTask;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import app.work.DownloadRunnable;

/**
 * Eigen groepen, volgordes, hernoemingen, verborgen kanalen en bron-groepen, bewaard als
 * sleutel-waarde-paren per soort.
 */
public final class ChannelOrganizer {
    /**
     * Hoe kanalen in een groep worden gesorteerd. Index = waarde.
     */
    public static final String[] sortLabels = {
        "Op volgorde in afspeellijst", "Op naam", "Op nummer", "Handmatig"
    };
    /**
     * Per-kind key/value maps mirroring the kv table; kinds include "own", "own:<group>", "ren",
     * "hide", "src", "srcpref" and "ord:<scope>".
     */
    public final Map maps;
    /** Null means the set of source-listed channels must be rebuilt. */
    public Serializable cachedSources;
    public Object database;
    public Object prefs;
    public final Object executor;

    /**
     * Reduce a channel name to its core: lowercase, drop quality tags ([HD]/(1080p)/HEVC/…), drop a
     * leading language/country tag ("NL: ", "[UK] "), and keep only letters+digits (no separators).
     * e.g. "[FHD] NL: NPO 1 HEVC" → "npo1"; "NPO 1" → "npo1"; "RTL 4" → "rtl4".
     */
    public static String normalizeChannelName(String name) {
        String s = name.toLowerCase(Locale.ROOT);
        s = s.replace("\u23fa\u02b3\u1d49\u1d9c", " "); // "⏺ʳᵉᶜ" marker
        // Drops up to 12 characters between a bracket pair, so long bracketed text survives
        // partially.
        s = s.replaceAll("[┃|\\[(][^┃|\\])]{0,12}[┃|\\])]", " "); // bracketed quality/country tags
        // Only at the start, and only when followed by whitespace, so "rtl4" keeps its letters.
        s = s.replaceAll("^\\s*[a-z]{2,3}\\s*[:\\-]\\s+", " "); // leading language/country tag
        // quality / resolution / fps / codec tags — matched as whole tokens so they can't eat
        // parts of real names (e.g. the "8k" inside "TV8k")
        s =
                s.replaceAll(
                        "(?<![\\p{L}\\p{N}])(hd|fhd|uhd|sd|hq|4k|8k\\+?|hevc|h\\.?26[45]|\\d{2,3}\\s?fps|raw|backup|vip|multi)(?![\\p{L}\\p{N}])",
                        " ");
        // Non-letter, non-digit characters vanish, so "NPO 1" and "npo-1" match.
        return s.replaceAll("[^\\p{L}\\p{N}]", ""); // separators → nothing
    }

    public ChannelOrganizer() {
        // The no-arg instance has no database or preferences: its changes stay in memory, and
        // the sorting that reads the preferences needs the other constructor.
        this.executor = (Executor) command -> { };
        this.maps = new HashMap();
    }

    public ChannelOrganizer(TvDatabase db, SharedPreferences prefs, Executor executor) {
        Map m = new HashMap();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT kind,key,val FROM kv", null)) {
            while (c.moveToNext())
                ((Map) m.computeIfAbsent(c.getString(0), new SwitchFunction(0))).put(c.getString(1), c.getString(2));
        }
        this.database = db;
        this.prefs = prefs;
        this.executor = executor;
        this.maps = m;
    }

    public Map mapFor(String kind) {
        return (Map) maps.computeIfAbsent(kind, new SwitchFunction(1));
    }

    /** In-memory update right away; the disk write runs on the executor. */
    public void storeValue(String kind, String key, String val) {
        var map = mapFor(kind);
        // A null value deletes the key; the write on the executor mirrors that.
        if (val == null) map.remove(key);
        else map.put(key, val);
        ((Executor) executor)
                .execute(
                        new DownloadRunnable(
                                this,
                                kind,
                                key,
                                val,
                                1));
    }

    // ── Eigen kanalen ─────────────────────────────────────────────────────────────
    public void addOwnedChannel(String group, String channelKey) {
        // New groups and channels get the current map size as position, appending them; existing
        // ones keep their place.
        if (!mapFor("own").containsKey(group)) storeValue("own", group, String.valueOf(mapFor("own").size()));
        Map grp = mapFor("own:" + group);
        if (!grp.containsKey(channelKey)) storeValue("own:" + group, channelKey, String.valueOf(grp.size()));
    }

    /** Vult kanaal.displayName met de hernoemde naam (of originele). */
    public void applyRenames(List channels) {
        Map ren = mapFor("ren");
        for (Iterator it = channels.iterator(); it.hasNext(); ) {
            Channel ch = (Channel) it.next();
            // A channel without a rename shows its original name.
            ch.displayName = (String) ren.getOrDefault(ch.url, ch.name);
        }
    }

    /** Zichtbare kanalen van een groep, in de voorkeursvolgorde, verborgenen/bron-overruled eruit. */
    public ArrayList visibleChannels(String group, List all, Map keyToChannel, Set favorites) {
        ArrayList result = new ArrayList();
        // "favonly:<groep>" = alleen favorieten in deze groep tonen
        boolean favOnly =
                ((SharedPreferences) prefs).getBoolean("favonly:" + group, false);
        for (Iterator it = channelsInOwnGroup(group, all, keyToChannel).iterator(); it.hasNext(); ) {
            Channel channel = (Channel) it.next();
            // Channels listed as a source of another channel are shown only through that channel.
            if (isHidden(channel.url) || isInSource(channel.url)) {
                continue;
            }
            if (favOnly && !favorites.contains(channel.url)) continue;
            result.add(channel);
        }
        sortChannels(group, result);
        return result;
    }

    /** De kanalen van een groep in vaste (eigen)volgorde. */
    public ArrayList channelsInOwnGroup(String group, List channels, Map keyToChannel) {
        ArrayList list = new ArrayList();
        if (mapFor("own").containsKey(group)) {
            Map positions = mapFor("own:" + group);
            ArrayList keys = new ArrayList(positions.keySet());
            // Positions are parsed as integers, so "10" sorts after "9".
            keys.sort(Comparator.comparingInt(new MapIntParser(positions)));
            for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
                String key = (String) keyIterator.next();
                // Stored keys with no matching channel in the current list are skipped silently.
                if (keyToChannel.containsKey(key)) {
                    list.add(keyToChannel.get(key));
                }
            }
        } else {
            for (Iterator it = channels.iterator(); it.hasNext(); ) {
                Channel channel = (Channel) it.next();
                if (group.equals(channel.group)) {
                    list.add(channel);
                }
            }
        }
        return list;
    }

    /**
     * Sorteert volgens de eigen volgorde op {@code scope} (groepsnaam, "@fav" of "@groups");
     * onbekende items komen achteraan.
     */
    public void sortByCustomOrder(ArrayList list, String scope, KeyNamer keyFn) {
        Map own = mapFor("ord:" + scope);
        list.sort(Comparator.comparingInt(item -> {
            Object object = keyFn.apply(item);
            // Unranked items share MAX_VALUE and, the sort being stable, keep their relative order
            // at the end.
            return own.containsKey(object) ? Integer.parseInt((String) own.get(object)) : Integer.MAX_VALUE;
        }));
    }

    // ── Favorieten ────────────────────────────────────────────────────────────────
    public ArrayList favoriteChannels(List channels, Set favorites) {
        ArrayList list = new ArrayList();
        Iterator it = channels.iterator(); while (it.hasNext()) {
            var channel = (Channel) it.next();
            if (favorites.contains(channel.url) && !isHidden(channel.url) && !isInSource(channel.url)) list.add(channel);
        }
        // eigen volgorde
        sortByCustomOrder(list, "@fav", new KeyNamer(16));
        return list;
    }

    // ── Verborgen zenders ───────────────────────────────────────────────────────────
    public boolean isHidden(String key) {
        return mapFor("hide").containsKey(key);
    }

    public void setHidden(String key, boolean hidden) {
        storeValue("hide", key, hidden ? "1" : null);
    }

    // ── Bron-groepen ────────────────────────────────────────────────────────────
    /**
     * Legt de bronnen van {@code key} vast; een lege lijst wist ze, samen met de bronvoorkeur.
     */
    public void setSourceChannels(String key, ArrayList names) {
        storeValue(
                "src",
                key,
                names.isEmpty()
                        ? null
                        : String.join("\n", names));
        if (names.isEmpty()) {
            storeValue("srcpref", key, null);
        }
        // Forces isInSource to rebuild from the updated "src" map on next use.
        cachedSources = null; // herberekenen
    }

    public ArrayList expandSources(String key) {
        ArrayList result = new ArrayList();
        // The key itself comes first; duplicates and empty lines are dropped while keeping order.
        result.add(key);
        String v = (String) mapFor("src").get(key);
        if (v != null) {
            for (String source : v.split("\n")) {
                if (!source.isEmpty() && !result.contains(source)) {
                    result.add(source);
                }
            }
        }
        return result;
    }

    public boolean isInSource(String key) {
        if (cachedSources == null) {
            HashSet sources = new HashSet();
            Iterator it = mapFor("src").values().iterator();
            while (it.hasNext()) {
                // May include an empty string from a blank line, unlike expandSources.
                sources.addAll(Arrays.asList(((String) it.next()).split("\n")));
            }
            cachedSources = sources;
        }
        return ((HashSet) cachedSources).contains(key);
    }

    /** Zichtbaar in de browse-modus: niet verborgen, niet in een bron en de groep niet verborgen. */
    public boolean isVisible(Channel channel) {
        if (isHidden(channel.url) || isInSource(channel.url)) return false;
        return !isHidden("g:" + channel.group);
    }

    public ArrayList visibleOnly(List all) {
        ArrayList result = new ArrayList();
        Iterator it = all.iterator(); while (it.hasNext()) { var c = (Channel) it.next(); if (isVisible(c)) result.add(c); }
        sortChannels(null, result);
        return result;
    }

    public ArrayList groupNames(List channels, boolean showHidden) {
        Map storedOrder = mapFor("own");
        ArrayList ownGroups = new ArrayList(storedOrder.keySet());
        ownGroups.sort(Comparator.comparingInt(new MapIntParser(storedOrder)));
        // Own groups keep their stored order ahead; playlist groups follow in first-seen order
        // without duplicates.
        AbstractCollection allNames = new LinkedHashSet(ownGroups);
        for (Iterator it = channels.iterator(); it.hasNext(); ) {
            Channel channel = (Channel) it.next();
            if (!channel.group.isEmpty()) {
                allNames.add(channel.group);
            }
        }
        ArrayList result = new ArrayList();
        for (Iterator groupIterator = allNames.iterator(); groupIterator.hasNext(); ) {
            String name = (String) groupIterator.next();
            if (showHidden || !isHidden("g:" + name)) {
                result.add(name);
            }
        }
        int sorted = ((SharedPreferences) prefs).getInt("groups_sort", 0);
        if (sorted == 1) {
            // groups_sort 1 sorts by name, 2 by saved order; 0 leaves the built order.
            result.sort(Comparator.comparing(new LowerCaseMapper(this)));
        } else if (sorted == 2) {
            sortByCustomOrder(result, "@groups", new KeyNamer(18));
        }
        return result;
    }

    public String displayGroupName(String name) {
        return (String) mapFor("ren").getOrDefault("g:" + name, name);
    }

    /** Sorteert een kanalenlijst volgens de actieve sorteermodus (indien van toepassing). */
    public void sortChannels(String groupName, ArrayList channels) {
        int type;
        if (groupName != null) {
            // A per-group "csort:<group>" overrides the global "csort".
            type =
                    ((SharedPreferences) prefs).getInt(
                            "csort:" + groupName,
                            ((SharedPreferences) prefs).getInt("csort", 0));
        } else {
            type = ((SharedPreferences) prefs).getInt("csort", 0);
        }

        Comparator sort;
        switch (type) {
            case 1:
                sort = Comparator.comparing(new SwitchFunction(2));
                break;
            case 2:
                sort = Comparator.comparingInt(new ChannelNumberExtractor());
                break;
            case 3:
                // Manual order exists only per group, so the ungrouped list stays unsorted in mode
                // 3.
                if (groupName != null) {
                    sortByCustomOrder(
                            channels,
                            groupName,
                            new KeyNamer(17));
                    return;
                }
                return;
            default:
                return;
        }
        channels.sort(sort);
    }

    /** Slaat de eigen volgorde op en zet de sorteermodus op handmatig. */
    public void saveOrder(String scope, List keys) {
        Map map = new LinkedHashMap();
        for (int index = 0; index < keys.size(); index++) {
            map.put(keys.get(index), String.valueOf(index));
        }
        String str = "ord:" + scope;
        // Replaces the whole order map in memory at once, dropping keys not in this list.
        maps.put(str, map);
        ((Executor) executor).execute(new CallbackTask(this, scope, map, 6));
        if (scope.equals("@groups")) {
            ((SharedPreferences) prefs).edit().putInt("groups_sort", 2).apply();
            return;
        }
        // Favourites have no sort mode of their own; their order always applies.
        if (scope.equals("@fav")) {
            return;
        }
        ((SharedPreferences) prefs).edit().putInt("csort:" + scope, 3).apply();
    }
}
