/*
 * Runs as an Android service that bridges local clients on a loopback TCP socket to an MQTT 5
 * broker reached over WebSocket. On creation it connects to the broker on an EventThread job when
 * the network is up, and it starts TcpServer on a single-thread executor; TcpServer accepts
 * connections and hands each one to responseClient on a pool. Each client must first send
 * SOCKET_TOKEN; after that, each line is a JSON Message whose event starts publish, subscribe,
 * unsubscribe or reconnect on its own thread. startReceive wraps broker messages as "#subscribe"
 * Messages and writes them to out, the writer of the newest authenticated client. connect notifies
 * the class monitor, which waitMqttNotConnected waits on.
 */
package com.welveza.seawater.local;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.hivemq.client.internal.mqtt.datatypes.MqttUtf8StringImpl;
import com.hivemq.client.internal.mqtt.message.auth.MqttSimpleAuth;
import com.hivemq.client.mqtt.MqttClientTransportConfig;
import com.hivemq.client.mqtt.MqttClientTransportConfigBuilder;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.MqttWebSocketConfigBuilder;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.exceptions.MqttSessionExpiredException;
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAck;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishResult;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscribe;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.suback.Mqtt5SubAck;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback.Mqtt5UnsubAck;
import com.welveza.seawater.Constants;
import com.welveza.seawater.Emitter;
import com.welveza.seawater.EventThread;
import com.welveza.seawater.bean.Message;
import com.welveza.seawater.util.OceanThreadFactory;
import com.welveza.seawater.util.SeaWaterUtil;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import java.util.Optional;

public class SeaWaterService extends Service {
    public static String TAG = SeaWaterService.class.getSimpleName();

    private static final int SERVICE_ID = 10021;
    /**
     * Set only in onDestroy; the accept loop, each client read loop and the receive loop check it
     * before each pass.
     */
    private boolean isServiceDestroyed = false;

    /**
     * Null until a client passes the token check; each authenticated client replaces it, so
     * startReceive only writes to the newest client.
     */
    PrintWriter out = null;
    /**
     * Non-null once TcpServer has bound, which makes any later run of TcpServer return at once.
     */
    ServerSocket serverSocket = null;

    /**
     * The last accepted socket, assigned before its token is checked; onDestroy closes it.
     */
    Socket socket;
    BufferedReader in;

    /**
     * Keep-alive interval in seconds, sent in the MQTT CONNECT packet.
     */
    private static final int KEEP_ALIVE_TIME = 600;
    /** Known only in this process: SeaWaterClient opens with it, any other caller of the port is closed unheard. */
    static final String SOCKET_TOKEN = UUID.randomUUID().toString();

    /**
     * Read once in onCreate; connect takes host, port and path from it.
     */
    private String url;
    /**
     * Replaced by every connect call and null before the first one; all MQTT methods use whichever
     * client is current.
     */
    public Mqtt5BlockingClient mqtt5BlockingClient;

    @Override
    public IBinder onBind(Intent intent) {
        // Throwing here means the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        url = PropertyUtils.getXMBLongUrl();
        Log.e("seawater url-", url);
        // With no network at creation, no connection is made here; a later subscribe or reconnect
        // event connects instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            EventThread.exec(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }

        // One thread, because TcpServer's accept loop holds its thread for the life of the
        // service.
        ThreadPoolExecutor services = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new OceanThreadFactory("SeaWaterServiceThread"));

        TcpServer server = new TcpServer();

        services.execute(server);

    }

    @Override
    public void onDestroy() {
        // Closes only the streams of the most recent client.
        try {
            out.close();
            in.close();
            socket.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        isServiceDestroyed = true;
        super.onDestroy();
        // Ending the process also ends the executor and receive threads still running.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    private class TcpServer implements Runnable {

        @Override
        public void run() {

            if (serverSocket != null) {
                return;
            }

            try {
                // Bound to the loopback address only, with a backlog of 50; if binding fails,
                // serverSocket stays null and the accept call below throws into the outer catch.
                serverSocket = new ServerSocket(Constants.getSocketPort(getApplicationContext()), 50,
                        InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Because the queue is unbounded, ThreadPoolExecutor never grows past the 5 core
            // threads, so at most five clients are served at once and any others wait in the queue
            // until one disconnects.
            ThreadPoolExecutor services = new ThreadPoolExecutor(5, 100, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new OceanThreadFactory("SeaWaterServiceResponseThread"));


            try {
                while (!isServiceDestroyed) {
                    // Blocks until a client connects.
                    Socket client = serverSocket.accept();
                    socket = client;
                    Log.e(TAG, "accept");

                    services.execute(()-> {
                        try {
                            responseClient(client);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void responseClient(Socket socket) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // A client that closes before sending a line gets null here, which fails the comparison
        // and is closed too.
        if (!SOCKET_TOKEN.equals(reader.readLine())) {
            socket.close();
            return;
        }
        in = reader;
        // Auto-flush is on, so each println reaches the client at once.
        out = new PrintWriter(
                new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())), true);

        while (!isServiceDestroyed) {
            String str = in.readLine();
            // End of stream: the client has closed the connection
            if (str == null) {
                socket.close();
                break;
            }
            if (StringUtil.isEmpty(str)) {
                continue;
            }
            Log.e(TAG, "server receive:" + str);
            // Events other than the four below are read and ignored.
            Message message = new Gson().fromJson(str, Message.class);
            if ("#publish".equals(message.getEvent())) {

                // Each command runs on its own thread so a blocking MQTT call, such as
                // subscribeTopic waiting for a connection, does not hold up reading the next line.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        publish(message.getData().getTopic(), message.getData().getData().getBody());

                    }
                }).start();

            } else if ("#unsubscribe".equals(message.getEvent())) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unsubscribe(message.getData().getTopic());
                    }
                }).start();

            } else if ("#subscribe".equals(message.getEvent())) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        subscribeTopic(message.getData().getTopic());
                    }
                }).start();

            } else if ("#reconnect".equals(message.getEvent())) {
                Log.e("seawater reconnect", message.toString());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The meta messageId and bizType fill reconnect's userId and userToken; a
                        // null bizType makes reconnect use the stored user credentials.
                        SeaWaterService.this.reconnect(message.getData().getData().getMeta().getMessageId(), message.getData().getData().getMeta().getBizType());
                    }
                }).start();

            }
        }

    }


    public void connect() {
        // Uses the user id and token stored by UserSystem.
        this.connect(UserSystem.getUserId(this), UserSystem.getUserToken(this));
    }

    public void connect(int userId, String userToken) {
        URI uri = URI.create(url);
        String userName = "user@" + userId;
        Log.e(TAG, "userName:" + userName);

        String deviceId = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
        Log.e(TAG, "deviceId:" + deviceId);

        MqttWebSocketConfigBuilder.Nested<? extends MqttClientTransportConfigBuilder> webSocketBuilder =
                MqttClientTransportConfig.builder()
                        .serverHost(uri.getHost())
                        .serverPort(uri.getPort() > 0 ? uri.getPort() : 80)
                        .webSocketConfig()
                        .serverPath(uri.getPath());

        MqttClientTransportConfig transportConfig = webSocketBuilder.applyWebSocketConfig().build();
        this.mqtt5BlockingClient = null;
        String appName = PackageUtil.getAppName(this);
        // The app name "demo" is swapped for a fixed name so the client identifier still follows
        // the appName@deviceId form.
        if (appName.equals("demo")){
            appName = "medclips_plus";
        }
        // The username is "user@" plus the id, and the password is the token's bytes in the
        // platform default charset.
        this.mqtt5BlockingClient =
                Mqtt5Client.builder()
                        .identifier(appName + '@' + deviceId)
                        .transportConfig(transportConfig)
                        .simpleAuth(new MqttSimpleAuth(
                                MqttUtf8StringImpl.of(userName), ByteBuffer.wrap(userToken.getBytes())))
                        .buildBlocking();

        try {
            // Blocks until the broker answers with CONNACK; a failure is only logged.
            Mqtt5ConnAck connAck =
                    this.mqtt5BlockingClient.connectWith().keepAlive(KEEP_ALIVE_TIME).send();
            // Reached only after a successful connect; notify wakes one thread blocked in
            // waitMqttNotConnected, and others notice the connection when their 2-second wait
            // ends.
            synchronized (SeaWaterService.class) {
                SeaWaterService.class.notify();
            }
            Log.e(TAG, "connect:" + connAck.getReasonCode() + "," + connAck.getReasonString().toString());
        }catch (Exception e){
            Log.e(TAG, "connect error:" + e.toString());
        }

        // A new receive thread starts after every connect attempt, whether or not it succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startReceive();
            }
        }).start();
    }

    @SuppressLint("NewApi")
    private void startReceive() {
        try {
            // The ALL filter delivers every incoming publish; try-with-resources closes the stream
            // when the loop ends.
            try (final Mqtt5BlockingClient.Mqtt5Publishes publishes = this.mqtt5BlockingClient.publishes(MqttGlobalPublishFilter.ALL)) {
                Optional<Mqtt5Publish> publishOptional;
                Mqtt5Publish publish;
                String body;
                while (!isServiceDestroyed) {
                        try{
                            // Returns an empty Optional after 10 seconds with nothing received, so
                            // the loop can re-check isServiceDestroyed; an expired session ends
                            // the loop.
                            publishOptional = publishes.receive(10, TimeUnit.SECONDS);
                            Log.e(TAG, "startReceive is alive");
                        }catch (MqttSessionExpiredException e){
                            break;
                        }

                    // Publishes without a payload are dropped.
                    if (publishOptional.isPresent() && publishOptional.get().getPayload().isPresent()) {
                        publish = publishOptional.get();
                        body = SeaWaterUtil.byteBufferToString(publish.getPayload().get());

                        Log.e(TAG, "mqtt receive body: " + body);

                        Message message = new Message(publish.getTopic().toString());
                        // Marked "#subscribe" so the client treats it as a delivery on a
                        // subscribed topic.
                        message.setEvent("#subscribe");

                        Gson gson = new Gson();
                        try {
                            // A payload that is not a JSON object leaves the body unset, and the
                            // message is still forwarded with its topic.
                            message.getData().getData().setBody(new JsonParser().parse(body).getAsJsonObject());
                        } catch (Exception e) {
                            Log.e(TAG,"receive payload is not jsonObject");
                        }

                        String messageJson = gson.toJson(message);
                        // Goes to whichever client authenticated last.
                        out.println(messageJson);

                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void subscribeTopic(String topic) {

        // Offline, the subscription is skipped rather than queued.
        if (!NetworkUtil.isNetworkAvailable(this)) return;
        // Each round waits up to ten 2-second waits for a connection, then calls connect itself
        // and checks again; the loop only ends once connected or offline.
        while (this.mqtt5BlockingClient == null || !this.mqtt5BlockingClient.getState().isConnected()){
            if (!waitMqttNotConnected()){
                connect();
            }
            if (!NetworkUtil.isNetworkAvailable(this)) return;
        }
        final Mqtt5BlockingClient.Mqtt5Publishes publishes = this.mqtt5BlockingClient.publishes(MqttGlobalPublishFilter.ALL);
        publishes.close();


        // QoS 1, and retained flags on delivered messages are kept as the publisher set them.
        Mqtt5Subscribe subAll = Mqtt5Subscribe.builder()
                .topicFilter(topic)
                .qos(MqttQos.AT_LEAST_ONCE)
                .retainAsPublished(true)
                .build();

        try {
            Mqtt5SubAck subAck = this.mqtt5BlockingClient.subscribe(subAll);

            Log.e(TAG, "sub " + topic + subAck.getReasonCodes());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Returns true once the client is connected, false after ten waits of 2 seconds each.
    private boolean waitMqttNotConnected() {
        int sum = 0;
        while (this.mqtt5BlockingClient == null || !this.mqtt5BlockingClient.getState().isConnected()){
            // wait needs the monitor held; connect's notify on the same class object ends a wait
            // early.
            synchronized (SeaWaterService.class){
                try {
                    SeaWaterService.class.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            sum++;
            if (sum >= 10){
                return false;
            }
        }
        return true;

    }

    /**
     * The listener is not used; this only forwards the topic.
     */
    public void unsubscribe(String topic, Emitter.Listener listener) {
        unsubscribe(topic);
    }
    private void unsubscribe(String topic) {
        // Offline, nothing is sent and the broker keeps the subscription.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        try {
            // Blocks until UNSUBACK; errors, including a client that was never built, are logged
            // and swallowed.
            Mqtt5UnsubAck unsubAck = this.mqtt5BlockingClient.unsubscribeWith().topicFilter(topic).send();
            Log.e("seawater ubSub Topic:", unsubAck.getReasonCodes() + "," + unsubAck.getReasonString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void publish(String topic, Object body) {
        try {
            // With QoS 1, send blocks until the broker acknowledges; the body is sent as its
            // toString bytes.
            Mqtt5PublishResult result = this.mqtt5BlockingClient.publishWith()
                    .topic(topic)
                    .qos(MqttQos.AT_LEAST_ONCE)
                    .payload(ByteBuffer.wrap(body.toString().getBytes()))
                    .send();

            Log.e("seawater publish to " + topic + result.getError() + " :", body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reconnect() {
        // A null token makes the reconnect below use the stored credentials.
        reconnect(0, null);
    }

    public void reconnect(int userId, String userToken) {
        // Disconnecting first lets connect build a fresh client without the old one still holding
        // a session.
        disconnect();
        if (userToken == null) {
            connect();
        } else {
            connect(userId, userToken);
        }
    }

    public void disconnect() {
        // With no client or no live connection there is nothing to close, and reconnect goes
        // straight to building a new client.
        if (this.mqtt5BlockingClient == null){
            return;
        }

        if (!this.mqtt5BlockingClient.getState().isConnected()) {
            return;
        }
        try {
            this.mqtt5BlockingClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
