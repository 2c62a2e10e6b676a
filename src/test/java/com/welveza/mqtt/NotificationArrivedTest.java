package com.welveza.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.UpdateUserDataActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivityTest;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.mqtt.manager.XSLMQTTUtils;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.eventBus.NotificationEventBus;
import com.pribelio.notification.eventBus.NotificationFolderEvent;
import com.pribelio.notification.service.NotificationHttpClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import rx.Subscription;
import stubserver.StandInServer;

/**
 * The user's MQTT topic (a served broker on loopback): an account notice shows the logout dialog,
 * a tag notice reloads the message folders, and the foreground service relays new messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,   // the start's sandbox (MainLoadingActivityTest's)
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class NotificationArrivedTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Server broker = new Server();
    private StandInServer server;
    private int tcpPort;
    private String topic;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInApplication.server;
        tcpPort = freePort();
        int wsPort = freePort();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(tcpPort));
        config.setProperty("websocket_port", String.valueOf(wsPort));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        broker.startServer(config);

        MedclipsPropertyUtil.getInstance().getProperties().setProperty("url.xmb_long_base", "ws://127.0.0.1:" + wsPort + "/mqtt");
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userToken", "token-42").putString("profile", "{\"userId\":42}").commit();
        // the handler is process-wide; each test's app gets its own
        ReflectionHelpers.setStaticField(XSLMQTTUtils.class, "mHandler", null);
        ReflectionHelpers.setStaticField(NotificationHttpClient.class, "notificationService", null);
        topic = "/message/" + PackageUtil.getAppName(app) + "/default/42/android";
    }

    @After
    public void tearDown() throws Exception {
        XSLMQTTUtils.disconnect();
        ReflectionHelpers.setStaticField(XSLMQTTUtils.class, "mHandler", null);
        broker.stopServer();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Retained, so it reaches the app whether its subscription lands before or after. */
    private void publish(String payload) throws Exception {
        MqttClient sender = new MqttClient("tcp://127.0.0.1:" + tcpPort, "sender", new MemoryPersistence());
        sender.connect();
        sender.publish(topic, payload.getBytes("UTF-8"), 1, true);
        sender.disconnect();
    }

    private String notice(String event, String deviceId, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceid", deviceId);
        data.addProperty("appName", PackageUtil.getAppName(app));
        data.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        json.add("data", data);
        return json.toString();
    }

    private static String desc(Dialog dialog) {
        TextView desc = dialog.findViewById(com.obleren.xDesign.R.id.alert_desc);
        return desc == null ? null : desc.getText().toString();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void signOutNoticeOnTheMainScreenShowsTheDialogWhoseOkLogsOut() throws Exception {
        // a later start, signed in: the launcher sets MQTT up, the main screen connects and subscribes
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.saveLastVersion(app, XSLApplicationLike.appVersionInfo().versionCode);
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        RecordJobs.signIn(profile);
        topic = "/message/" + PackageUtil.getAppName(app) + "/default/1001/android";
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        Robolectric.buildActivity(UpdateUserDataActivity.class, MainLoadingActivityTest.next(loading)).setup();
        Activity main = Robolectric.buildActivity(MainTabActivity.class, MainLoadingActivityTest.next(loading)).setup().get();
        // sign-out is shown even when this device caused it
        publish(notice(NotificationArrived.EVENT_USER_ACCOUNT_SIGNOUT, UserCenterUtil.getSecurityId(app), "Signed out by the admin"));
        await(() -> shownDialog() != null);

        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals("Signed out by the admin",
                ((TextView) dialog.findViewById(com.obleren.xDesign.R.id.alert_desc)).getText().toString());
        dialog.findViewById(com.obleren.xDesign.R.id.alert_right_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSystem.hasUserLogin(app));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AccessControlActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterASignOutInTheSettingsTheNextDoctorsSignOutNoticeReachesTheSameMainScreenAndTheFormerDoctorsDoesNot() throws Exception {
        // doctor A on the main screen after a start, then signed out in the settings
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.saveLastVersion(app, XSLApplicationLike.appVersionInfo().versionCode);
        RecordJobs.signIn();
        topic = "/message/" + PackageUtil.getAppName(app) + "/default/1001/android";
        String topicOfA = topic;
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        Robolectric.buildActivity(UpdateUserDataActivity.class, MainLoadingActivityTest.next(loading)).setup();
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, MainLoadingActivityTest.next(loading)).setup();
        await(() -> XSLMQTTUtils.isConnected() && XSLMQTTUtils.isSubscribeTopic(topicOfA));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_main_btn_logout).performClick();
        shownDialog().findViewById(com.obleren.xDesign.R.id.alert_right_button).performClick();
        await(() -> !UserSystem.hasUserLogin(app));

        // doctor B signs in from the entry screen that the sign-out opened; its start of the main screen
        // reaches A's, still open (singleTask)
        ActivityController<AccessControlActivity> entry = RecordJobs.next(settings, AccessControlActivity.class);
        RecordJobs.signIn("1002", "13800000003", null);
        entry.pause().stop().restart().start();
        main.newIntent(Shadows.shadowOf(entry.get()).getNextStartedActivity());
        String topicOfB = "/message/" + PackageUtil.getAppName(app) + "/default/1002/android";
        await(() -> XSLMQTTUtils.isConnected() && XSLMQTTUtils.isSubscribeTopic(topicOfB));
        assertFalse(XSLMQTTUtils.isSubscribeTopic(topicOfA));
        publish(notice(NotificationArrived.EVENT_USER_ACCOUNT_SIGNOUT, "other-device", "A signed out"));
        topic = topicOfB;
        publish(notice(NotificationArrived.EVENT_USER_ACCOUNT_SIGNOUT, "other-device", "B signed out"));
        await(() -> shownDialog() != null && "B signed out".equals(desc(shownDialog())));

        assertEquals("B signed out", desc(shownDialog()));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotEquals("A signed out", desc(shown));
        }
    }

    @Test
    public void accountNoticeFromThisDeviceAndAppIsNotShownFromAnotherIs() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        NotificationArrived arrived = new NotificationArrived(app);
        arrived.messageArrived(topic, notice(NotificationArrived.EVENT_USER_PASSWORD_UPDATE, UserCenterUtil.getSecurityId(app), "here"));
        ShadowLooper.idleMainLooper();
        assertNull(shownDialog());

        arrived.messageArrived(topic, notice(NotificationArrived.EVENT_USER_PASSWORD_UPDATE, "other-device", "Password changed"));
        ShadowLooper.idleMainLooper();
        assertEquals("Password changed",
                ((TextView) shownDialog().findViewById(com.obleren.xDesign.R.id.alert_desc)).getText().toString());
    }

    @Test
    public void tagNoticeReloadsTheMessageFoldersAndShowsTheUnreadCountOnTheMeTab() throws Exception {
        RecordJobs.signIn();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_usercenter).performClick();
        RecordJobs.idle();
        JsonObject tag = new JsonObject();
        tag.addProperty("id", 1);
        tag.addProperty("name", "system");
        server.<JsonObject>store("message-tags").put("1", tag);
        for (int id = 11; id <= 12; id++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("messageTagId", 1);
            m.addProperty("readFlag", id == 11 ? 1 : 0);
            m.addProperty("priority", 0);
            m.addProperty("styleId", 0);
            m.addProperty("createdTimestamp", 1000L * id);
            JsonObject content = new JsonObject();
            content.addProperty("title", "message " + id);
            m.add("content", content);
            server.<JsonObject>store("messages").put(String.valueOf(id), m);
        }
        List<NotificationFolderEvent> got = new ArrayList<>();
        Subscription s = NotificationEventBus.eventsOfType(NotificationFolderEvent.class).subscribe(got::add);

        new NotificationArrived(app).messageArrived(topic, "{\"event\":\"message/tag\",\"data\":{}}");
        await(() -> !got.isEmpty());
        s.unsubscribe();
        assertEquals(1, got.get(0).getNotificationFolderBeans().get(0).getUnreadTotal());
        TextView count = main.findViewById(R.id.tv_message_tips);
        await(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void foregroundServiceRelaysNewMessagesAndStopsWithoutAUser() throws Exception {
        List<NotificationBean> got = new ArrayList<>();
        Subscription s = NotificationEventBus.eventsOfType(NotificationBean.class).subscribe(got::add);
        SeawaterConnectionService.init();
        SeawaterConnectionService service = Robolectric.buildService(SeawaterConnectionService.class).create().get();
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        publish("{\"event\":\"message/new\",\"data\":{\"id\":7,\"messageTagId\":1}}");
        await(() -> !got.isEmpty());
        s.unsubscribe();
        assertEquals(7, got.get(0).getId());
        assertTrue(XSLMQTTUtils.isConnected());
        service.onDestroy();
        await(() -> !XSLMQTTUtils.isConnected());
        assertFalse(XSLMQTTUtils.isConnected());

        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
        SeawaterConnectionService loggedOut = Robolectric.buildService(SeawaterConnectionService.class).create().get();
        assertTrue(Shadows.shadowOf(loggedOut).isStoppedBySelf());
    }
}
