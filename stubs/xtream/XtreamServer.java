// Stand-in for an Xtream Codes server (not part of the app). A JDK HTTP server on 127.0.0.1 that
// answers player_api.php (user info and the live, VOD and series actions), xmltv.php and the
// /live, /movie, /series and /timeshift stream paths from the text files of a data folder, and
// checks the user name and password on every request. See stubs/xtream/data/README for the files.
//
// Start: java stubs/xtream/XtreamServer.java [dataFolder] [port]
package xtream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Unlike a real Xtream Codes panel, it keeps no state of its own. Every request rereads
 * account.properties and the table files from the data folder, so edits there take effect on the
 * next request without a restart. Any runtime or I/O failure while answering becomes a 500 reply
 * carrying the exception text.
 */
public final class XtreamServer implements AutoCloseable {
    public final Path data;
    private final HttpServer server;

    public XtreamServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base address to type as "Server" in the app, e.g. http://127.0.0.1:18201. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/xtream/data");
        XtreamServer s = new XtreamServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 18201);
        Properties account = s.load("account.properties");
        System.out.println("Xtream stand-in on " + s.url() + " (user " + account.getProperty("username")
                + ", password " + account.getProperty("password") + ", data " + data.toAbsolutePath() + ")");
    }

    // ---- data ----

    private Properties load(String name) throws IOException {
        Properties p = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(data.resolve(name), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** Reads a "|"-separated table; blank lines and lines starting with # are skipped. */
    private List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path file = data.resolve(name);
        if (!Files.exists(file)) return rows;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    private static String col(String[] row, int i) {
        return i < row.length ? row[i].trim() : "";
    }

    private boolean authorized(String user, String pass) throws IOException {
        Properties account = load("account.properties");
        return user != null && pass != null && user.equals(account.getProperty("username"))
                && pass.equals(account.getProperty("password"));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json", playerApi(q, ex));
            } else if (path.equals("/xmltv.php")) {
                if (!authorized(q.get("username"), q.get("password"))) send(ex, 401, "text/plain", "Unauthorized");
                else send(ex, 200, "application/xml", xmltv());
            } else {
                stream(ex, path.substring(1).split("/"));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /live|movie|series/user/pass/id.ext and /timeshift/user/pass/minutes/stamp/id.ts. */
    private void stream(HttpExchange ex, String[] parts) throws IOException {
        boolean timeshift = parts.length == 6 && parts[0].equals("timeshift");
        if (!(parts.length == 4 || timeshift)) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (!authorized(parts[1], parts[2])) {
            send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        // Only the last path part is used. It yields the id to look up and decides the content
        // type. The minutes and stamp parts of a timeshift path are ignored, whereas a real server
        // would use them to pick a span of archive.
        String file = parts[parts.length - 1];
        String id = file.replaceFirst("\\.[^.]*$", "");
        String table;
        int idColumn = 0;
        switch (parts[0]) {
            case "live": case "timeshift": table = "live_streams.txt"; break;
            case "movie": table = "vod_streams.txt"; break;
            case "series": table = "episodes.txt"; idColumn = 3; break;
            default: send(ex, 404, "text/plain", "Not found"); return;
        }
        boolean known = false;
        for (String[] row : table(table)) known |= col(row, idColumn).equals(id);
        if (!known) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        // A short MPEG transport stream of null packets: enough for a client to open and read.
        byte[] body = new byte[188 * 64];
        // A real server sends the item's own media, and a live channel's stream keeps going. Here
        // every known id gets the same fixed 64 packets of 188 bytes (12,032 bytes in all), and
        // then the response ends.
        for (int i = 0; i < body.length; i += 188) {
            body[i] = 0x47;
            body[i + 1] = 0x1F;
            body[i + 2] = (byte) 0xFF;
            body[i + 3] = 0x10;
            java.util.Arrays.fill(body, i + 4, i + 188, (byte) 0xFF);
        }
        ex.getResponseHeaders().set("Content-Type", file.endsWith(".ts") ? "video/mp2t" : "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- player_api.php ----

    private String playerApi(Map<String, String> q, HttpExchange ex) throws IOException {
        if (!authorized(q.get("username"), q.get("password"))) {
            return "{\"user_info\":{\"auth\":0}}";
        }
        String action = q.getOrDefault("action", "");
        String cat = q.get("category_id");
        switch (action) {
            case "":
                return userInfo(ex);
            case "get_live_categories":
                return categories("live_categories.txt");
            case "get_vod_categories":
                return categories("vod_categories.txt");
            case "get_series_categories":
                return categories("series_categories.txt");
            case "get_live_streams":
                return liveStreams(cat);
            case "get_vod_streams":
                return vodStreams(cat);
            case "get_series":
                return series(cat);
            case "get_vod_info":
                return vodInfo(q.getOrDefault("vod_id", ""));
            case "get_series_info":
                return seriesInfo(q.getOrDefault("series_id", ""));
            default:
                return "[]";
        }
    }

    private String userInfo(HttpExchange ex) throws IOException {
        Properties a = load("account.properties");
        long now = System.currentTimeMillis() / 1000;
        // A real account has a stored expiry. Here exp_date is always now plus days_left days (30
        // when unset), so the account never runs out. created_at is always one day before the
        // request, and active_cons is always 0.
        Json u = new Json().put("username", a.getProperty("username")).put("password", a.getProperty("password"))
                .put("message", "").raw("auth", "1").put("status", "Active")
                .put("exp_date", String.valueOf(now + 86400L * Long.parseLong(a.getProperty("days_left", "30"))))
                .put("is_trial", "0").put("active_cons", "0").put("created_at", String.valueOf(now - 86400L))
                .put("max_connections", a.getProperty("max_connections", "1"))
                .raw("allowed_output_formats", "[\"m3u8\",\"ts\"]");
        Json s = new Json().put("url", "127.0.0.1").put("port", String.valueOf(server.getAddress().getPort()))
                .put("server_protocol", "http").put("timezone", "UTC").raw("timestamp_now", String.valueOf(now))
                .put("time_now", stamp("yyyy-MM-dd HH:mm:ss", now * 1000));
        return new Json().raw("user_info", u.toString()).raw("server_info", s.toString()).toString();
    }

    /** Table: id|name. */
    private String categories(String file) throws IOException {
        StringBuilder out = new StringBuilder("[");
        for (String[] row : table(file)) {
            if (out.length() > 1) out.append(',');
            out.append(new Json().put("category_id", col(row, 0)).put("category_name", col(row, 1)).raw("parent_id", "0"));
        }
        return out.append(']').toString();
    }

    /** Table live_streams.txt: id|category_id|name|epg_channel_id|icon|archive days (0 = none). */
    private String liveStreams(String cat) throws IOException {
        StringBuilder out = new StringBuilder("[");
        int num = 0;
        for (String[] row : table("live_streams.txt")) {
            num++;
            if (cat != null && !cat.equals(col(row, 1))) continue;
            int days = col(row, 5).isEmpty() ? 0 : Integer.parseInt(col(row, 5));
            if (out.length() > 1) out.append(',');
            out.append(new Json().raw("num", String.valueOf(num)).put("name", col(row, 2)).put("stream_type", "live")
                    .raw("stream_id", col(row, 0)).put("stream_icon", col(row, 4)).put("epg_channel_id", col(row, 3))
                    .put("category_id", col(row, 1)).raw("tv_archive", days > 0 ? "1" : "0")
                    .raw("tv_archive_duration", String.valueOf(days)));
        }
        return out.append(']').toString();
    }

    /**
     * Table vod_streams.txt:
     * id|category_id|name|icon|rating|extension|release date|duration seconds|genre|director|cast|plot|trailer.
     */
    private String vodStreams(String cat) throws IOException {
        StringBuilder out = new StringBuilder("[");
        int num = 0;
        for (String[] row : table("vod_streams.txt")) {
            num++;
            if (cat != null && !cat.equals(col(row, 1))) continue;
            if (out.length() > 1) out.append(',');
            out.append(new Json().raw("num", String.valueOf(num)).put("name", col(row, 2)).put("stream_type", "movie")
                    .raw("stream_id", col(row, 0)).put("stream_icon", col(row, 3)).put("rating", col(row, 4))
                    .put("category_id", col(row, 1)).put("container_extension", col(row, 5)));
        }
        return out.append(']').toString();
    }

    private String vodInfo(String id) throws IOException {
        for (String[] row : table("vod_streams.txt")) {
            if (!col(row, 0).equals(id)) continue;
            int secs = col(row, 7).isEmpty() ? 0 : Integer.parseInt(col(row, 7));
            Json info = new Json().put("movie_image", col(row, 3)).put("plot", col(row, 11)).put("cast", col(row, 10))
                    .put("director", col(row, 9)).put("genre", col(row, 8)).put("releasedate", col(row, 6))
                    .put("rating", col(row, 4)).put("youtube_trailer", col(row, 12))
                    .raw("duration_secs", String.valueOf(secs))
                    .put("duration", String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60))
                    .raw("backdrop_path", "[]");
            Json movie = new Json().raw("stream_id", col(row, 0)).put("name", col(row, 2))
                    .put("category_id", col(row, 1)).put("container_extension", col(row, 5));
            return new Json().raw("info", info.toString()).raw("movie_data", movie.toString()).toString();
        }
        return "[]";
    }

    /** Table series.txt: id|category_id|name|cover|rating|release date|genre|director|cast|plot|trailer. */
    private Json seriesJson(String[] row, int num) {
        return new Json().raw("num", String.valueOf(num)).put("name", col(row, 2)).raw("series_id", col(row, 0))
                .put("cover", col(row, 3)).put("plot", col(row, 9)).put("cast", col(row, 8)).put("director", col(row, 7))
                .put("genre", col(row, 6)).put("releaseDate", col(row, 5)).put("rating", col(row, 4))
                .put("youtube_trailer", col(row, 10)).put("category_id", col(row, 1));
    }

    private String series(String cat) throws IOException {
        StringBuilder out = new StringBuilder("[");
        int num = 0;
        for (String[] row : table("series.txt")) {
            num++;
            if (cat != null && !cat.equals(col(row, 1))) continue;
            if (out.length() > 1) out.append(',');
            out.append(seriesJson(row, num));
        }
        return out.append(']').toString();
    }

    /** Table episodes.txt: series_id|season|episode_num|episode id|title|extension|duration seconds|plot. */
    private String seriesInfo(String id) throws IOException {
        int num = 0;
        for (String[] row : table("series.txt")) {
            num++;
            if (!col(row, 0).equals(id)) continue;
            LinkedHashMap<String, StringBuilder> seasons = new LinkedHashMap<>();
            for (String[] e : table("episodes.txt")) {
                if (!col(e, 0).equals(id)) continue;
                StringBuilder season = seasons.computeIfAbsent(col(e, 1), k -> new StringBuilder());
                if (season.length() > 0) season.append(',');
                Json info = new Json().raw("duration_secs", col(e, 6).isEmpty() ? "0" : col(e, 6))
                        .put("plot", col(e, 7)).put("movie_image", "");
                season.append(new Json().put("id", col(e, 3)).raw("episode_num", col(e, 2)).put("title", col(e, 4))
                        .put("container_extension", col(e, 5)).raw("season", col(e, 1)).raw("info", info.toString()));
            }
            StringBuilder seasonList = new StringBuilder("[");
            Json episodes = new Json();
            for (Map.Entry<String, StringBuilder> s : seasons.entrySet()) {
                if (seasonList.length() > 1) seasonList.append(',');
                seasonList.append(new Json().raw("season_number", s.getKey()).put("name", "Seizoen " + s.getKey()));
                episodes.raw(s.getKey(), "[" + s.getValue() + "]");
            }
            return new Json().raw("seasons", seasonList + "]").raw("info", seriesJson(row, num).toString())
                    .raw("episodes", episodes.toString()).toString();
        }
        return "[]";
    }

    // ---- xmltv.php ----

    /**
     * Table epg.txt: epg_channel_id|start in minutes from the current whole hour (may be
     * negative)|length in minutes|title|description. Channels come from live_streams.txt.
     */
    private String xmltv() throws IOException {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"xtream stand-in\">\n");
        for (String[] row : table("live_streams.txt")) {
            if (col(row, 3).isEmpty()) continue;
            out.append("  <channel id=\"").append(xml(col(row, 3))).append("\"><display-name>").append(xml(col(row, 2)))
                    .append("</display-name></channel>\n");
        }
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L;
        for (String[] row : table("epg.txt")) {
            long start = hour + Long.parseLong(col(row, 1)) * 60_000L;
            long stop = start + Long.parseLong(col(row, 2)) * 60_000L;
            out.append("  <programme start=\"").append(stamp("yyyyMMddHHmmss", start)).append(" +0000\" stop=\"")
                    .append(stamp("yyyyMMddHHmmss", stop)).append(" +0000\" channel=\"").append(xml(col(row, 0)))
                    .append("\">\n    <title>").append(xml(col(row, 3))).append("</title>\n    <desc>")
                    .append(xml(col(row, 4))).append("</desc>\n  </programme>\n");
        }
        return out.append("</tv>\n").toString();
    }

    private static String stamp(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON object written field by field. */
    private static final class Json {
        private final StringBuilder b = new StringBuilder();

        Json put(String name, String value) {
            StringBuilder v = new StringBuilder("\"");
            for (char c : value.toCharArray()) {
                if (c == '"' || c == '\\') v.append('\\').append(c);
                else if (c < 0x20) v.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                else v.append(c);
            }
            return raw(name, v.append('"').toString());
        }

        Json raw(String name, String json) {
            b.append(b.length() == 0 ? "" : ",").append('"').append(name).append("\":").append(json);
            return this;
        }

        @Override
        public String toString() {
            return "{" + b + "}";
        }
    }
}
