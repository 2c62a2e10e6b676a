package com.obleren.mqtt;

public final class R {

    private R() {
    }
}
