/*
 * Lazily builds one shared PushService with XSLServiceBuilder, using the push base URL, the
 * user-center header interceptor and logging, and returns it on every later call.
 */
package com.welveza.push.network;

import android.content.Context;

import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.network.XSLServiceBuilder;

public class XSLPushHttpClient {
    /**
     * volatile so the double-checked locking below publishes a fully built service to other
     * threads.
     */
    private static volatile PushService pushService;

    /**
     * context is used only on the first call, to build the interceptor; later calls ignore it and
     * return the cached service.
     */
    public static PushService getPushService(Context context) {
        if (pushService == null) {
            synchronized (XSLPushHttpClient.class) {
                if (pushService == null) {
                    XSLServiceBuilder<PushService> mBuilder = new XSLServiceBuilder<>();
                    pushService = mBuilder.setServiceClass(PushService.class)
                            .setBaseUrl(PropertyUtils.getPushUrl())
                            .addInterceptor(UserSystem.getAppendUserCenterHeadersInterceptor(context))
                            .enableLog()
                            .build();
                }
            }
        }
        return pushService;
    }
}
