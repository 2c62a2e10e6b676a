package com.welveza.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.discover.PeerMessageActivity;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welveza.push.receivers.MiPushMessageReceiver;
import com.welveza.push.receivers.XGPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The push receivers, with the test doing the vendor SDK's part (it calls the receiver's callbacks
 * with the vendor's message objects): a reported device token is bound to the user at the push
 * service (stand-in: stubserver.PushRoutes), an arrived notification is stored, and its tap opens
 * the screen that it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class PushReceiversTest {
    private Application app;

    @Before
    public void signInAndStartPush() throws Exception {
        UserDataBaseUpdateTool.changeUserDatabase();
        app = RuntimeEnvironment.getApplication();
        StandInApplication.server.<String>store("tokens").put("push-token", "1001");
        Profile profile = new Profile("Li Lei");
        profile.setUserId(1001);
        NewUserInfoSharedPreference.saveProfile(app, profile);
        NewUserInfoSharedPreference.saveUserToken(app, "push-token");
        // the start's push step: init the manager, register with the vendor, store what arrives
        Method register = ExtraWorkInitHelper.class.getDeclaredMethod("registerPushProvider");
        register.setAccessible(true);
        register.invoke(null);
    }

    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void reportedTokenIsBoundToTheUserAtThePushService() throws Exception {
        Map<String, JsonObject> devices = StandInApplication.server.store("push-devices");
        MiPushCommandMessage result = vendor(new MiPushCommandMessage(),
                "command", "register", "commandArguments", Arrays.asList("mi-token-1"), "resultCode", 0L);
        new MiPushMessageReceiver().onReceiveRegisterResult(app, result);

        for (int i = 0; i < 250 && !devices.containsKey("mi-token-1"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        JsonObject device = devices.get("mi-token-1");
        assertEquals("0", device.get("channelType").getAsString());
        assertEquals("push-token", device.get("userToken").getAsString());
        assertEquals("mi-token-1", app.getSharedPreferences("push_settings", 0).getString("push_token", null));
    }

    @Test
    public void arrivedNotificationIsStoredAndItsTapOpensTheScreenItNames() {
        String content = "{\"msgType\":\"1\",\"msgSubType\":\"friend\",\"UID\":\"peer-7\"}";
        XGPushMessageReceiver receiver = new XGPushMessageReceiver();
        receiver.onNotificationShowedResult(app, vendor(new XGPushShowedResult(),
                "title", "Peers", "content", "Wang Fang wants to add you", "customContent", content));
        // a pass-through message is handed on, not stored
        receiver.onTextMessage(app, vendor(new XGPushTextMessage(), "content", "silent", "customContent",
                "{\"msgType\":\"3\"}"));

        List<MedicalRecordPushMessage> stored = PushMessageHelper.getUnReadPushMessages();
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).getMsgType());
        assertEquals("peer-7", stored.get(0).getUid());
        assertEquals("Wang Fang wants to add you", stored.get(0).getDescription());

        // the vendor opens the bridge with the message's custom content when the user taps it
        Intent tap = new Intent(app, PushMessagesBridgeActivity.class).putExtra("custom_content", content);
        PushMessagesBridgeActivity bridge = Robolectric.buildActivity(PushMessagesBridgeActivity.class, tap).setup().get();
        assertEquals(PeerMessageActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bridge.isFinishing());
        assertTrue(PushMessageHelper.getUnReadPushMessages().isEmpty());
    }

    /** The vendor's message object with its fields set, as the SDK builds it. */
    private static <T> T vendor(T message, Object... fieldsAndValues) {
        try {
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                Field f = message.getClass().getDeclaredField((String) fieldsAndValues[i]);
                f.setAccessible(true);
                f.set(message, fieldsAndValues[i + 1]);
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
