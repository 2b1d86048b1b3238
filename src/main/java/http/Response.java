package http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP reply: status, content type and body. Without a content type set the body is JSON.
 */
public final class Response {
    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    /**
     * An empty body by default, so a Response that is never filled sends zero bytes.
     */
    public byte[] body = new byte[0];

    /** Error for the phone's web app: JSON {"error": message}. */
    public static Response error(int status, String message) {
        Response response = new Response();
        response.status = status;
        // Map.of rejects a null value, so message must not be null.
        response.body = new JSONObject(Map.of("error", message)).toString().getBytes(StandardCharsets.UTF_8);
        return response;
    }

    /** Plain-text reply, for answers outside the API (refused address, server fault). */
    public static Response text(int status, String message) {
        Response response = new Response();
        response.status = status;
        // Replaces the JSON default, so the phone's web app can tell these replies from API
        // errors.
        response.contentType = "text/plain; charset=utf-8";
        response.body = message.getBytes(StandardCharsets.UTF_8);
        return response;
    }
}
