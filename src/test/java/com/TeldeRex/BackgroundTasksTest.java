package com.TeldeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.TeldeRex.Static.ChannelStaticAfterRegisterAsyncTask;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** SSO check and delete, logout (new device session key) and session key rebuild through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest {
    private StandInServer server;
    private Activity activity;
    private UserInfoShareprefrence store;

    @Before
    public void setUp() throws Exception {
        UserServiceTestSupport.resetStores();
        server = UserServiceTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = UserInfoShareprefrence.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
        task.execute(params).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SessionKeyBuildInfoVO buildInfo() {
        SessionKeyBuildInfoVO info = new SessionKeyBuildInfoVO();
        info.setAppName("medchart");
        info.setAppVersionName("1.0");
        info.setAesKey(store.getAESKey());
        return info;
    }

    @Test
    public void logoutStoresTheNewDeviceSessionKeyAndSsoLoginIsCheckedThenDeleted() throws Exception {
        boolean[] loggedOut = {false};
        run(new LogoutLoginAsyncTask(activity, buildInfo(), () -> loggedOut[0] = true));
        assertTrue(loggedOut[0]);
        String session = store.getLocalSessionKey();
        assertTrue(session, session.startsWith("sk"));
        assertFalse(store.getLoginState());

        server.store("tr.sso").put(session, "{\"id\":7,\"username\":\"doc7\",\"email\":\"d7@example.org\"}");
        boolean[] failed = {false};
        run(new CheckSSOLoginDataAsyncTask(activity, () -> failed[0] = true));
        UserInfoVO sso = SSOAccountShare.getInstance(activity).getSSOUserInfo();
        assertFalse(failed[0]);
        assertEquals("doc7", sso.getUsername());

        run(new DelSSOInfoAsyncTask(activity, sso));
        assertNull(SSOAccountShare.getInstance(activity).getSSOUserInfo());
        assertTrue(server.store("tr.sso").isEmpty());

        // no SSO login left: the check clears and calls back
        run(new CheckSSOLoginDataAsyncTask(activity, () -> failed[0] = true));
        assertTrue(failed[0]);
    }

    @Test
    public void registrationIsCountedForTheChannelOfTheBuild() throws Exception {
        store.saveUnLoginSessionkey("sk12");
        run(new ChannelStaticAfterRegisterAsyncTask(activity));
        assertEquals("official", server.store("tr.channels").get("sk12"));
    }

    @Test
    public void rebuildReplacesTheSessionKeyOfTheLoggedInUser() throws Exception {
        UserInfoVO user = new UserInfoVO();
        user.setId(9);
        user.setUsername("doc9");
        // the stored user keeps its session key sealed with the app's key
        String sealed = AES_ForAndroid.parseByte2Base64Str(
                AES_ForAndroid.encrypt("old".getBytes("utf-8"), Md5Encrypt.md5(store.getAESKey()).toUpperCase()));
        user.setSessionKey(sealed);
        store.saveUserInfo(user);
        assertEquals("old", store.getLocalSessionKey());

        run(new RebuildSessionKeyAsyncTask(activity, buildInfo()));
        String rebuilt = store.getUserInfo().getSessionKey();
        assertTrue(rebuilt, rebuilt != null && !rebuilt.equals(sealed));
    }
}
