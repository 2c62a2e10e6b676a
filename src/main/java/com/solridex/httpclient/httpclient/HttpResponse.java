package com.solridex.httpclient.httpclient;

import java.nio.charset.StandardCharsets;

/** The body of one HTTP answer. */
public class HttpResponse {
    private final byte[] body;

    HttpResponse(byte[] body) {
        this.body = body;
    }

    /** The body as UTF-8 text (null for a file download, whose body went to the file). */
    public String getBodyStr() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
