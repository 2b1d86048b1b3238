package http;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request as read by server.WebServer.readRequest: the path without its query string,
 * the URL-decoded query parameters, the headers under lower-case names and the body as UTF-8 text.
 */
public final class Request {
    /**
     * Empty strings rather than null until readRequest fills them in. A request without a body
     * keeps body "".
     */
    public String method = "";
    public String path = "";
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    public String body = "";
}
