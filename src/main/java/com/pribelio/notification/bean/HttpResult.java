package com.pribelio.notification.bean;

/**
 * The message centre's answer envelope; the same shape as the common service's.
 */
public class HttpResult<T> extends com.obleren.commonservice.network.HttpResult<T> {
}
