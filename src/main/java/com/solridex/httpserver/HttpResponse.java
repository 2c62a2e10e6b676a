package com.solridex.httpserver;

import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The answer to one request: headers and data, sent (handed to the server) by sendData.
 */
public class HttpResponse {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String data;
    private NanoHTTPD.Response sent;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponse setData(String data) {
        this.data = data;
        return this;
    }

    public void sendData(HttpStatus status) {
        // no MIME type here: the body is UTF-8 and Content-Type comes from the headers
        sent = NanoHTTPD.newFixedLengthResponse(status, null, data);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sent.addHeader(header.getKey(), header.getValue());
        }
    }

    /** What sendData sent, or null when nothing was sent. */
    public NanoHTTPD.Response getSent() {
        return sent;
    }
}
