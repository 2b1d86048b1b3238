// Stand-in for the TVZ feedback service (not part of the app). A JDK HTTP server on 127.0.0.1
// that receives the JSON posts of RemoteServer.sendFeedback (phone feedback and crash reports)
// and keeps them: in memory (posts), one line each in an optional file, and lists them
// as a JSON array on GET. A post without a JSON object body gets 400.
//
// Start: java stubs/feedback/FeedbackServer.java [port] [file]; point the app's setting
// "feedback_url" at http://127.0.0.1:PORT/
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackServer implements AutoCloseable {
    public final List<String> posts = new CopyOnWriteArrayList<>();
    public final Path file;
    private final HttpServer server;

    public FeedbackServer(int port, Path file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{") || !body.endsWith("}")) {
                status = 400;
                reply = "{\"error\":\"JSON object expected\"}";
            } else {
                String line = body.replace("\r", "").replace("\n", "\\n");
                posts.add(line);
                if (file != null)
                    Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                reply = "{\"ok\":true}";
            }
        } else {
            reply = "[" + String.join(",", posts) + "]";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18802;
        FeedbackServer server = new FeedbackServer(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Feedback stand-in on " + server.url());
    }
}
