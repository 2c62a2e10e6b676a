package com.solridex.httpserver;

public final class HttpHeaderValues {
    public static final String APPLICATION_JSON = "application/json";
}
