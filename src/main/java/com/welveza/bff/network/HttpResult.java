package com.welveza.bff.network;

/**
 * The BFF gateway's answer envelope; the same shape as the common service's.
 */
public class HttpResult<T> extends com.obleren.commonservice.network.HttpResult<T> {
}
