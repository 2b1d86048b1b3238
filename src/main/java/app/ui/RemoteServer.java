/*
 * Serves a phone remote-control web app for the TV activity. handleRequest routes each Request
 * from the WebServer: two bundled assets are served freely, and everything else is JSON under
 * /api/. Access works by pairing. buildPairUrl and showQr create a one-time 8-character token,
 * valid for 10 minutes and shown as a QR code. Redeeming it at /api/pair either issues a
 * feedback-scope key at once or creates a pending request that the phone polls at
 * /api/pair/status. Keys are stored only as SHA-256 hex plus ":" plus scope in the "web_keys"
 * preference set, and later requests are matched by hashing their x-tvz-key header.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.capture.CallbackTask;
import app.capture.QrWriter;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import http.Request;
import http.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import nl.taltaria.MainActivity;
import nl.taltaria.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.WebServer;

/**
 * Acts as the request handler of its own WebServer, so every API call ends up in handleRequest on
 * the server's thread, and UI work is handed over through callOnUiThread.
 */
public final class RemoteServer implements RequestHandler {

    public final MainActivity activity;
    public final SharedPreferences prefs;
    /**
     * Created with this as handler; buildPairUrl reads its socket and port, and returns no URL
     * while the socket is null.
     */
    public final WebServer webServer = new WebServer(this);

    // Koppelcodes die nog niet gebruikt zijn: code -> {verlooptijd, scope}
    public final ConcurrentHashMap<String, String[]> pairTokens = new ConcurrentHashMap<>();
    // Koppelingen die goedkeuring op de tv wachten: id -> { verloopt_op, sleutel, geweigerd }
    public final ConcurrentHashMap<String, OperationState> pendingPairs = new ConcurrentHashMap<>();
    /**
     * Only one pairing dialog is kept; showQr dismisses the previous one before showing a new
     * dialog.
     */
    public AlertDialog pairDialog;
    /**
     * Consecutive failed token redemptions; together with blockedUntil it is only read and written
     * inside synchronized(this) in the /api/pair route.
     */
    public int failedAttempts;
    public long blockedUntil;
    /**
     * Source for pairing tokens, confirmation PINs and API keys.
     */
    public final SecureRandom random = new SecureRandom();
    /**
     * Send times of accepted feedback messages from the last hour, oldest first; guarded by
     * synchronizing on the deque itself.
     */
    public final ArrayDeque<Long> feedbackTimes = new ArrayDeque<>();
    /**
     * Used only on API levels below 23; it starts false, so the first mute request after start
     * sets the music stream to muted.
     */
    public boolean muted;

    /**
     * Filled once in the static block; maps button names sent to /api/key onto Android key codes.
     */
    public static final HashMap<String, Integer> keyCodes = new HashMap<>();

    /**
     * Uses one-letter JSON keys; a null description is sent as an empty string so the client
     * always gets a string.
     */
    public static JSONObject programToJson(Program p) throws JSONException {
        return new JSONObject().put("s", p.start).put("e", p.stop).put("t", p.title)
                .put("d", p.description != null ? p.description : "");
    }

    static {
        for (Object[] pair : new Object[][]{
                {"up", KeyEvent.KEYCODE_DPAD_UP},
                {"down", KeyEvent.KEYCODE_DPAD_DOWN},
                {"left", KeyEvent.KEYCODE_DPAD_LEFT},
                {"right", KeyEvent.KEYCODE_DPAD_RIGHT},
                {"ok", KeyEvent.KEYCODE_DPAD_CENTER},
                {"back", KeyEvent.KEYCODE_BACK},
                {"menu", KeyEvent.KEYCODE_MENU},
                {"info", KeyEvent.KEYCODE_INFO},
                {"guide", KeyEvent.KEYCODE_GUIDE},
                {"chup", KeyEvent.KEYCODE_CHANNEL_UP},
                {"chdown", KeyEvent.KEYCODE_CHANNEL_DOWN},
                {"playpause", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE},
                {"stop", KeyEvent.KEYCODE_MEDIA_STOP},
                {"rew", KeyEvent.KEYCODE_MEDIA_REWIND},
                {"ff", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD},
                {"red", KeyEvent.KEYCODE_PROG_RED},
                {"green", KeyEvent.KEYCODE_PROG_GREEN},
                {"yellow", KeyEvent.KEYCODE_PROG_YELLOW},
                {"blue", KeyEvent.KEYCODE_PROG_BLUE},
                {"record", KeyEvent.KEYCODE_MEDIA_RECORD}
        }) keyCodes.put((String) pair[0], (int) pair[1]);
        // Relies on KEYCODE_0 to KEYCODE_9 being consecutive, so for example "7" maps to KEYCODE_0
        // + 7, which is KEYCODE_7.
        for (int d = 0; d <= 9; d++) keyCodes.put(String.valueOf(d), KeyEvent.KEYCODE_0 + d);
    }

    public RemoteServer(MainActivity activity) {
        this.activity = activity;
        // Shares the activity's preferences, so keys written here live in the same store the rest
        // of the app uses.
        prefs = activity.prefs;
    }

    /**
     * Sets no content type, only the UTF-8 bytes of toString(), so it works for both JSONObject
     * and JSONArray results.
     */
    public static Response toUtf8Response(Object jsonObject) {
        String json = jsonObject.toString();
        Response response = new Response();
        response.body = json.getBytes(StandardCharsets.UTF_8);
        return response;
    }

    /**
     * Returns the 32-byte digest as 64 lowercase hex characters; any exception from the digest is
     * rethrown unchecked.
     */
    public static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(value.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Voert een taak uit op de hoofdthread en wacht kort (maximaal 8 seconden) op het resultaat
    public final Object callOnUiThread(Callable<?> task) throws InterruptedException, ExecutionException, TimeoutException {
        // FutureTask rethrows an exception from the task as ExecutionException; on timeout the
        // task is not cancelled and may still run later on the UI thread.
        FutureTask<?> future = new FutureTask<>(task);
        activity.runOnUiThread(future);
        return future.get(8, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * The order of checks matters: static assets, then the two unauthenticated pairing routes,
     * then the key lookup, then feedback and hello for any scope, and finally the full-scope
     * routes.
     */
    public final Response handleRequest(Request request) throws IOException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        // De webapp zelf wordt zonder sleutel opgehaald
        if (request.method.equals("GET") && (request.path.equals("/") || request.path.equals("/index.html")))
            return assetResponse("web/index.html", "text/html; charset=utf-8");
        if (request.method.equals("GET") && request.path.equals("/logo.png"))
            return assetResponse("web/logo.png", "image/png");

        // Non-API paths are rejected before the body is parsed, so their POST bodies are never
        // read as JSON.
        if (!request.path.startsWith("/api/")) return Response.error(404, "Niet gevonden");
        // A malformed JSON body throws JSONException out of this method; GET or empty bodies get
        // an empty object, so optString calls return "".
        JSONObject body = request.method.equals("POST") && !request.body.isEmpty()
                ? new JSONObject(request.body) : new JSONObject();

        // Koppelen: eenmalige code (10 minuten geldig), invoer op de afstandsbediening
        if (request.path.equals("/api/pair")) {
            // A missing token becomes "", which never matches a stored 8-character token and
            // therefore counts as a failed attempt.
            String token = body.optString("token");
            // Locking keeps the failure counter and block time consistent when several phones try
            // codes at once.
            synchronized (this) {
                long now = System.currentTimeMillis();
                // The block is checked before the token is removed, so a valid code sent during a
                // block is refused with 429 but stays usable afterwards.
                if (now < blockedUntil)
                    return Response.error(429, "Te veel pogingen, probeer het over een minuut opnieuw");
                // Removing before the expiry check consumes the token even when it has expired, so
                // each code works at most once.
                String[] scopeFound = pairTokens.remove(token);
                if (scopeFound == null || Long.parseLong(scopeFound[0]) < now) {
                    failedAttempts++;
                    // On the 10th failure the server blocks pairing for 60000 ms and resets the
                    // count; for example, failures 1 to 9 return 403, and the 10th also starts the
                    // one-minute block.
                    if (failedAttempts >= 10) {
                        blockedUntil = now + 60000;
                        failedAttempts = 0;
                    }
                    return Response.error(403, "Deze QR-code is verlopen of al gebruikt. Toon een nieuwe op de tv.");
                }
                // A feedback-scope token skips confirmation and returns a freshly issued key
                // immediately.
                if (scopeFound[1].equals("feedback"))
                    return toUtf8Response(new JSONObject().put("key", issueKey("feedback")).put("scope", "feedback"));
                // Volledige koppeling: wacht tot de tv-eigenaar de code op de afstand bevestigt
                String reqId = randomHex(12);
                // Four digits, zero-padded, so for example 42 becomes "0042".
                String pin = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                OperationState pairRequest = new OperationState();
                // The request is registered before the UI task is posted, so a poll that arrives
                // immediately already finds it as pending.
                pendingPairs.put(reqId, pairRequest);
                // Posted without waiting; the phone receives the request id and PIN right away and
                // learns the outcome by polling.
                activity.runOnUiThread(new CallbackTask(this, pin, pairRequest, 10));
                return toUtf8Response(new JSONObject().put("req", reqId).put("code", pin));
            }
        }

        // Polling door de telefoon: is de koppeling al goedgekeurd op de tv?
        if (request.path.equals("/api/pair/status")) {
            // A missing req parameter becomes "", which matches no entry and is reported as
            // expired.
            String reqId = request.query.getOrDefault("req", "");
            OperationState pairRequest = pendingPairs.get(reqId);
            JSONObject status;
            // Unknown or expired requests are removed and reported as expired; removing "" or an
            // absent id does nothing.
            if (pairRequest == null || pairRequest.expiresAt < System.currentTimeMillis()) {
                pendingPairs.remove(reqId);
                status = new JSONObject().put("state", "expired");
            } else if (pairRequest.cancelled) {
                pendingPairs.remove(reqId);
                status = new JSONObject().put("state", "refused");
            } else if (pairRequest.message != null) {
                pendingPairs.remove(reqId);
                status = new JSONObject().put("state", "ok").put("key", pairRequest.message).put("scope", "full");
            } else
                status = new JSONObject().put("state", "pending");
            return toUtf8Response(status);
        }

        // Alle overige opdrachten vereisen een geldige sleutel
        String key = request.headers.getOrDefault("x-tvz-key", "");
        // A null scope after the lookup means the caller is not paired.
        String scope = null;
        if (!key.isEmpty()) {
            // Stored entries have the form hash + ":" + scope, so matching on the prefix yields
            // the scope that follows; an empty header skips the scan entirely.
            String keyPrefix = sha256Hex(key) + ":";
            for (String value : prefs.getStringSet("web_keys", new HashSet<>()))
                if (value.startsWith(keyPrefix)) {
                    scope = value.substring(keyPrefix.length());
                    break;
                }
        }
        if (scope == null) return Response.error(401, "Niet gekoppeld");
        // Feedback is beschikbaar voor elke koppeling
        if (request.path.equals("/api/feedback")) return feedbackResponse(body, request.headers.getOrDefault("x-tvz-key", ""));
        // Welke functies mag deze koppeling gebruiken?
        if (request.path.equals("/api/hello"))
            return toUtf8Response(new JSONObject().put("scope", scope));
        // Een puur feedback-sleutel werkt alleen de feedback-route
        if (!scope.equals("full")) return Response.error(403, "Deze koppeling is alleen voor feedback");

        // Only full-scope keys reach these routes.
        switch (request.path) {
            case "/api/state":
                return toUtf8Response(callOnUiThread(new PlaybackStateTask(this, 0)));
            case "/api/groups":
                return toUtf8Response(callOnUiThread(new PlaybackStateTask(this, 1)));
            case "/api/channels": {
                // The group defaults to "1" and the offset to "0" when the query parameters are
                // absent.
                int groupId = PlaylistUtils.parseIntSafe(request.query.getOrDefault("g", "1"));
                int offset = PlaylistUtils.parseIntSafe(request.query.getOrDefault("off", "0"));
                return toUtf8Response(callOnUiThread(new ChannelPageCallable(this, groupId, offset)));
            }
            case "/api/epg": {
                String channelKey = request.query.getOrDefault("k", "");
                // Mode 0 looks the channel up by key and yields a Channel or null, which is cast
                // below.
                Object channel = callOnUiThread(new ChannelSearchTask(this, channelKey, 0));
                if (channel == null) return Response.error(404, "Zender niet gevonden");
                return toUtf8Response(callOnUiThread(new ChannelJsonCallable(this, (Channel) channel, 0)));
            }
            case "/api/vod/cats": {
                String type = request.query.getOrDefault("type", "m");
                JSONArray cats = new JSONArray();
                // A category is hidden by the key "v" + type + ":" + id; for example, type "m" and
                // category "12" check "vm:12".
                for (String[] cat : activity.database.getVodCategories(type))
                    if (!activity.organizer.isHidden("v" + type + ":" + cat[0]))
                        cats.put(new JSONObject().put("id", cat[0]).put("name", cat[1]));
                return toUtf8Response(cats);
            }
            case "/api/vod/items": {
                String type = request.query.getOrDefault("type", "m");
                String catId = request.query.getOrDefault("cat", "");
                int offset = PlaylistUtils.parseIntSafe(request.query.getOrDefault("off", "0"));
                JSONArray items = new JSONArray();
                // Pages hold 60 items and a negative offset is clamped to 0; the total returned
                // alongside lets the client page through the category.
                for (VodItem item : activity.database.getVodPage(Math.max(0, offset), 60, type, catId))
                    items.put(new JSONObject().put("sid", item.streamId).put("name", item.name).put("icon", item.icon).put("rating", item.rating));
                return toUtf8Response(new JSONObject().put("total", activity.database.countVod(type, catId)).put("items", items));
            }
            case "/api/vod/info": {
                String type = request.query.getOrDefault("type", "m");
                String sid = request.query.getOrDefault("sid", "");
                VodItem item = activity.database.getVod(type, sid);
                if (item == null) return Response.error(404, "Niet gevonden");
                // The details are fetched on the server thread, not the UI thread.
                VodDetails details = activity.vodBrowser.fetchDetails(item);
                // The resume position is looked up under "m:" + sid only for movies; other types
                // get 0, while each episode uses "e:" + its id.
                JSONObject result = new JSONObject()
                        .put("sid", item.streamId).put("type", item.type).put("name", item.name).put("icon", item.icon)
                        .put("rating", !details.rating.isEmpty() ? details.rating : item.rating)
                        .put("plot", details.plot).put("year", details.year).put("genre", details.genre)
                        .put("cast", details.cast).put("director", details.director).put("duration", details.duration)
                        .put("backdrop", details.backdrop)
                        .put("resume", type.equals("m") ? activity.database.getVodPos("m:" + sid) : 0L);
                JSONArray episodes = new JSONArray();
                for (Episode e : details.episodes)
                    episodes.put(new JSONObject().put("id", e.id).put("season", e.season).put("num", e.number)
                            .put("title", e.title).put("img", e.image)
                                                .put("resume", activity.database.getVodPos("e:" + e.id)));
                return toUtf8Response(result.put("episodes", episodes));
            }
            case "/api/search": {
                String query = request.query.getOrDefault("q", "").trim();
                String lowerQuery = query.toLowerCase(Locale.ROOT);
                JSONObject result;
                // After trimming, queries shorter than two characters return empty lists without
                // searching.
                if (query.length() < 2)
                    result = new JSONObject().put("channels", new JSONArray()).put("vod", new JSONArray());
                else {
                    // Mode 1 searches channels with the lower-cased query and returns a
                    // JSONObject, to which the VOD matches are added; VOD search uses the original
                    // query and is limited to 40 results.
                    result = (JSONObject) callOnUiThread(new ChannelSearchTask(this, lowerQuery, 1));
                    JSONArray vod = new JSONArray();
                    for (VodItem item : activity.database.searchVod(40, query))
                        vod.put(new JSONObject().put("type", item.type).put("sid", item.streamId)
                                .put("name", item.name).put("icon", item.icon));
                    result.put("vod", vod);
                }
                return toUtf8Response(result);
            }
            case "/api/playlist": {
                // Lijst toevoegen: leveringsadres, login (Xtream Codes) en EPG-URL komen op de afstand
                String srcType = body.optString("type").equals("m3u") ? "m3u" : "xtream";
                String baseUrl = body.optString("url").trim();
                String user = body.optString("user").trim(), pass = body.optString("pass");
                String epgUrl = body.optString("epg").trim(), name = body.optString("name").trim();
                String error = !baseUrl.matches("(?i)https?://\\S{3,2000}")
                        ? "Vul een geldig adres in dat begint met http:// of https://"
                        : srcType.equals("xtream") && (user.isEmpty() || pass.isEmpty())
                                ? "Vul gebruikersnaam en wachtwoord in"
                                : !epgUrl.isEmpty() && !epgUrl.matches("(?i)https?://\\S{3,2000}")
                                        ? "Het EPG-adres moet beginnen met http:// of https://"
                                        : name.length() > 60 || user.length() > 200 || pass.length() > 200
                                                ? "Te lange invoer" : null;
                if (error != null) return Response.error(400, error);
                Playlist playlist = new Playlist();
                playlist.type = srcType;
                playlist.url = baseUrl.replaceAll("/+$", "");
                playlist.username = user;
                playlist.password = pass;
                playlist.epgUrl = epgUrl;
                if (name.isEmpty()) name = srcType.equals("xtream") ? "Xtream Codes" : "M3U afspeellijst";
                playlist.name = name;
                String host;
                // If the URL cannot be parsed, the whole URL stands in for the host in the label.
                try { host = new java.net.URL(playlist.url).getHost(); } catch (Exception e) { host = playlist.url; }
                String label = playlist.name + "\n" + (srcType.equals("xtream")
                        ? "Xtream Codes  ·  " + host + "  ·  " + user : "M3U  ·  " + host);
                // De tv-eigenaar bevestigt eerst op het scherm
                activity.runOnUiThread(new CallbackTask(this, label, playlist, 9));
                // The reply is sent before the owner confirms on the TV; the playlist is only
                // handed to the UI task here, not stored.
                return toUtf8Response(new JSONObject().put("ok", true).put("message", "Bevestig het toevoegen op de tv"));
            }
            case "/api/play": {
                // A channel key selects live TV; otherwise the body is treated as a VOD item of
                // the given type and sid.
                if (body.has("k")) {
                    String channelKey = body.getString("k");
                    // With "start", ProgramPlayTask receives that program start time; without it,
                    // ChannelJsonCallable runs in mode 1 for the channel.
                    Channel channel = (Channel) callOnUiThread(new ChannelSearchTask(this, channelKey, 0));
                    if (channel == null) return Response.error(404, "Zender niet gevonden");
                    if (body.has("start"))
                        callOnUiThread(new ProgramPlayTask(this, channel, body.getLong("start")));
                    else callOnUiThread(new ChannelJsonCallable(this, channel, 1));
                    return toUtf8Response(new JSONObject().put("ok", true));
                }
                String type = body.optString("type"), sid = body.optString("sid");
                VodItem item = activity.database.getVod(type, sid);
                if (item == null) return Response.error(404, "Niet gevonden");
                boolean fromStart = body.optBoolean("fromStart");
                // Type "m" plays the item directly; any other type needs an episode id that must
                // match one of the freshly fetched episodes, otherwise the route returns 404.
                if (type.equals("m"))
                    callOnUiThread(new ProgramActionTask(this, item, fromStart, sid));
                else {
                    String episodeId = body.optString("ep");
                    Episode target = null;
                    for (Episode e : activity.vodBrowser.fetchDetails(item).episodes)
                        if (e.id.equals(episodeId)) { target = e; break; }
                    if (target == null) return Response.error(404, "Aflevering niet gevonden");
                    callOnUiThread(new ProgramActionTask(this, item, target, fromStart));
                }
                return toUtf8Response(new JSONObject().put("ok", true));
            }
            case "/api/key": {
                String keyName = body.optString("k");
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                switch (keyName) {
                    case "volup":
                        // Moves the music stream one step up or down and shows the system volume
                        // UI.
                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, +1, AudioManager.FLAG_SHOW_UI);
                        break;
                    case "voldown":
                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, -1, AudioManager.FLAG_SHOW_UI);
                        break;
                    case "mute":
                        // API 23 and later toggle mute directly; older versions flip the local
                        // muted flag and set it.
                        if (android.os.Build.VERSION.SDK_INT >= 23)
                            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                        else { muted = !muted; audio.setStreamMute(AudioManager.STREAM_MUSIC, muted); }
                        break;
                    default: {
                        // Any other name is looked up in keyCodes; an unknown name returns 400 and
                        // nothing is sent.
                        Integer code = keyCodes.get(keyName);
                        if (code == null) return Response.error(400, "Onbekende toets");
                        callOnUiThread(new ChannelJsonCallable(this, code, 2));
                    }
                }
                return toUtf8Response(new JSONObject().put("ok", true));
            }
            case "/api/unpair": {
                String current = sha256Hex(request.headers.getOrDefault("x-tvz-key", "")) + ":";
                // Works on a copy, since the set returned by getStringSet must not be modified,
                // and removes only the entry belonging to the caller's own key.
                Set<String> keys = new HashSet<>(prefs.getStringSet("web_keys", new HashSet<>()));
                keys.removeIf(new PrefixPredicate(current));
                prefs.edit().putStringSet("web_keys", keys).apply();
                return toUtf8Response(new JSONObject().put("ok", true));
            }
            default:
                return Response.error(404, "Onbekende opdracht");
        }
    }

    // Verstuurt een ingevulde feedbackmelding vanaf de telefoon via de TVZ-feedback-worker,
    // met een anoniem apparaatlabel en een lokale rate-limit (5 berichten per uur)
    public final Response feedbackResponse(JSONObject body, String tvzKeyHeader) throws IOException, JSONException {
        // Validation runs before the rate limit, so rejected messages never use up a slot.
        String category = body.optString("category");
        String message = body.optString("message").trim();
        String contact = body.optString("contact").trim();
        if (!java.util.Set.of("bug", "suggestie", "algemeen").contains(category))
            return Response.error(400, "Kies een categorie");
        if (message.length() < 5)
            return Response.error(400, "Schrijf iets meer");
        if (message.length() > 4000 || contact.length() > 200)
            return Response.error(400, "Bericht is te lang");
        // A filled honeypot field gets a fake success without being counted or sent.
        if (!body.optString("website").isEmpty()) // honeypot: bots vullen dit verborgen veld
            return toUtf8Response(new JSONObject().put("ok", true));
        synchronized (feedbackTimes) {
            long now = System.currentTimeMillis();
            // Sliding one-hour window: entries older than 3600000 ms are dropped first, so with
            // five sends in the last hour the sixth gets 429.
            while (!feedbackTimes.isEmpty() && feedbackTimes.peekFirst() < now - 3600000)
                feedbackTimes.pollFirst();
            if (feedbackTimes.size() >= 5)
                return Response.error(429, "Je hebt al veel berichten gestuurd. Probeer het later opnieuw.");
            // The slot is recorded before sending, so a send that fails still counts toward the
            // limit.
            feedbackTimes.addLast(now);
        }
        // The device label is the first 12 hex characters of the key hash, never the raw key.
        String device = sha256Hex(tvzKeyHeader).substring(0, 12);
        int status = sendFeedback(activity, category, message, contact, device);
        // Integer division treats every non-2xx code as failure; for example, 404 / 100 is 4, and
        // 429 gets its own message.
        if (status / 100 != 2)
            return Response.error(502, status == 429 ? "Te veel berichten, probeer het later opnieuw"
                    : "Versturen mislukt (" + status + ")");
        return toUtf8Response(new JSONObject().put("ok", true));
    }

    /**
     * Posts the JSON payload and returns only the HTTP status code; the response body is never
     * read.
     */
    public static int sendFeedback(Context context, String category, String message, String contact,
                        String device) throws IOException, JSONException {
        JSONObject payload = new JSONObject()
                .put("category", category).put("message", message).put("contact", contact);
        // If the package lookup fails, "?" stays as the version.
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        payload.put("app", "TVZ " + version)
                .put("device", Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE)
                .put("sender", device);
        HttpURLConnection connection = (HttpURLConnection)
                new URL(((MainActivity) context).prefs.getString("feedback_url", "https://feedback-worker.example/")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Gives 10 s to connect and 15 s to wait for the response before an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            // Runs whether writing or reading the status fails, releasing the connection in every
            // case.
            connection.disconnect();
        }
    }

    /**
     * Reads the whole asset into memory in 16 KB chunks; the loop ends when read returns 0 or -1.
     */
    public final Response assetResponse(String path, String contentType) throws IOException {
        try (InputStream stream = activity.getAssets().open(path)) {
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            int read;
            while ((read = stream.read(chunk)) > 0) buffer.write(chunk, 0, read);
            Response response = new Response();
            response.contentType = contentType;
            response.body = buffer.toByteArray();
            return response;
        }
    }

    // Zender met het huidige en (indien bekend) het volgende programma
    public final JSONObject channelToJson(Channel channel, long time) throws JSONException {
        // The channel id is the hex form of the URL's hashCode; negative hashes appear as two's
        // complement, so -1 becomes "ffffffff".
        JSONObject json = new JSONObject().put("k", Integer.toHexString(channel.url.hashCode()))
                .put("num", channel.number).put("name", channel.name).put("logo", channel.logo)
                .put("catchup", channel.catchupDays > 0);
        Program current = activity.guideView.findProgramAt(channel, time);
        // Placeholder entries are skipped; "next" is looked up at the current program's stop time
        // and only when a real current program exists.
        if (current != null && !current.placeholder) {
            json.put("now", programToJson(current));
            Program next = activity.guideView.findProgramAt(channel, current.stop);
            if (next != null && !next.placeholder)
                json.put("next", programToJson(next));
        }
        return json;
    }

    public final String issueKey(String scope) {
        // 24 random bytes give a 48-character key; only its hash is stored, so the returned value
        // is the one chance to give it to the phone.
        String key = randomHex(24);
        Set<String> keys = new HashSet<>(prefs.getStringSet("web_keys", new HashSet<>()));
        keys.add(sha256Hex(key) + ":" + scope);
        prefs.edit().putStringSet("web_keys", keys).apply();
        return key;
    }

    // Bouwt de koppel-URL voor dit toestel (null als er geen netwerkverbinding is of de server niet draait)
    public final String buildPairUrl(String keyName, String scope) {
        // Uses the first IPv4 site-local address found on an interface that is up and not
        // loopback.
        String address = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte address means IPv4.
                    if (addr.getAddress().length == 4 && addr.isSiteLocalAddress()) {
                        address = addr.getHostAddress();
                        break;
                    }
                }
                if (address != null) break;
            }
        } catch (IOException ignored) {
        }
        // Returns before creating a token, so no token is stored when the URL can't be built.
        if (address == null || webServer.socket == null) return null;
        StringBuilder token = new StringBuilder();
        String alphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        // Eight symbols from a 32-symbol alphabet give 32^8 possible codes.
        for (int i = 0; i < 8; i++) token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        // The token stores its expiry (now + 600000 ms) and keyName, which /api/pair later reads
        // as the scope; the scope parameter only goes into the URL.
        pairTokens.put(token.toString(), new String[]{String.valueOf(System.currentTimeMillis() + 600000), keyName});
        // Token and mode are placed after "#", so they are not part of the HTTP request path.
        return "http://" + address + ":" + webServer.port + "/#t=" + token + "&m=" + scope;
    }

    /**
     * Takes a byte count and returns twice as many hex characters; for example, 12 bytes give 24.
     */
    public final String randomHex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format(Locale.ROOT, "%02x", b));
        return hex.toString();
    }

    /**
     * Builds views and a dialog, so it must run on the UI thread; without a URL it only shows a
     * message.
     */
    public final void showQr(String title, String message, String keyName, String scope) {
        String url = buildPairUrl(keyName, scope);
        if (url == null) {
            activity.showMessage("Geen netwerkverbinding: koppelen met een telefoon is niet mogelijk");
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding((int) (24 * density), 0, (int) (24 * density), 0);
        ImageView qrView = new ImageView(activity);
        int size = (int) (200 * density);
        qrView.setImageBitmap(qrBitmap(size, url));
        layout.addView(qrView, new LinearLayout.LayoutParams(size, size));
        TextView hint = new TextView(activity, null, 0, R.style.BrandTextBodySmSecondary);
        hint.setSingleLine(false);
        hint.setGravity(Gravity.CENTER);
        // The shown link is cut before "&m=", which buildPairUrl always appends, so it keeps the
        // token but drops the mode.
        hint.setText(message + "\nOf open " + url.substring(0, url.indexOf("&m=")) + " in hetzelfde netwerk.\nDe code is 10 minuten geldig en werkt één keer.");
        hint.setPadding(0, (int) (8 * density), 0, 0);
        layout.addView(hint);
        if (pairDialog != null) pairDialog.dismiss();
        pairDialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout)
                .setNegativeButton("Sluiten", null).show();
    }

    /**
     * Renders the QR code with a margin of 2 modules as black and white pixels; any encoding
     * failure yields a 1x1 bitmap instead of an exception.
     */
    public static Bitmap qrBitmap(int size, String text) {
        try {
            EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = QrWriter.encode(text, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

}
