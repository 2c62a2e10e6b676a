/*
 * Hands out process-wide Retrofit services for six BFF APIs, each built once on first request by
 * ServiceGenerator.createRxService against PropertyUtils.getGatewayUrl(). Every getter uses
 * double-checked locking on the class object, so concurrent first calls build at most one instance
 * per service. Once a service is built, it is reused for the life of the process, and the Context
 * passed on later calls has no effect.
 */
package com.welveza.bff.network;

import android.content.Context;

import com.welveza.bff.network.service.BFFConfigService;
import com.welveza.bff.network.service.BFFFollowupService;
import com.welveza.bff.network.service.BFFLiveService;
import com.welveza.bff.network.service.BFFProjectService;
import com.welveza.bff.network.service.BFFUserService;
import com.welveza.bff.network.service.BFFXDocService;
import com.obleren.base.utils.PropertyUtils;

public class BFFHttpClient {

    /**
     * volatile is what makes the double-checked locking below correct: it stops a thread from
     * seeing a non-null reference before the service's construction is published.
     */
    private static volatile BFFLiveService mBFFLiveService;
    private static volatile BFFConfigService mBFFConfigService;
    private static volatile BFFProjectService mBffProjectService;
    private static volatile BFFFollowupService mBffFollowupService;
    private static volatile BFFXDocService mBffXDocService;
    private static volatile BFFUserService mBffUserService;

    /**
     * Only the Context given on the first call matters, because the service's header interceptor
     * captures it for good.
     */
    public static BFFLiveService getBFFLiveService(Context context) {
        if (mBFFLiveService == null) {
            // All six getters share this lock, so first calls for different services wait on each
            // other; the second null check stops a thread that waited from building a second
            // instance.
            synchronized (BFFHttpClient.class) {
                if (mBFFLiveService == null) {
                    // The gateway URL is read only once here, so a later change to it never
                    // reaches a service that is already built.
                    mBFFLiveService = ServiceGenerator.createRxService(context, BFFLiveService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBFFLiveService;
    }

    public static BFFConfigService getBFFConfigService(Context context) {
        if (mBFFConfigService == null) {
            synchronized (BFFHttpClient.class) {
                if (mBFFConfigService == null) {
                    mBFFConfigService = ServiceGenerator.createRxService(context, BFFConfigService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBFFConfigService;
    }

    public static BFFProjectService getBffProjectService(Context context) {
        if (mBffProjectService == null) {
            synchronized (BFFHttpClient.class) {
                if (mBffProjectService == null) {
                    mBffProjectService = ServiceGenerator.createRxService(context, BFFProjectService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBffProjectService;
    }

    public static BFFFollowupService getBffFollowupService(Context context) {
        if (mBffFollowupService == null) {
            synchronized (BFFHttpClient.class) {
                if (mBffFollowupService == null) {
                    mBffFollowupService = ServiceGenerator.createRxService(context, BFFFollowupService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBffFollowupService;
    }

    public static BFFXDocService getBffXDocService(Context context) {
        if (mBffXDocService == null) {
            synchronized (BFFHttpClient.class) {
                if (mBffXDocService == null) {
                    mBffXDocService = ServiceGenerator.createRxService(context, BFFXDocService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBffXDocService;
    }

    public static BFFUserService getBffUserService(Context context) {
        if (mBffUserService == null) {
            synchronized (BFFHttpClient.class) {
                if (mBffUserService == null) {
                    mBffUserService = ServiceGenerator.createRxService(context, BFFUserService.class, PropertyUtils.getGatewayUrl());
                }
            }
        }
        return mBffUserService;
    }
}
