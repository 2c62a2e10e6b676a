package com.solridex.httpserver;

import fi.iki.elonen.NanoHTTPD;

public enum HttpStatus implements NanoHTTPD.Response.IStatus {
    OK(200, "OK");

    private final int code;
    private final String text;

    HttpStatus(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String getDescription() {
        return code + " " + text;
    }

    @Override
    public int getRequestStatus() {
        return code;
    }
}
