package com.welveza.seawater.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.drarorel.dossier.R;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.hivemq.embedded.EmbeddedHiveMQ;
import com.obleren.base.utils.PropertyUtils;
import com.welveza.seawater.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** The seawater relay: SeaWaterService holds the MQTT 5 session (a served broker on loopback), SeaWaterClient talks to it over its local socket. */
@RunWith(RobolectricTestRunner.class)
public class SeaWaterRelayTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private EmbeddedHiveMQ broker;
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
        File conf = dir.newFolder("conf");
        Files.write(new File(conf, "config.xml").toPath(), ("<hivemq><listeners>"
                + "<tcp-listener><port>" + tcpPort + "</port><bind-address>127.0.0.1</bind-address></tcp-listener>"
                + "<websocket-listener><port>" + wsPort + "</port><bind-address>127.0.0.1</bind-address><path>/mqtt</path>"
                + "<subprotocols><subprotocol>mqtt</subprotocol></subprotocols></websocket-listener>"
                + "</listeners><persistence><mode>in-memory</mode></persistence></hivemq>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("hivemq.home", dir.getRoot().getPath()); // no jar path inside Robolectric's class loader
        broker = EmbeddedHiveMQ.builder().withConfigurationFolder(conf.toPath())
                .withDataFolder(dir.newFolder("data").toPath()).withExtensionsFolder(dir.newFolder("ext").toPath()).build();
        broker.start().join();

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
    public void tearDown() throws Exception {
        broker.close();
    }

    @Test
    public void aMessageOnTheSubscribedTopicIsRelayedToTheClient() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        Robolectric.buildService(SeaWaterService.class).create();
        SeaWaterClient.init(app);
        for (int i = 0; i < 500 && SeaWaterClient.socket == null; i++) {
            Thread.sleep(10); // the client joins the service's local socket in the background
        }
        SeaWaterClient.subscribeTopic("/live/7/chat", (topic, body) -> got.add(topic + " " + body));

        Mqtt5BlockingClient sender = Mqtt5Client.builder().identifier("sender").serverHost("127.0.0.1").serverPort(tcpPort).buildBlocking();
        sender.connect();
        // retained, so it reaches the relay whether its subscription lands before or after the publish
        sender.publishWith().topic("/live/7/chat").qos(MqttQos.AT_LEAST_ONCE).retain(true)
                .payload("{\"text\":\"hi\"}".getBytes(StandardCharsets.UTF_8)).send();
        for (int i = 0; i < 1500 && got.isEmpty(); i++) {
            Thread.sleep(10);
        }
        sender.disconnect();
        assertEquals("/live/7/chat {\"text\":\"hi\"}", got.get(0));

        // another caller of the port, without the client's token, is closed unheard
        try (Socket other = new Socket("localhost", Constants.getSocketPort(app))) {
            other.setSoTimeout(5000);
            new PrintWriter(other.getOutputStream(), true).println("{\"event\":\"#subscribe\",\"data\":{\"topic\":\"/live/7/chat\"}}");
            assertNull(new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
        }
    }
}
