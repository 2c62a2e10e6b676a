package com.TeldeRex;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.net.UserInfoDataFromService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StandInServer;

/** Points the old user service at the backend stand-in (its root URL setting) for a test. */
final class UserServiceTestSupport {

    private UserServiceTestSupport() {
    }

    /** Starts the stand-in and hands the service a context whose root URL setting is the stand-in's. */
    static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        server.store("tr.config").put("aesKey", UserInfoShareprefrence.getInstance(app).getAESKey());
        String root = server.baseUrl("teldeRex").replaceAll("/$", "");
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        Resources pointed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.user_system_root_url ? root : super.getString(id);
            }
        };
        reset(UserInfoDataFromService.class, "uidfs");
        UserInfoDataFromService.getInstance(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return pointed;
            }
        });
        return server;
    }

    /** Drops the singletons that hold an earlier test's context. */
    static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void resetStores() throws Exception {
        reset(UserInfoShareprefrence.class, "uiu");
        reset(SSOAccountShare.class, "ausss");
    }
}
