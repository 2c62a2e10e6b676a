package com.welveza.persistentconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static class Events implements XslWebSocketListener {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public void onOpen() {
            queue.add("open");
        }

        public void onMessage(String payload) {
            queue.add("message " + payload);
        }

        public void onClose(int code, String reason) {
            queue.add("close " + code + " " + reason);
        }

        public void onReceivedPongTimeout() {
            queue.add("pong timeout");
        }

        public void onFailure(Exception exception) {
            queue.add("failure");
        }

        String next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void clientTalksToTheServerAndHearsItClose() throws Exception {
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
        WebSocket[] serverSide = new WebSocket[1];
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide[0] = webSocket;
                webSocket.send("{\"messageType\":1}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                atServer.add(text);
            }
        }));
        server.start();

        Events events = new Events();
        XslWebSocketClient client = new WebSocketManager("ws://127.0.0.1:" + server.getPort() + "/comet").connect(events);
        assertEquals("open", events.next());
        assertEquals("message {\"messageType\":1}", events.next());
        assertTrue(client.isConnect());
        client.sendMessage("{\"sync\":true}");
        assertEquals("{\"sync\":true}", atServer.poll(10, TimeUnit.SECONDS));

        serverSide[0].close(4001, "session expired");
        assertEquals("close 4001 session expired", events.next());
        assertFalse(client.isConnect());

        Events bad = new Events();
        new WebSocketManager("comet.example/no-scheme").connect(bad);
        assertEquals("failure", bad.next());
    }
}
