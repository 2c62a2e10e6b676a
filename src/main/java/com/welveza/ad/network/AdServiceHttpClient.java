/*
 * Lazily builds one shared AdSystemService with double-checked locking; volatile ensures other
 * threads see only a fully assigned instance.
 */
package com.welveza.ad.network;

import android.content.Context;

import com.welveza.ad.network.service.AdSystemService;
import com.welveza.ad.utils.ApiUrls;

public class AdServiceHttpClient {
    private static volatile AdSystemService adSystemService;

    public static AdSystemService getAdService(Context context) {
        if (adSystemService == null) {
            synchronized (AdServiceHttpClient.class) {
                if (adSystemService == null) {
                    // The first caller's context is kept by the service's header interceptor;
                    // contexts passed later are ignored.
                    adSystemService = ServiceGenerator.createRxService(context, AdSystemService.class, ApiUrls.AD_SERVICE_BASE_URL);
                }
            }
        }
        return adSystemService;
    }

}
