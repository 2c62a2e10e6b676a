package com.drarorel.dossier;

import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.MedclipsPropertyUtil;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Properties;

import stubserver.StandInServer;

/**
 * The manifest's Application (XSLApplicationLike) with its settings pointed at the backend stand-in
 * before its start reads them: util.AppUrls keeps the hosts that the settings hold when the start
 * first reads it (ACRA, analytics), so the stand-in must be in the settings before onCreate.
 * Used by the start command (AppLauncher) and the start test through @Config(application = ...).
 * Robolectric binds no service by itself: paho's MqttService, which the MQTT client binds, is bound
 * here as a device binds it, when the manifest declares it; unbinding it keeps the client's reference to the
 * service, as on a device (Robolectric would call onServiceDisconnected, and paho's disconnect would then fail).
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
            Properties settings = MedclipsPropertyUtil.getInstance().getProperties();
            settings.putAll(server.settings(settings));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent mqtt = new Intent().setClassName(this, MqttService.class.getName());
        if (getPackageManager().resolveService(mqtt, 0) != null) {
            Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(mqtt.getComponent(),
                    Robolectric.buildService(MqttService.class).create().get().onBind(mqtt));
        }
    }
}
