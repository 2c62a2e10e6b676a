/*
 * Pairs an Android Context with the BaseRequest to send with it; both are set once in the
 * constructor and only read afterwards.
 */
package com.welveza.ralphlib.module;

import android.content.Context;

public class CacheRequest {
    private Context context;
    private BaseRequest baseRequest;

    public CacheRequest(Context context, BaseRequest baseRequest) {
        this.context = context;
        this.baseRequest = baseRequest;
    }

    public Context getContext() {
        return context;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }
}
