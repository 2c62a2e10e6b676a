/*
 * Lazily creates and caches the service interfaces for credits, user data and user accounts. Each
 * is built by XSLServiceBuilder with its own base URL, the shared header interceptor and logging.
 * All three getters use double-checked locking on the same class lock, so building one briefly
 * blocks first callers of the others. The extend service is built differently: a new one on each
 * call, with no interceptor or logging.
 */
package com.drarorel.usercenter.network;

import android.content.Context;

import com.drarorel.usercenter.network.services.CreditsServices;
import com.drarorel.usercenter.network.services.UserAccountService;
import com.drarorel.usercenter.network.services.UserDataService;
import com.drarorel.usercenter.network.services.UserExtendService;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.network.XSLServiceBuilder;

public class UserCenterHttpClient {

    /**
     * volatile lets the double-checked lock hand other threads a fully built service; a null field
     * means the service is not built yet.
     */
    private static volatile UserDataService userDataService;

    private static volatile CreditsServices creditsServices;

    private static volatile UserAccountService userAccountServiceInstance;


    /**
     * The Context reaches only the header interceptor, and that singleton keeps the Context from
     * whichever of these getters runs first. Later calls return the cached service whatever
     * Context they pass.
     */
    public static CreditsServices getCreditsServicesInstance(Context context) {
        if (creditsServices == null) {
            synchronized (UserCenterHttpClient.class) {
                if (creditsServices == null) {
                    XSLServiceBuilder<CreditsServices> builder = new XSLServiceBuilder<CreditsServices>();
                    // The credits base URL comes straight from PropertyUtils rather than from
                    // ApiData.
                    creditsServices = builder.setBaseUrl(PropertyUtils.getCreditsUrl()).setServiceClass(CreditsServices.class)
                            .addInterceptor(AppendUserCenterHeadersInterceptor.getInstance(context)).enableLog().build();
                }
            }
        }
        return creditsServices;
    }


    public static UserDataService getDataServiceInstance(Context context) {
        if (userDataService == null) {
            synchronized (UserCenterHttpClient.class) {
                if (userDataService == null) {
                    XSLServiceBuilder<UserDataService> builder = new XSLServiceBuilder<UserDataService>();
                    userDataService = builder.setBaseUrl(ApiData.DATA_SERVICE_BASE_URL).setServiceClass(UserDataService.class)
                            .addInterceptor(AppendUserCenterHeadersInterceptor.getInstance(context)).enableLog().build();
                }
            }
        }
        return userDataService;
    }


    /**
     * Same pattern as the other getters, pointed at ApiData.UAS_BASE_URL.
     */
    public static UserAccountService getUserAccountServiceInstance(Context context) {
        if (userAccountServiceInstance == null) {
            synchronized (UserCenterHttpClient.class) {
                if (userAccountServiceInstance == null) {
                    XSLServiceBuilder<UserAccountService> builder = new XSLServiceBuilder<UserAccountService>();
                    userAccountServiceInstance = builder.setBaseUrl(ApiData.UAS_BASE_URL).setServiceClass(UserAccountService.class)
                            .addInterceptor(AppendUserCenterHeadersInterceptor.getInstance(context)).enableLog().build();
                }
            }
        }
        return userAccountServiceInstance;
    }

    /**
     * Needs no Context because no header interceptor is added. Each call returns a new, separately
     * built service, so callers that want one instance must keep it themselves.
     */
    public static UserExtendService getUserExtendService() {
        XSLServiceBuilder<UserExtendService> builder = new XSLServiceBuilder<UserExtendService>();
        UserExtendService userExtendService=  builder.setBaseUrl(ApiData.USER_EXTEND_BASE_URL).setServiceClass(UserExtendService.class).build();
        return userExtendService;
    }
}
