package com.solridex.httpserver;

import java.io.DataInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request to the local server: its path and its body (read by Content-Length, UTF-8).
 */
public class HttpRequest {
    private final String path;
    private final String body;

    public HttpRequest(NanoHTTPD.IHTTPSession session) throws IOException {
        path = session.getUri();
        String length = session.getHeaders().get("content-length");
        byte[] bytes = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
        new DataInputStream(session.getInputStream()).readFully(bytes);
        body = new String(bytes, "UTF-8");
    }

    public String getPath() {
        return path;
    }

    public String getBody() {
        return body;
    }
}
