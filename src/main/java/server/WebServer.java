/*
 * Serves HTTP/1.1 for the phone remote on one listening socket. start binds a ServerSocket, trying
 * 8765 first and then any free port, stores it in the shared socket and port fields, and hands it
 * to a background thread. stop clears and closes that same socket. The static helpers handle one
 * connection: readRequest builds a Request from the raw stream through readLine and parseQuery,
 * and writeResponse sends a Response back with a reason phrase from reason.
 */
package server;

import android.os.Handler;
import android.os.Looper;

import app.capture.DispatchTask;
import app.ui.RequestHandler;

import callback.ResultListener;

import http.Request;
import http.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small HTTP/1.1 server for the phone remote. DispatchTask kind 22 accepts connections and kind 23
 * answers one connection through the handler; every reply closes the connection.
 */
public final class WebServer {
    /** Largest request body that is read. */
    public static final int MAX_BODY = 1 << 20;

    public final RequestHandler handler;
    /**
     * Cached pool: it creates threads as tasks arrive and reuses idle ones.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /** null while the server is not running. */
    public ServerSocket socket;
    /**
     * Set by start from the bound socket. stop does not reset it, so after stop it keeps the last
     * port.
     */
    public int port;

    public WebServer(RequestHandler handler) {
        this.handler = handler;
    }

    public final int getPort() {
        return port;
    }

    /**
     * Listens on port 8765, or on a free port when that one is taken, starts the accept loop and
     * tells the listener the port on the main thread. When no port can be opened the server stays
     * off (socket null).
     */
    public final void start(ResultListener listener) {
        // While running, a second start neither rebinds nor notifies the listener.
        if (socket != null) return;
        ServerSocket server;
        try {
            server = new ServerSocket(8765);
        } catch (IOException taken) {
            try {
                // Port 0 lets the operating system pick a free ephemeral port, so the real number
                // is only known from getLocalPort below.
                server = new ServerSocket(0);
            } catch (IOException error) {
                // Both binds failed: socket and port keep their old values and the listener is
                // never called.
                return;
            }
        }
        // The field is set before the accept thread starts, so a stop from then on can close this
        // socket.
        socket = server;
        port = server.getLocalPort();
        new Thread(new DispatchTask(this, server, 22), "web").start();
        // The listener is posted to the main looper after the accept thread has started, so it
        // runs on the UI thread and only on success.
        if (listener != null) new Handler(Looper.getMainLooper()).post(new DispatchTask(this, listener, 3));
    }

    /** Closing the socket ends the accept loop. */
    public final void stop() {
        ServerSocket server = socket;
        // The field is read and cleared first, so a second stop sees null and returns. Closing a
        // ServerSocket makes a thread blocked in accept throw a SocketException.
        socket = null;
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Loopback, private (site-local), link-local and IPv6 unique-local addresses. */
    public static boolean isLocalAddress(InetAddress address) {
        // For IPv4, site-local covers 10/8, 172.16/12 and 192.168/16, and link-local covers
        // 169.254/16. For IPv6, link-local covers fe80::/10.
        if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) return true;
        // Masking the first byte with 0xFE matches fc00::/7. For example, fd12:: has first byte
        // 0xFD, and 0xFD & 0xFE = 0xFC.
        return address instanceof Inet6Address && (address.getAddress()[0] & 0xFE) == 0xFC;
    }

    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads one byte at a time up to LF. A CR is dropped wherever it appears, not only just
        // before LF.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
            // The limit counts stored bytes only, so the 8193rd non-CR byte throws.
            if (line.size() > 8192) throw new IOException("Regel te lang");
        }
        // Returns null only when the stream ends with nothing stored. A last line without LF is
        // still returned, and a bare "\r\n" gives "", which ends the header loop in readRequest.
        if (b == -1 && line.size() == 0) return null;
        // ISO-8859-1 maps each byte to exactly one char, so no byte is lost or rejected.
        return line.toString("ISO-8859-1");
    }

    public static void parseQuery(String text, Map<String, String> into) throws IOException {
        // String.split drops trailing empty strings. Empty pairs in the middle, as in "a=1&&b=2",
        // are skipped below.
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            // Only the first '=' splits the pair, so "a=b=c" gives a -> "b=c". A bare name gets
            // the value "".
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns '+' into a space and decodes %XX as UTF-8. A repeated name keeps
            // its last value.
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Reads the request line, the headers, the query string and a body of Content-Length bytes. */
    public static Request readRequest(BufferedInputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) throw new IOException("Geen verzoek");
        // Splits on single spaces. The HTTP version in parts[2] is ignored, and a doubled space
        // produces empty parts.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) throw new IOException("Ongeldig verzoek");
        Request request = new Request();
        // Locale.ROOT keeps upper-casing independent of the device language.
        request.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int queryStart = target.indexOf('?');
        // Only the query parameters are URL-decoded. The path stays as it was sent.
        request.path = queryStart < 0 ? target : target.substring(0, queryStart);
        if (queryStart >= 0) parseQuery(target.substring(queryStart + 1), request.query);
        String line;
        // The loop stops at the blank line or at the end of the stream. Lines with no colon, or
        // with a colon first, are skipped. Names are lower-cased, so lookups use "content-length",
        // and a repeated header keeps its last value.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        // Without Content-Length the body is empty.
        int length = 0;
        String contentLength = request.headers.get("content-length");
        if (contentLength != null) {
            try {
                length = Integer.parseInt(contentLength);
            } catch (NumberFormatException e) {
                throw new IOException("Ongeldige lengte");
            }
        }
        // A negative or over-limit length (1 << 20 = 1,048,576 bytes) is rejected before any
        // buffer is allocated.
        if (length < 0 || length > MAX_BODY) throw new IOException("Verzoek te groot");
        byte[] body = new byte[length];
        int read = 0;
        // read may return fewer bytes than asked for, so the loop continues until all length bytes
        // have arrived. An early end of stream throws.
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) throw new IOException("Verzoek onvolledig");
            read += n;
        }
        // The body is always decoded as UTF-8, whatever Content-Type says.
        request.body = new String(body, StandardCharsets.UTF_8);
        return request;
    }

    public static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            // Any code not listed still gets a reason phrase, so the status line keeps its three
            // parts.
            default: return "Status";
        }
    }

    /** Status line, Content-Type, Content-Length and Connection: close, then the body. */
    public static void writeResponse(OutputStream out, Response response) throws IOException {
        // A null body is sent as Content-Length 0.
        byte[] body = response.body == null ? new byte[0] : response.body;
        // Content-Length counts bytes of the encoded body, not characters. contentType is inserted
        // into the header as it is.
        String head = "HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        // Flushes so that the head and body are written out before the caller ends the connection.
        out.flush();
    }
}
