package com.drarorel.dossier;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.MedclipsPropertyUtil;

import java.util.Properties;

import stubserver.StandInServer;

/**
 * The manifest's Application (XSLApplicationLike) with its settings pointed at the backend stand-in
 * before its start reads them: util.AppUrls keeps the hosts that the settings hold when the start
 * first reads it (ACRA, analytics), so the stand-in must be in the settings before onCreate.
 * Used by the start command (AppLauncher) and the start test through @Config(application = ...).
 */
public class StandInApplication extends XSLApplicationLike {
    /** The stand-in of this sandbox (one per class loader, as AppUrls is). */
    public static StandInServer server;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            if (server == null) {
                server = StandInServer.start();
            } else {
                server.clearStores();   // each test starts on an empty stand-in, whatever ran before it
            }
            // MedclipsPropertyUtil reads the settings through XSLApplicationLike.getInstance()
            java.lang.reflect.Field app = XSLApplicationLike.class.getDeclaredField("application");
            app.setAccessible(true);
            app.set(null, this);
            // the DAO singletons still hold an earlier test's databases
            com.drarorel.dossier.dao.UserDataBaseUpdateTool.changeUserDatabase();
            // the user centre's header interceptor and the services built on it keep the first app that asked
            // (an earlier test's, in this sandbox): each test's app gets its own; so does the MQTT
            // handler that an earlier test's start made (it would connect this test's main screen)
            for (String[] held : new String[][] {
                    {"com.drarorel.usercenter.network.AppendUserCenterHeadersInterceptor", "instance"},
                    {"com.obleren.mqtt.manager.XSLMQTTUtils", "mHandler"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "userAccountServiceInstance"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "creditsServices"},
                    {"com.drarorel.usercenter.network.UserCenterHttpClient", "userDataService"},
                    {"com.welveza.push.network.XSLPushHttpClient", "pushService"}}) {
                java.lang.reflect.Field f = Class.forName(held[0]).getDeclaredField(held[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            // ButterKnife lets a bound view's next tap through only once the main looper has run after the
            // last one; an earlier test that ended before that would leave every bound tap ignored
            java.lang.reflect.Field taps = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            taps.setAccessible(true);
            taps.set(null, true);
            // a new bus: an earlier test that ended before the looper ran its main-thread post left the
            // old bus's poster waiting for it, and every later main-thread event with it
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // FileProvider keeps the roots of the first test's data folders
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            Properties settings = MedclipsPropertyUtil.getInstance().getProperties();
            settings.putAll(server.settings(settings));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
