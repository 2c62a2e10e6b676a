package com.obleren.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.utils.ClickUtil;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.obleren.kit.modules.XSLRNUserStatusModule;
import com.obleren.kit.modules.XslRnAlertModule;
import com.obleren.kit.modules.XslRnImageModule;
import com.obleren.kit.modules.XslRNWebViewModule;
import com.obleren.kit.modules.XslRnVideoModule;
import com.jalravex.ads.omoshiroilib.ui.TakeVideoActivity;
import com.welveza.xslwebview.CommonWebViewActivity;

import stubserver.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The twelve native modules as React Native's host creates and calls them. */
@RunWith(RobolectricTestRunner.class)
public class XslReactPackageTest {

    @After
    public void tearDown() throws Exception {
        UserCenterStandIn.forgetLocalBroadcastReceivers();
        UserCenterStandIn.forgetClients();
    }

    @Test
    public void hostCreatesTheTwelveModulesAndCallsLoginStatusAndWebView() {
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule m : new XslReactPackage().createNativeModules(react)) {
            modules.put(m.getName(), m);
        }
        assertEquals(new TreeSet<>(Arrays.asList("XSLRNImagePlugin", "XSLRNUserStatusPlugin", "XSLRNHttpHeaderPlugin",
                "XSLRNTabBarPlugin", "XSLRNAnalyticsPlugin", "XSLRNSendEventPlugin", "XSLRNVideoPlugin",
                "XSLVideoPlayPlugin", "XSLRNToastPlugin", "XSLRNWebViewPlugin", "XSLRNAlertPlugin",
                "XSLRNNavigationPlugin")), new TreeSet<>(modules.keySet()));

        List<Object> answers = new ArrayList<>();
        Promise promise = new RecordingPromise(answers);
        XSLRNUserStatusModule status = (XSLRNUserStatusModule) modules.get("XSLRNUserStatusPlugin");
        status.isLogin(promise);
        Profile profile = new Profile();
        profile.setUserId(42);
        NewUserInfoSharedPreference.saveProfile(react, profile);
        status.isLogin(promise);
        assertEquals(Arrays.<Object>asList(false, true), answers);

        ((XslRNWebViewModule) modules.get("XSLRNWebViewPlugin")).open(JavaOnlyMap.of("url", "https://pages.example/a"), promise);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pages.example/a", web.getStringExtra("url"));
    }

    @Test
    public void imageModuleUploadsAPictureThroughTheMediaCentreAndAnswersItsAddress() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        try {
            ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
            react.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
            XslRnImageModule images = new XslRnImageModule(react);
            File picture = new File(react.getCacheDir(), "scan.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2});
            }
            List<Object> answers = new ArrayList<>();
            images.uploadImage("{\"imagePath\":\"" + picture.getPath() + "\",\"scene\":\"avatar\"}", new RecordingPromise(answers));
            for (int i = 0; i < 500 && answers.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, answers.size());
            assertTrue(String.valueOf(answers.get(0)), String.valueOf(answers.get(0)).contains("scan.jpg"));
        } finally {
            System.clearProperty("cos.endpoint");
        }
    }

    @Test
    public void cancelledVideoRecordingAnswersTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the shared double-tap guard may still hold an earlier test's tap
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, System.currentTimeMillis() - 10_000);
        ReactApplicationContext react = new ReactApplicationContext(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        react.onHostResume(host);
        List<Object> answers = new ArrayList<>();
        new XslRnVideoModule(react).takeVideo(15, new RecordingPromise(answers));

        ShadowActivity.IntentForResult record = shadowOf(host).getNextStartedActivityForResult();
        TakeVideoActivity recorder = Robolectric.buildActivity(TakeVideoActivity.class, record.intent).setup().get();
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // the React Native host hands its activity results on to the modules
        react.onActivityResult(host, record.requestCode, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        assertEquals(Arrays.<Object>asList(":Take video canceled"), answers);
    }

    @Test
    public void inputAlertPrefillsTheGivenDefaultTextAndHintsThePlaceholder() throws Exception {
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // the UI queue that a running React instance would hand the context: the main thread
        Field uiQueue = ReactContext.class.getDeclaredField("mUiMessageQueueThread");
        uiQueue.setAccessible(true);
        uiQueue.set(react, MessageQueueThreadImpl.create(MessageQueueThreadSpec.mainThreadSpec(), e -> { throw new RuntimeException(e); }));
        react.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        JavaOnlyMap field = JavaOnlyMap.of("placeholder", "Patient name", "defaultText", "Li Lei", "isRequired", true);
        new XslRnAlertModule(react).alert(JavaOnlyMap.of("title", "Rename", "message", "", "type", "XSLAlertTypeInputText",
                "buttons", JavaOnlyArray.of(JavaOnlyMap.of("title", "Cancel"), JavaOnlyMap.of("title", "OK")),
                "textFields", JavaOnlyArray.of(field)), null);
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = ShadowDialog.getLatestDialog().findViewById(com.obleren.xDesign.R.id.et_alert_input);
        assertEquals("Li Lei", input.getText().toString());
        assertEquals("Patient name", String.valueOf(input.getHint()));
    }

    /** Collects what a module resolves. */
    static class RecordingPromise implements Promise {
        private final List<Object> answers;

        RecordingPromise(List<Object> answers) {
            this.answers = answers;
        }

        public void resolve(Object value) { answers.add(value); }
        public void reject(String code, String message) { answers.add(code + ":" + message); }
        public void reject(String code, Throwable e) { answers.add(code + ":" + e); }
        public void reject(String code, String message, Throwable e) { answers.add(code + ":" + message); }
        public void reject(String message) { answers.add(message); }
        public void reject(Throwable reason) { answers.add(reason); }
        public void reject(Throwable t, WritableMap userInfo) { answers.add(t); }
        public void reject(String code, WritableMap userInfo) { answers.add(code); }
        public void reject(String code, Throwable t, WritableMap userInfo) { answers.add(code); }
        public void reject(String code, String message, WritableMap userInfo) { answers.add(code); }
        public void reject(String code, String message, Throwable t, WritableMap userInfo) { answers.add(code); }
    }
}
