package com.welveza.bff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.welveza.bff.module.user.UserAuthInfo;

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

/** The real-name certification check of the face-verification screen, through the BFF client. */
@RunWith(RobolectricTestRunner.class)
public class BFFUserToolTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        ReflectionHelpers.setStaticField(com.welveza.bff.network.BFFHttpClient.class, "mBffUserService", null);
        // the manifest names no versionName yet; the client sends it as the appVersion header
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static Object await(Observable<?> observable) throws InterruptedException {
        Object[] out = new Object[1];
        observable.subscribe(item -> out[0] = item, error -> out[0] = error);
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return out[0];
    }

    private void signIn(String token, String userId) {
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userToken", token).commit();
        server.<String>store("tokens").put(token, userId);
    }

    @Test
    public void certificationOfTheSignedInUserIsRead() throws Exception {
        server.<Integer>store("certifications").put("42", 2);
        signIn("token-42", "42");
        UserAuthInfo certified = (UserAuthInfo) await(BFFUserTool.getUserAuthInfo(app));
        assertTrue(certified.isCertificationStatus());

        signIn("token-7", "7");
        UserAuthInfo other = (UserAuthInfo) await(BFFUserTool.getUserAuthInfo(app));
        assertFalse(other.isCertificationStatus());
        assertEquals(0, other.getCertificationStatusValue());

        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userToken", "unknown").commit();
        Object refused = await(BFFUserTool.getUserAuthInfo(app));
        assertEquals("not signed in", ((Throwable) refused).getMessage());
    }

    @Test
    public void aSimOperatorNamedInChineseStillReachesTheServer() throws Exception {
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperatorName("中国移动");
        signIn("token-9", "9");
        Object reply = await(BFFUserTool.getUserAuthInfo(app));
        assertTrue(String.valueOf(reply), reply instanceof UserAuthInfo);
    }
}
