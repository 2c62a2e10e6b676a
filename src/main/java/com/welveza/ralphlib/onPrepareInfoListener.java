/*
 * Host-app hooks TaskMan relies on: filling headers and requests, converting JSON both ways, and
 * callbacks after each task round and for reboot events.
 */
package com.welveza.ralphlib;

import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;

import java.util.Map;

public interface onPrepareInfoListener {
    void onNetPrepare(Map<String, String> header, BaseRequest request);

    <T> T onJsonString2Object(String json, Class<T> clazz);

    String onObject2JsonString(Object obj);

    void onComplete();

    /**
     * 重启事件回调
     */
    void onReboot(BaseResult.Event rebootEvent);
}
