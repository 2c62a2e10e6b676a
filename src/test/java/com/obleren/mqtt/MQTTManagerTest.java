package com.obleren.mqtt;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.mqtt.manager.XSLMQTTUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;

/** The push channel: connect to the broker (a served MQTT broker on loopback), subscribe, get a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)   // it binds the paho MqttService that the client binds
public class MQTTManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Server broker = new Server();
    private int tcpPort;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        tcpPort = freePort();
        int wsPort = freePort();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(tcpPort));
        config.setProperty("websocket_port", String.valueOf(wsPort));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false"); // the broker would report to its maker
        broker.startServer(config);

        Properties props = new Properties();
        try (InputStream in = app.getResources().openRawResource(R.raw.app)) {
            props.load(in);
        }
        props.setProperty("url.xmb_long_base", "ws://127.0.0.1:" + wsPort + "/mqtt");
        PropertyUtils.initProperties(props);
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userToken", "token-42").putString("profile", "{\"userId\":42}").commit();
    }

    @After
    public void tearDown() {
        XSLMQTTUtils.disconnect();
        broker.stopServer();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aMessageOnTheSubscribedTopicReachesTheListener() throws Exception {
        List<String> got = new ArrayList<>();
        MQTTManager.init(app);
        MQTTManager.connect(app);
        await(XSLMQTTUtils::isConnected);
        MQTTManager.subscribe("/message/medchart/default/42/android", (topic, msg) -> got.add(topic + " " + msg));
        MqttClient sender = new MqttClient("tcp://127.0.0.1:" + tcpPort, "sender", new MemoryPersistence());
        sender.connect();
        // retained, so it reaches the app whether its subscription lands before or after the publish
        sender.publish("/message/medchart/default/42/android", "{\"badge\":3}".getBytes(), 1, true);
        await(() -> !got.isEmpty());
        sender.disconnect();
        assertEquals("/message/medchart/default/42/android {\"badge\":3}", got.get(0));
    }
}
