/*
 * Lists query parameter keys, each constant carrying the wire name that toString returns, so a
 * constant placed in string concatenation writes that key.
 */
package com.welveza.statistics;

public enum QueryParams {

    LANGUAGE("lang"),
    APP_NAME("appName"),
    APP_VERSION("appVersion"),
    ENV("env"),
    BRAND("brand"),
    MODEL("model"),
    RESOLUTION("resolution"),
    IDENTIFIER("identifier"),
    SYSTEM_NAME("systemName"),
    SYSTEM_VERSION("systemVersion"),
    NET("net"),
    OPERATORS("operators"),
    CHANNEL("channel"),
    USER_ID("userId"),
    LOG_TYPE("logType"),
    PAGE("page"),
    REFERRER("referrer"),
    /**
     * LOCAL_TIME is sent under the key timestamp, not under a name matching the constant.
     */
    LOCAL_TIME("timestamp"),
    TARGET("target"),

    /**
     * Extra is named in mixed case, unlike the others, but still maps to extra.
     */
    Extra("extra"),
    ;

    private final String value;

    QueryParams(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
