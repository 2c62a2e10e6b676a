package com.solridex.httpserver;

public final class HttpHeaderNames {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
}
