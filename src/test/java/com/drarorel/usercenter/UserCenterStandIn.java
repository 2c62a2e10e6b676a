package com.drarorel.usercenter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.network.AppendUserCenterHeadersInterceptor;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.commonservice.network.CommonHttpClient;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import stubserver.StandInServer;

/**
 * One backend stand-in for the user-centre tests: the user centre's clients keep the base URL of
 * their first use (ApiData, UserCenterHttpClient), so every test of this package talks to the same
 * server, whose stores start empty for each test (an account that one test signs up takes the id
 * that another test gives its own), and the clients are built again for each test's application.
 */
public final class UserCenterStandIn {
    private static StandInServer server;

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        server.clearStores();
        Properties props = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(com.drarorel.dossier.R.raw.app)) {
            props.load(in);
        }
        PropertyUtils.initProperties(server.settings(props));
        forgetClients();
        forgetLocalBroadcastReceivers();
        return server;
    }

    /**
     * The clients (and the user centre's header interceptor) keep the context and address of their
     * first use; each test has its own application and may have its own server, so they are built
     * again.
     */
    public static void forgetClients() throws Exception {
        for (Class<?> c : new Class<?>[]{UserCenterHttpClient.class, AppendUserCenterHeadersInterceptor.class, CommonHttpClient.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * LocalBroadcastManager is one per process and keeps the receivers of earlier tests, such as
     * the kit's user-status module, whose answer to JavaScript needs React Native's native library
     * (not loadable in a JVM): a test starts with a new one.
     */
    public static void forgetLocalBroadcastReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
