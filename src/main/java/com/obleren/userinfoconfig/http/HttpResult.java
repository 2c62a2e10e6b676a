package com.obleren.userinfoconfig.http;

/**
 * The answer envelope of the user-info service; the same shape as the common service's.
 */
public class HttpResult<T> extends com.obleren.commonservice.network.HttpResult<T> {
}
