package app.ui;

import http.Request;
import http.Response;

/**
 * Answers the requests of the local web server (RemoteServer).
 */
public interface RequestHandler {
    /**
     * May throw any exception; callers must handle it.
     */
    Response handleRequest(Request request) throws Exception;
}
