package com.drarorel.usercenter.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.Constants;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.activities.ContinuousCapturesActivity;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.module.UserAuthAndroidModule;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user centre's native modules as React Native's host creates and calls them. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreModulesTest {

    private static Map<String, NativeModule> modules(com.facebook.react.LazyReactPackage pkg, ReactApplicationContext react) {
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule m : pkg.createNativeModules(react)) {
            modules.put(m.getName(), m);
        }
        return modules;
    }

    /**
     * Runs the main looper's broadcasts. This package also creates the kit's user-status module,
     * whose receiver passes the news on to JavaScript in a map of React Native's native library,
     * which a JVM can't load: its error is let through, the receivers before it have run.
     */
    private static void deliverBroadcasts() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (UnsatisfiedLinkError | NoClassDefFoundError expected) {
        }
    }

    @After
    public void tearDown() throws Exception {
        UserCenterStandIn.forgetLocalBroadcastReceivers();
    }

    @Test
    public void userInfoModuleStoresWhatTheScreensSendAndAnnouncesLoginAndLogout() throws Exception {
        UserCenterStandIn.get().<String>store("tokens").put("token-7", "7");
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        react.onHostResume(screen);
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Constants.LOGIN_REGISTER_ACTION);
        filter.addAction(Constants.LOGOUT_ACTION);
        LocalBroadcastManager.getInstance(react).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        Map<String, NativeModule> modules = modules(new XSLUserInfoPackage(), react);
        XSLUserInfoModule info = (XSLUserInfoModule) modules.get("XSLUserInfoPlugin");

        info.setUserToken("token-7");
        info.updateUserInfo("{\"profile\":{\"userId\":7,\"fullName\":\"Han Mei\"}}");
        info.updateUserInfoFromDictionary("{\"name\":\"Han Meimei\",\"roleId\":200}");
        info.setLoginAndPush(false);
        deliverBroadcasts();
        assertTrue(UserSystem.hasUserLogin(react));
        assertEquals("token-7", UserSystem.getUserToken(react));
        assertEquals(7, UserSystem.getUserId(react));
        Profile profile = NewUserInfoSharedPreference.getUserProfile(react);
        assertEquals("Han Meimei", profile.getFullName());
        assertEquals(200, profile.getRoleId());

        info.setLogoutNoRequest();
        deliverBroadcasts();
        assertEquals(false, UserSystem.hasUserLogin(react));
        assertEquals(2, broadcasts.size());
        assertEquals(Constants.LOGIN_REGISTER_ACTION, broadcasts.get(0));
        assertEquals(Constants.LOGOUT_ACTION, broadcasts.get(1));

        ((XSLUserNavigationModule) modules.get("XSLUserNavigationPlugin")).close();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneNumberFromTheScreensIsAddedBesideAnEmailOnlyAccount() {
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Account email = new Account();
        email.setType(Account.Type.EMAIL);
        email.setAccount("li@example.com");
        email.setStatus(Status.VALID);
        NewUserInfoSharedPreference.saveAccounts(react, new ArrayList<>(Collections.singletonList(email)));
        XSLUserInfoModule info = (XSLUserInfoModule) modules(new XSLUserInfoPackage(), react).get("XSLUserInfoPlugin");

        info.updateUserInfoFromDictionary("{\"phoneNumber\":\"13800000020\"}");

        assertEquals("13800000020", NewUserInfoSharedPreference.getAccountByType(react, Account.Type.MOBILE));
        assertEquals("li@example.com", NewUserInfoSharedPreference.getAccountByType(react, Account.Type.EMAIL));
    }

    @Test
    public void authPackageGivesHeadersModuleAndTheCaptureFlowOfTheUserAuthModule() {
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        react.onHostResume(screen);
        Map<String, NativeModule> modules = modules(new UserAuthPackage(), react);
        assertTrue(modules.containsKey("XSLUserHeader"));
        UserAuthAndroidModule auth = (UserAuthAndroidModule) modules.get("UserAuthAndroid");

        auth.goCamera(args -> { });
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, capture.requestCode);
        assertEquals(ContinuousCapturesActivity.class.getName(), capture.intent.getComponent().getClassName());

        auth.exit();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
