/*
 * Loads channel lists from M3U playlists or from Xtream Codes-style JSON APIs, imports XMLTV guide
 * data into the prog table, and builds catchup and VOD request URLs. Every network read goes
 * through openFollowingRedirects, which follows redirects, turns HTTP errors into exceptions and
 * unpacks gzip. The JSON endpoints are then streamed through JsonReader and readFlatObject, and
 * M3U text through parseM3uStream. Playlist loaders finish with assignNumbers, so channel numbers
 * follow list order. importXmltv writes matched guide ids back through assignEpgIds using each
 * channel's rowId as the row id. The only static state is the per-thread user agent and the
 * one-time TLS setup flag.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.Xml;

import app.capture.ProtocolUtils;

import data.ChannelResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import nl.taltaria.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, so the class is used without an instance.
 */
public abstract class PlaylistUtils {
    // Thread-lokale User-Agent voor downloads; zonder waarde wordt "TVZ/1.0" gebruikt.
    public static final ThreadLocal<String> userAgent = new ThreadLocal<>();

    /**
     * Captures key="value" pairs. A key may hold letters, digits, underscore and hyphen, and a
     * value stops at the next double quote, so it can never contain one; unquoted values are not
     * matched at all.
     */
    public static final Pattern attributePattern = Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");
    /**
     * Set at the start of installLetsEncryptRoot, before any work, so a failed attempt is not
     * retried; it is read and written only inside that synchronized method.
     */
    public static boolean sslConfigured;

    /**
     * Makes at most five requests. A 3xx with a Location header moves on to the next one, so four
     * redirects can be followed and a fifth redirect ends in the exception below. The caller owns
     * the returned stream and must close it.
     */
    public static FilterInputStream openFollowingRedirects(String url) throws IOException {
        for (int i = 0; i < 5; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String ua = userAgent.get();
            connection.setRequestProperty("User-Agent", ua == null || ua.isEmpty() ? "TVZ/1.0" : ua);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            int status = connection.getResponseCode();
            // A 3xx without a Location header does not match here and falls through, so its body
            // is returned as if it were content.
            if (status / 100 == 3 && connection.getHeaderField("Location") != null) {
                URL base = new URL(url);
                // Resolving against the current URL lets a relative Location such as /list.m3u
                // keep the current scheme and host.
                URL next = new URL(base, connection.getHeaderField("Location"));
                url = next.toString();
                connection.disconnect();
                continue;
            }
            // 1xx and 2xx codes, and 3xx codes without a Location header, continue to the body
            // read below.
            if (status >= 400) {
                throw new IOException(ProtocolUtils.formatTag(status, "HTTP "));
            }
            // De gzip magic-header (1F 8B) herkennen en dan alsnog uitpakken.
            BufferedInputStream buffered = new BufferedInputStream(connection.getInputStream(), 65536);
            // The 64 KiB buffer lets the two peeked bytes be pushed back, so the caller still gets
            // the stream from its first byte. On an empty body both reads return -1 and the plain
            // stream is returned.
            buffered.mark(2);
            int b1 = buffered.read();
            int b2 = buffered.read();
            buffered.reset();
            if (b1 == 0x1F && b2 == 0x8B) {
                return new GZIPInputStream(buffered, 65536);
            }
            return buffered;
        }
        throw new IOException("Te veel doorverwijzingen");
    }

    /**
     * Parses the playlist, then moves every entry whose URL contains /movie/ into the VOD lists.
     * Those entries are removed from the channel list only through VodFilter.
     */
    public static ChannelResult loadM3uPlaylist(String url) throws IOException {
        try (BufferedReader input = new BufferedReader(new InputStreamReader(openFollowingRedirects(url), StandardCharsets.UTF_8))) {
            ChannelResult result = parseM3uStream(input);
            // Keeps each group once, in first-seen order, so the category list follows the
            // playlist.
            LinkedHashSet<String> movieGroups = new LinkedHashSet<>();
            ArrayList<Channel> channels = result.channels;
            // VOD uit de M3U filteren.
            for (Channel channel : channels) {
                if (!channel.url.contains("/movie/")) {
                    continue;
                }
                VodItem item = new VodItem();
                item.type = "m";
                item.streamId = channel.url;
                item.name = channel.name;
                item.category = channel.group;
                item.icon = channel.logo;
                item.rating = "";
                item.ext = "";
                item.url = channel.url;
                result.vodItems.add(item);
                movieGroups.add(channel.group);
            }
            for (String group : movieGroups) {
                // The group name serves as both category id and label, matching item.category
                // above; an empty group is labelled "Overig".
                result.vodCategories.add(new String[]{group, group.isEmpty() ? "Overig" : group});
            }
            channels.removeIf(new VodFilter());
            // parseM3uStream has already numbered the list, but removals leave gaps. With three
            // channels and the middle one removed, the two left are renumbered 1 and 2.
            assignNumbers(channels);
            return result;
        }
    }

    public static String normalizeBaseUrl(String server) {
        String base = server.trim();
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Works as a small state machine. An #EXTINF line creates a pending channel, and the next
     * non-empty line not starting with # becomes its URL and adds it. A second #EXTINF before that
     * URL replaces the pending channel, and URL lines with nothing pending are ignored.
     */
    public static ChannelResult parseM3uStream(BufferedReader input) throws IOException {
        ChannelResult result = new ChannelResult(3);
        ArrayList<Channel> channels = result.channels;
        Channel pending = null;
        for (String raw = input.readLine(); raw != null; raw = input.readLine()) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            else if (line.startsWith("#EXTM3U")) {
                // Keys come back lowercased from parseAttributes, so URL-TVG is found as well. If
                // several #EXTM3U lines appear, the last one sets the guide URL.
                HashMap<String, String> attrs = parseAttributes(line);
                String epg = attrs.containsKey("url-tvg") ? attrs.get("url-tvg") : attrs.getOrDefault("x-tvg-url", "");
                // Only the first guide URL of a comma-separated list is kept; an empty value
                // leaves an empty string.
                result.epgUrl = epg.split(",")[0].trim();
            } else if (line.startsWith("#EXTINF:")) {
                String data = line.substring(8);
                int comma = -1;
                boolean quoted = false;
                // Finds the first comma outside double quotes. In -1 tvg-name="A, B",Name the
                // comma inside the quotes is skipped and Name becomes the display name.
                for (int i = 0; i < data.length(); i++) {
                    char ch = data.charAt(i);
                    if (ch == '"') {
                        quoted = !quoted;
                    } else if (ch == ',' && !quoted) {
                        comma = i;
                        break;
                    }
                }
                HashMap<String, String> attrs = parseAttributes(comma < 0 ? data : data.substring(0, comma));
                pending = new Channel();
                pending.name = comma < 0 ? "" : data.substring(comma + 1).trim();
                if (pending.name.isEmpty()) {
                    // With no text after the comma, or with no comma at all, the name falls back
                    // to tvg-name, and then to an empty string.
                    pending.name = attrs.getOrDefault("tvg-name", "");
                }
                pending.epgId = attrs.getOrDefault("tvg-id", "");
                pending.logo = attrs.getOrDefault("tvg-logo", "");
                pending.group = attrs.getOrDefault("group-title", "");
                // catchup-days wins over timeshift. A missing or non-numeric value gives 0 through
                // parseIntSafe.
                pending.catchupDays = parseIntSafe(attrs.getOrDefault("catchup-days", attrs.getOrDefault("timeshift", "0")));
                pending.catchupType = attrs.getOrDefault("catchup", "");
                pending.catchupSource = attrs.getOrDefault("catchup-source", "");
            } else if (line.startsWith("#EXTGRP:")) {
                // #EXTGRP fills the group only when group-title left it empty, and only for a
                // channel still waiting for its URL.
                if (pending != null && pending.group.isEmpty()) {
                    pending.group = line.substring(8).trim();
                }
            } else if (!line.startsWith("#") && pending != null) {
                pending.url = line;
                channels.add(pending);
                pending = null;
            }
        }
        assignNumbers(channels);
        return result;
    }

    /**
     * Works on any text, but only quoted values are found. When a key appears twice the later
     * value wins, because put overwrites.
     */
    public static HashMap<String, String> parseAttributes(String line) {
        HashMap<String, String> result = new HashMap<>();
        Matcher matcher = attributePattern.matcher(line);
        while (matcher.find()) {
            result.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2));
        }
        return result;
    }

    /**
     * Makes three requests against the same player_api.php query: an account check, the live
     * categories, and the live streams. The credentials are URL-encoded in the query but inserted
     * raw into each stream path.
     */
    public static ChannelResult loadXtreamPlaylist(String server, String user, String password) throws IOException {
        String base = normalizeBaseUrl(server);
        String query = "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        String apiUrl = base + "/player_api.php?" + query;
        // The first request only validates the login. A user_info object whose auth field is not
        // "1" aborts the load; readFlatObject turns true and 1 into "1" as well.
        try (JsonReader userReader = openJsonReader(apiUrl)) {
            userReader.beginObject();
            while (userReader.hasNext()) {
                if (userReader.nextName().equals("user_info") && userReader.peek() == JsonToken.BEGIN_OBJECT) {
                    HashMap<String, String> info = readFlatObject(userReader);
                    if (!"1".equals(info.get("auth"))) {
                        throw new IOException("Inloggen mislukt: controleer gebruikersnaam en wachtwoord");
                    }
                } else {
                    userReader.skipValue();
                }
            }
        } catch (IllegalStateException error) {
            throw new IOException("Geen geldige Xtream Codes-server");
        }
        HashMap<String, Integer> categoryOrder = new HashMap<>();
        LinkedHashMap<String, String> categories = new LinkedHashMap<>();
        try (JsonReader categoryReader = openJsonReader(apiUrl + "&action=get_live_categories")) {
            categoryReader.beginArray();
            while (categoryReader.hasNext()) {
                HashMap<String, String> category = readFlatObject(categoryReader);
                // Stores each category's position in server order; the stream sort below uses it.
                categoryOrder.put(category.get("category_id"), categories.size());
                categories.put(category.get("category_id"), category.getOrDefault("category_name", ""));
            }
            categoryReader.endArray();
        }
        ChannelResult result = new ChannelResult(3);
        ArrayList<Channel> channels = result.channels;
        try (JsonReader channelReader = openJsonReader(apiUrl + "&action=get_live_streams")) {
            channelReader.beginArray();
            while (channelReader.hasNext()) {
                HashMap<String, String> stream = readFlatObject(channelReader);
                Channel channel = new Channel();
                channel.name = stream.getOrDefault("name", "");
                channel.logo = stream.getOrDefault("stream_icon", "");
                channel.epgId = stream.getOrDefault("epg_channel_id", "");
                channel.group = categories.getOrDefault(stream.get("category_id"), "");
                channel.url = base + "/live/" + user + "/" + password + "/" + stream.get("stream_id") + ".ts";
                if ("1".equals(stream.get("tv_archive"))) {
                    // The archive depth is read only when tv_archive is set; otherwise catchupDays
                    // keeps its default.
                    channel.catchupDays = parseIntSafe(stream.getOrDefault("tv_archive_duration", ""));
                }
                // Channels with an unknown category get Integer.MAX_VALUE and end up last; rowId
                // holds the sort key here, not a database id.
                channel.rowId = categoryOrder.getOrDefault(stream.get("category_id"), Integer.MAX_VALUE);
                channels.add(channel);
            }
            channelReader.endArray();
        }
        // List.sort is stable, so channels inside one category keep the order the server sent them
        // in.
        channels.sort(Comparator.comparingLong(channel -> channel.rowId));
        assignNumbers(channels);
        // Points the guide at the server's xmltv.php with the same credentials.
        result.epgUrl = base + "/xmltv.php?" + query;
        return result;
    }

    /**
     * Builds a loose matching key. "┃NL┃ RTL 4 HD" becomes " rtl 4 " once the part between two
     * vertical bars (| or U+2503) and the quality tag are removed, and then "rtl4" once every
     * character that is not a letter or digit is dropped. Bracketed parts are removed the same
     * way.
     */
    public static String normalizeChannelName(String input) {
        return input.toLowerCase(Locale.ROOT)
                .replaceAll("[\u2503|][^\u2503|]*[\u2503|]", " ")
                .replaceAll("[(\\[][^)\\]]*[)\\]]", " ")
                .replaceAll("\\b(hd|fhd|uhd|sd|4k|8k|hevc|h265|50fps|60fps|fps|raw|backup)\\b", " ")
                .replaceAll("[^\\p{L}0-9]", "");
    }

    public static int parseIntSafe(String value) {
        // Null, blank and non-integer text such as "1.5" all end in the catch and give 0;
        // surrounding spaces are allowed.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void assignNumbers(ArrayList<Channel> channels) {
        // Numbers are 1-based and follow list order, so they must be reassigned after any sort or
        // removal.
        for (int i = 0; i < channels.size(); i++) {
            channels.get(i).number = i + 1;
        }
    }

    /**
     * Each channel is resolved in three steps: an epgId already listed in the guide is kept, then
     * the id with any "@..." suffix removed, then the guide id registered for its normalized name.
     * A match is stored on the channel and written to the channel row whose id is rowId. Every
     * resolved id is added to usedIds, which importXmltv uses to choose the programmes to keep.
     */
    public static void assignEpgIds(TvDatabase database, ArrayList<Channel> channels, HashSet<String> knownIds, HashMap<String, String> nameToId, HashSet<String> usedIds) {
        for (Channel channel : channels) {
            if (!channel.epgId.isEmpty() && knownIds.contains(channel.epgId)) {
                usedIds.add(channel.epgId);
                continue;
            }
            // "rtl4.nl@HD" becomes "rtl4.nl"; an id without "@" stays unchanged.
            String exactPart = channel.epgId.replaceFirst("@.*$", "");
            String match = knownIds.contains(exactPart) ? exactPart : nameToId.get(normalizeChannelName(channel.name));
            if (match == null) {
                // Channels with no match keep their current epgId and are not written.
                continue;
            }
            channel.epgId = match;
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            SQLiteStatement statement = writableDatabase.compileStatement("UPDATE channel SET epg=? WHERE id=?");
            statement.bindString(1, match);
            statement.bindLong(2, channel.rowId);
            statement.executeUpdateDelete();
            usedIds.add(match);
        }
    }

    /**
     * Streams the XMLTV file in one pass and inserts the programmes of matched channels that fall
     * in the time window. It returns how many playlist channels received at least one inserted
     * programme. Several channels sharing one guide id are each counted.
     */
    public static int importXmltv(TvDatabase database, String url, ArrayList<Channel> channels, int daysToKeep, boolean keepDescriptions, boolean reset) throws IOException, XmlPullParserException {
        long now = System.currentTimeMillis();
        // The window is the last daysToKeep days plus six hours, up to eight days ahead. With
        // daysToKeep 2, programmes ending after now minus 54 hours are kept.
        long from = now - daysToKeep * 86400000L - 6L * 3600000L;
        long to = now + 8L * 86400000L;
        XmlPullParser parser = Xml.newPullParser();
        HashMap<String, String> nameToId = new HashMap<>();
        HashSet<String> knownIds = new HashSet<>();
        HashSet<String> usedIds = new HashSet<>();
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        try (InputStream content = openFollowingRedirects(url)) {
        parser.setInput(content, null);
        // The reset delete and all inserts share one transaction, so the old guide is only
        // replaced when the whole file has been read without an exception. The reset deletes
        // only the programmes of the channels this file matches; other sources keep theirs.
        // Other threads' writes wait until the transaction ends; readers see the old guide.
        writableDatabase.beginTransaction();
        try {
            SQLiteStatement statement = writableDatabase.compileStatement("INSERT INTO prog(epg,start,stop,title,descr) VALUES(?,?,?,?,?)");
            String channelName = null;
            String channelId = null;
            String channelTitle = null;
            String description = null;
            long start = 0;
            long stop = 0;
            boolean inProgramme = false;
            HashSet<String> intersection = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        // The channel id is remembered until its end tag so that the display-name
                        // elements inside it map to it.
                        case "channel":
                            channelName = parser.getAttributeValue(null, "id");
                            if (channelName != null) {
                                knownIds.add(channelName);
                            }
                            break;
                        case "display-name":
                            if (channelName != null) {
                                // putIfAbsent means the first channel to claim a normalized name
                                // keeps it when two names normalize alike.
                                nameToId.putIfAbsent(normalizeChannelName(parser.nextText()), channelName);
                            }
                            break;
                        case "programme": {
                            // Matching runs once, at the first programme, so it sees only the
                            // channel elements that come before it. The reset delete runs in the
                            // same place, for the matched ids only.
                            if (intersection == null) {
                                intersection = new HashSet<>();
                                assignEpgIds(database, channels, knownIds, nameToId, intersection);
                                if (reset) {
                                    for (String id : intersection) writableDatabase.delete("prog", "epg=?", new String[]{id});
                                }
                            }
                            channelId = parser.getAttributeValue(null, "channel");
                            // Programmes for guide ids that no playlist channel uses are skipped
                            // entirely.
                            inProgramme = channelId != null && intersection.contains(channelId);
                            if (inProgramme) {
                                start = parseXmltvTime(parser.getAttributeValue(null, "start"));
                                String endText = parser.getAttributeValue(null, "stop");
                                // A programme without a stop time is taken to last one hour.
                                stop = endText == null ? start + 3600000L : parseXmltvTime(endText);
                                // Only programmes overlapping the window are kept: stop must be
                                // after its start and start before its end.
                                inProgramme = stop > from && start < to;
                                channelTitle = null;
                                description = null;
                            }
                            break;
                        }
                        case "title":
                            // nextText consumes the element up to its end tag. Only the first
                            // title of a programme is stored, and likewise only the first desc
                            // below.
                            if (inProgramme && channelTitle == null) {
                                channelTitle = parser.nextText();
                            }
                            break;
                        case "desc":
                            if (inProgramme && keepDescriptions && description == null) {
                                description = parser.nextText();
                            }
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("channel")) {
                        channelName = null;
                    } else if (parser.getName().equals("programme") && inProgramme) {
                        statement.bindString(1, channelId);
                        statement.bindLong(2, start);
                        statement.bindLong(3, stop);
                        statement.bindString(4, channelTitle == null ? "" : channelTitle);
                        if (description == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, description);
                        }
                        statement.executeInsert();
                        usedIds.add(channelId);
                        inProgramme = false;
                    }
                }
            }
            // A file with channels but no programmes still gets its ids matched and written.
            if (intersection == null) {
                assignEpgIds(database, channels, knownIds, nameToId, new HashSet<>());
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        }
        // usedIds holds only ids that had an insert, so channels matched without programmes in the
        // window are not counted.
        int matches = 0;
        for (Channel channel : channels) {
            if (usedIds.contains(channel.epgId)) {
                matches++;
            }
        }
        return matches;
    }

    /**
     * Expects YYYYMMDDhhmm, optional seconds, then an optional space and a ±hhmm offset; without
     * an offset the time is UTC. Text shorter than 12 characters throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    public static long parseXmltvTime(String value) {
        String text = value.trim();
        LocalDateTime time = LocalDateTime.of(
                Integer.parseInt(text.substring(0, 4)),
                Integer.parseInt(text.substring(4, 6)),
                Integer.parseInt(text.substring(6, 8)),
                Integer.parseInt(text.substring(8, 10)),
                Integer.parseInt(text.substring(10, 12)),
                text.length() >= 14 && Character.isDigit(text.charAt(13)) ? Integer.parseInt(text.substring(12, 14)) : 0);
        java.time.ZoneOffset offset = java.time.ZoneOffset.UTC;
        int space = text.indexOf(' ');
        if (space > 0 && text.length() >= space + 6) {
            String suffix = text.substring(space + 1);
            int sign = suffix.charAt(0) == '-' ? -1 : 1;
            int hours = Integer.parseInt(suffix.substring(1, 3));
            int minutes = Integer.parseInt(suffix.substring(3, 5));
            // Both parts take the sign, so "-0130" gives -1 hours and -30 minutes, which
            // ofHoursMinutes accepts. "+0200" makes the epoch value two hours earlier than the
            // local time.
            offset = java.time.ZoneOffset.ofHoursMinutes(sign * hours, sign * minutes);
        }
        return time.toEpochSecond(offset) * 1000L;
    }

    public static String buildCatchupUrl(Channel channel, long start, long end, long now) {
        // Duration is rounded up to whole minutes with a minimum of 1. A 90-second programme gives
        // (90000 + 59999) / 60000 = 2.
        long minutes = Math.max(1, (end - start + 59999) / 60000);
        String catchupType = channel.catchupType.toLowerCase(Locale.ROOT);
        int liveIndex = channel.url.indexOf("/live/");
        // Without a catchup type, a URL with "/live/" after its first character is treated as an
        // Xtream stream. Its user, password and stream id are moved into a /timeshift/ path.
        if (catchupType.isEmpty() && liveIndex > 0) {
            String[] parts = channel.url.substring(liveIndex + 6).split("/");
            if (parts.length >= 3) {
                String streamId = parts[2].replaceFirst("\\.[^.]*$", "");
                // SimpleDateFormat uses the device's default time zone here, so the stamp is local
                // time.
                String stamp = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.ROOT).format(new Date(start));
                return channel.url.substring(0, liveIndex) + "/timeshift/" + parts[0] + "/" + parts[1] + "/" + minutes + "/" + stamp + "/" + streamId + ".ts";
            }
        }
        switch (catchupType) {
            case "default":
                // "default" with an empty source drops through to the utc/lutc fallback at the
                // end.
                if (!channel.catchupSource.isEmpty()) {
                    return expandCatchupTemplate(channel.catchupSource, start, end, now);
                }
                break;
            case "append":
                // "append" adds the expanded source to the live URL, even when the source is
                // empty.
                return channel.url + expandCatchupTemplate(channel.catchupSource, start, end, now);
            case "fs":
            case "flussonic":
            case "flussonic-hls":
                if (channel.url.contains("/index.m3u8")) {
                    // For start 1000 s and end 4600 s, "/index.m3u8" becomes
                    // "/index-1000-3600.m3u8".
                    return channel.url.replace("/index.m3u8", "/index-" + (start / 1000) + "-" + ((end - start) / 1000) + ".m3u8");
                }
                if (channel.url.contains("/mpegts")) {
                    return channel.url.replace("/mpegts", "/timeshift_abs-" + (start / 1000) + ".ts");
                }
                break;
        }
        // Every other case adds the start and current time in seconds, using & when the URL
        // already has a query.
        return channel.url + (channel.url.contains("?") ? "&" : "?") + "utc=" + (start / 1000) + "&lutc=" + (now / 1000);
    }

    /**
     * Replaces placeholders with Unix seconds, durations and local calendar fields of the start
     * time. The calendar uses the device's default time zone.
     */
    public static String expandCatchupTemplate(String template, long start, long end, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        String startText = String.valueOf(start / 1000);
        String endText = String.valueOf(end / 1000);
        String nowText = String.valueOf(now / 1000);
        // Each ${x} form is replaced before its {x} form; the other order would turn ${start} into
        // a value with a stray $ in front.
        String result = template.replace("${start}", startText).replace("{start}", startText).replace("{utc}", startText)
                .replace("${end}", endText).replace("{end}", endText).replace("{utcend}", endText)
                .replace("${now}", nowText).replace("{now}", nowText).replace("{lutc}", nowText)
                .replace("${timestamp}", nowText).replace("{timestamp}", nowText);
        long duration = (end - start) / 1000;
        result = result.replace("${duration}", String.valueOf(duration)).replace("{duration}", String.valueOf(duration));
        // How far the start lies behind now. For a start 600 s ago this is 600.
        long offset = (now - start) / 1000;
        result = result.replace("${offset}", String.valueOf(offset)).replace("{offset}", String.valueOf(offset));
        result = result.replace("{Y}", String.format(Locale.ROOT, "%04d", calendar.get(Calendar.YEAR)))
                .replace("{m}", String.format(Locale.ROOT, "%02d", calendar.get(Calendar.MONTH) + 1))
                .replace("{d}", String.format(Locale.ROOT, "%02d", calendar.get(Calendar.DATE)))
                .replace("{H}", String.format(Locale.ROOT, "%02d", calendar.get(Calendar.HOUR_OF_DAY)))
                .replace("{M}", String.format(Locale.ROOT, "%02d", calendar.get(Calendar.MINUTE)))
                .replace("{S}", String.format(Locale.ROOT, "%02d", calendar.get(Calendar.SECOND)));
        return result;
    }

    /**
     * base must already contain the player_api.php query, since actions are appended with "&".
     * kind "m" loads movies and any other value loads series. Categories are appended to the
     * caller's groups list as {id, name}, and the items are returned with an empty url.
     */
    public static ArrayList<VodItem> loadXtreamCategories(String base, String kind, ArrayList<String[]> groups) throws IOException {
        boolean movies = kind.equals("m");
        try (JsonReader reader = openJsonReader(base + (movies ? "&action=get_vod_categories" : "&action=get_series_categories"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                HashMap<String, String> category = readFlatObject(reader);
                groups.add(new String[]{category.getOrDefault("category_id", ""), category.getOrDefault("category_name", "")});
            }
            reader.endArray();
        }
        ArrayList<VodItem> items = new ArrayList<>();
        try (JsonReader reader = openJsonReader(base + (movies ? "&action=get_vod_streams" : "&action=get_series"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                HashMap<String, String> value = readFlatObject(reader);
                VodItem item = new VodItem();
                item.type = kind;
                // Movies and series use different id and image field names.
                item.streamId = value.getOrDefault(movies ? "stream_id" : "series_id", "");
                item.name = value.getOrDefault("name", "");
                item.category = value.getOrDefault("category_id", "");
                item.icon = value.getOrDefault(movies ? "stream_icon" : "cover", "");
                item.rating = value.getOrDefault("rating", "");
                item.ext = value.getOrDefault("container_extension", "");
                item.url = "";
                items.add(item);
            }
            reader.endArray();
        }
        return items;
    }

    /**
     * The caller closes the reader, which also closes the underlying HTTP stream.
     */
    public static JsonReader openJsonReader(String url) throws IOException {
        return new JsonReader(new InputStreamReader(openFollowingRedirects(url), StandardCharsets.UTF_8));
    }

    /**
     * The reader must be positioned at an object. Strings and numbers are kept as their text and
     * booleans become "1" or "0"; nested objects, arrays and nulls are skipped, so missing keys
     * mean absent or non-scalar fields.
     */
    public static HashMap<String, String> readFlatObject(JsonReader reader) throws IOException {
        HashMap<String, String> result = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                result.put(name, reader.nextString());
            } else if (token == JsonToken.BOOLEAN) {
                result.put(name, reader.nextBoolean() ? "1" : "0");
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    /** Geeft de eerste niet-lege waarde van de gegeven sleutels terug. */
    public static String firstNonEmpty(JSONObject info, String... names) {
        for (String name : names) {
            String value = info.optString(name, "");
            // A JSON null comes back from optString as the text "null", so it is skipped like an
            // empty value.
            if (!value.isEmpty() && !value.equals("null")) {
                return value;
            }
        }
        return "";
    }

    /** Voegt de afleveringen uit een JSON-array toe. */
    public static void addEpisodes(VodDetails details, JSONArray episodes) {
        // A missing season entry gives null, which is ignored here.
        if (episodes == null) {
            return;
        }
        for (int j = 0; j < episodes.length(); j++) {
            JSONObject fields = episodes.optJSONObject(j);
            if (fields == null) {
                continue;
            }
            Episode episode = new Episode();
            episode.id = fields.optString("id");
            // optInt also accepts numeric strings; the position plus one stands in when the field
            // is missing or not numeric, and the season defaults to 1.
            episode.number = fields.optInt("episode_num", j + 1);
            episode.season = fields.optInt("season", 1);
            episode.title = fields.optString("title", "Aflevering " + episode.number);
            episode.extension = fields.optString("container_extension", "mp4");
            JSONObject episodeInfo = fields.optJSONObject("info");
            episode.image = episodeInfo == null ? "" : episodeInfo.optString("movie_image", "");
            if (episodeInfo != null) {
                episodeInfo.optString("plot", "");
            }
            details.episodes.add(episode);
        }
    }

    /**
     * Reads the whole reply into memory before parsing, because the org.json classes need the
     * complete text.
     */
    public static VodDetails loadVodInfo(String base, VodItem item) throws IOException, JSONException {
        boolean movie = item.type.equals("m");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = openFollowingRedirects(base + (movie ? "&action=get_vod_info&vod_id=" : "&action=get_series_info&series_id=") + item.streamId)) {
            byte[] buffer = new byte[16384];
            for (int bytes = input.read(buffer); bytes > 0; bytes = input.read(buffer)) {
                output.write(buffer, 0, bytes);
            }
        }
        JSONObject document = new JSONObject(output.toString("UTF-8"));
        VodDetails details = new VodDetails();
        JSONObject info = document.optJSONObject("info");
        if (info != null) {
            // Namen verschillen per Xtream-server.
            details.plot = firstNonEmpty(info, "plot", "description");
            details.cast = firstNonEmpty(info, "cast", "actors");
            details.director = firstNonEmpty(info, "director");
            details.genre = firstNonEmpty(info, "genre");
            String released = firstNonEmpty(info, "releasedate", "releaseDate", "release_date");
            // Keeps the first four characters of the release date as the year; shorter values give
            // an empty year.
            details.year = released.length() >= 4 ? released.substring(0, 4) : "";
            details.rating = firstNonEmpty(info, "rating");
            details.trailer = firstNonEmpty(info, "youtube_trailer");
            firstNonEmpty(info, "movie_image", "cover");
            Object backdrop = info.opt("backdrop_path");
            // Servers send backdrop_path either as a list, of which the first entry is used, or as
            // a single string.
            if (backdrop instanceof JSONArray && ((JSONArray) backdrop).length() > 0) {
                details.backdrop = ((JSONArray) backdrop).optString(0);
            } else if (backdrop instanceof String) {
                details.backdrop = (String) backdrop;
            }
            int durationSeconds = 0;
            String[] parts = firstNonEmpty(info, "duration").split(":");
            if (parts.length == 3) {
                // "01:45:30" gives 6330 seconds. Any other shape leaves 0 and falls back to
                // duration_secs.
                durationSeconds = parseIntSafe(parts[0]) * 3600 + parseIntSafe(parts[1]) * 60 + parseIntSafe(parts[2]);
            }
            if (durationSeconds == 0) {
                durationSeconds = info.optInt("duration_secs", 0);
            }
            // 6330 seconds becomes "1h 45m" and 2700 becomes "45m"; leftover seconds are dropped.
            if (durationSeconds > 0) {
                StringBuilder label = new StringBuilder();
                if (durationSeconds >= 3600) {
                    label.append(durationSeconds / 3600).append("h ");
                    durationSeconds %= 3600;
                }
                label.append(durationSeconds / 60).append("m");
                details.duration = label.toString();
            }
        }
        Object episodes = document.opt("episodes");
        // Episodes come either as an object keyed by season or as an array of arrays; both end in
        // addEpisodes.
        if (episodes instanceof JSONObject) {
            JSONObject seasons = (JSONObject) episodes;
            Iterator<String> keys = seasons.keys();
            while (keys.hasNext()) {
                JSONArray season = seasons.optJSONArray(keys.next());
                addEpisodes(details, season);
            }
        } else if (episodes instanceof JSONArray) {
            JSONArray list = (JSONArray) episodes;
            for (int i = 0; i < list.length(); i++) {
                addEpisodes(details, list.optJSONArray(i));
            }
        }
        // The stable sort groups episodes by season and keeps the server order within each one.
        details.episodes.sort(Comparator.comparingInt(episode -> episode.season));
        HashSet<Integer> seasons = new HashSet<>();
        for (Episode episode : details.episodes) {
            seasons.add(episode.season);
        }
        details.seasonCount = seasons.size();
        return details;
    }

    /** Eenmalige installatie van de Let's Encrypt-root onder Android 8. */
    public static synchronized void installLetsEncryptRoot(Context context) {
        // Runs only when the SDK level is below Android O, and only once per process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || sslConfigured) {
            return;
        }
        sslConfigured = true;
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            KeyStore system = KeyStore.getInstance("AndroidCAStore");
            system.load(null, null);
            // Copies every system CA into a new store, so adding the bundled root keeps the
            // existing roots trusted.
            for (String alias : Collections.list(system.aliases())) {
                store.setCertificateEntry(alias, system.getCertificate(alias));
            }
            try (InputStream certificateStream = context.getResources().openRawResource(R.raw.isg_root_x1)) {
                store.setCertificateEntry("isrg_root_x1", CertificateFactory.getInstance("X.509").generateCertificate(certificateStream));
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
            // Replaces the default factory for HttpsURLConnection, which affects https connections
            // opened after this call, including those made through openFollowingRedirects.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception error) {
            // Any failure is only logged and the earlier default factory stays in place.
            Log.w("tvz", "Let's Encrypt root not added", error);
        }
    }
}
