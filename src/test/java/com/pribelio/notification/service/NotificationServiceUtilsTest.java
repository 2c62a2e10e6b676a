package com.pribelio.notification.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import rx.Observable;
import stubserver.StandInServer;

/** Unread badge and marking messages read, through the message centre's client. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        ReflectionHelpers.setStaticField(NotificationHttpClient.class, "notificationService", null);
        tag(1, "system");
        tag(2, "follow-up");
        message(11, 1, 0);
        message(12, 1, 0);
        message(13, 1, 1);
        message(21, 2, 0);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void tag(long id, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", name);
        server.<JsonObject>store("message-tags").put(String.valueOf(id), t);
    }

    private void message(long id, long tag, int readFlag) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("messageTagId", tag);
        m.addProperty("readFlag", readFlag);
        m.addProperty("priority", 1);
        m.addProperty("createdTimestamp", 1000L * id);
        JsonObject content = new JsonObject();
        content.addProperty("title", "message " + id);
        m.add("content", content);
        server.<JsonObject>store("messages").put(String.valueOf(id), m);
    }

    /** Waits for the first item or error, delivered on the main looper. */
    private static Object await(Observable<?> observable) throws InterruptedException {
        Object[] out = new Object[1];
        observable.subscribe(item -> out[0] = item == null ? "done" : item, error -> out[0] = error);
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return out[0];
    }

    @Test
    public void badgeCountsUnreadAndFallsAsMessagesAreRead() throws Exception {
        assertEquals(3, await(NotificationServiceUtils.getNotificationCount(app)));

        await(NotificationServiceUtils.readNotification(app, 1, 11));
        assertEquals(2, await(NotificationServiceUtils.getNotificationCount(app)));

        await(NotificationServiceUtils.readNotifications(app, 2, 21, 21));
        assertEquals(1, await(NotificationServiceUtils.getNotificationCount(app)));

        // a message that isn't in the folder named is refused
        Object refused = await(NotificationServiceUtils.readNotification(app, 2, 12));
        assertEquals(HttpResponseListOperator.XslRequestFailedException.class, refused.getClass());
    }

    @Test
    public void aButtonActionOfAMessageIsPosted() throws Exception {
        String action = server.baseUrl("url.xmb_base") + "message/v2/component/12/5";
        assertEquals(true, NotificationHttpClient.doPost(action, app));
        assertEquals(5, server.<JsonObject>store("messages").get("12").get("readFlag").getAsInt());
        assertEquals(false, NotificationHttpClient.doPost(server.baseUrl("url.xmb_base") + "message/v2/component/99/5", app));
    }
}
