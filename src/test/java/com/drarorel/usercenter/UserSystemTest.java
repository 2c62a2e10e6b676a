package com.drarorel.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** Session and user state of UserSystem/NewUserSystem through the native login and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSystemTest {
    private static final String MOBILE = "13800000002";
    private StandInServer server;
    private Application app;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = UserCenterStandIn.get();
        app = RuntimeEnvironment.getApplication();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1001");
        account.addProperty("account", MOBILE);
        account.addProperty("password", "secret-1");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        server.<JsonObject>store("accounts").put(MOBILE, account);
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        server.<JsonObject>store("profiles").put("1001", profile);
        IntentFilter filter = new IntentFilter(Constants.LOGIN_REGISTER_ACTION);
        filter.addAction("com.Aprocotforest.ACTION_LOGIN_OUT");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void deviceIsBoundThenTheLoginScreenSignsInAndTheTokenCheckLogsOutAnExpiredToken() throws Exception {
        Map<String, String> tokens = server.store("tokens");
        String deviceToken = UserSystem.getSessionKeyForUnLoginUser(app).toBlocking().single();
        assertEquals("", tokens.get(deviceToken));
        assertEquals(deviceToken, NewUserInfoSharedPreference.getUnLoginToken(app));
        assertFalse(UserSystem.hasUserLogin(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_main_username_edt)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.login_main_pwd_edt)).setText("secret-1");
        login.findViewById(R.id.login_main_login_btn).performClick();
        waitFor(login::isFinishing);

        assertTrue(UserSystem.hasUserLogin(app));
        assertEquals("1001", tokens.get(UserSystem.getUserToken(app)));
        assertEquals(1001, UserSystem.getUserId(app));
        assertEquals("Li Lei", UserSystem.getFullName(app));
        assertEquals(MOBILE, UserSystem.getUserMobile(app));
        assertEquals(MOBILE, NewUserInfoSharedPreference.getLastCachedAccount(app).getAccount());
        assertEquals(Constants.LOGIN_REGISTER_ACTION, broadcasts.get(0));

        UserSystem.isTokenValid(app);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserSystem.hasUserLogin(app));

        tokens.remove(UserSystem.getUserToken(app));
        UserSystem.isTokenValid(app);
        waitFor(() -> !UserSystem.hasUserLogin(app));
        assertEquals("com.Aprocotforest.ACTION_LOGIN_OUT", broadcasts.get(1));
    }

    @Test
    public void logoutEndsTheServerSessionClearsTheUserAndBindsTheDeviceAgain() throws Exception {
        Map<String, String> tokens = server.store("tokens");
        tokens.put("user-token", "1001");
        server.<JsonObject>store("profiles").put("1001", new JsonObject());
        NewUserInfoSharedPreference.saveUserToken(app, "user-token");

        assertTrue(UserSystem.doLogout(app).toBlocking().single());

        assertFalse(tokens.containsKey("user-token"));
        assertFalse(UserSystem.hasUserLogin(app));
        assertEquals("", tokens.get(NewUserInfoSharedPreference.getUnLoginToken(app)));
    }
}
