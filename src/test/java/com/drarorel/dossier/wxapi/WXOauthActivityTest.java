package com.drarorel.dossier.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.followup.WithdrawActivity;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The wallet's WeChat sign-in page: with no WeChat installed (stand-in) its button says so; the code
 * that WeChat hands back to the open page is bound to the user (stand-in: stubserver.WeixinBindRoutes)
 * and the page goes on to the withdrawal with the bind's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WXOauthActivityTest {

    @After
    public void tearDown() {
        StandInApplication.server.store("weixin-binds").clear();
    }

    @Test
    public void codeFromWeChatIsBoundAndOpensTheWithdrawal() throws Exception {
        Profile profile = new Profile("Li Lei");
        profile.setUserId(1001);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "wallet-token");
        ActivityController<WXOauthActivity> controller = Robolectric.buildActivity(WXOauthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXOauthActivity.class)).setup();
        WXOauthActivity page = controller.get();

        page.findViewById(R.id.wxOauth_confirm).performClick();
        assertEquals("请安装微信", toastText());

        controller.newIntent(new Intent().putExtra("code", "wx-code-1"));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        WeixinBindResult bound = next.getParcelableExtra(WithdrawActivity.WEIXIN_RESULT);
        assertEquals("1", bound.getBoundState());
        assertEquals("绑定成功", toastText());
        assertTrue(page.isFinishing());
        assertTrue(StandInApplication.server.store("weixin-binds").containsKey("wallet-token"));
    }

    /** The text of the app's toast (ToastWrapper shows its own view). */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
