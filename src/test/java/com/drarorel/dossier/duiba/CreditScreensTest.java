package com.drarorel.dossier.duiba;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.ShownScreens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The credits malls: as the main screen opens it for the "me" tab (plain, and with an invite code's result), and the follow-up one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class CreditScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private XslCreditActivity openFromTheTab(String target) throws Exception {
        Intent intent = new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TAB, 4)
                .putExtra(MainTabActivity.EXTRA_TAB_DATA, target);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        XslCreditActivity credits = next(main, XslCreditActivity.class).get();
        idle();
        return credits;
    }

    @Test
    public void mallShowsTheDoctorsInviteCodeAndAnInviteCodesResult() throws Exception {
        signIn();
        StandInApplication.server.<String>store("invite-codes").put("K7Q2", UserSystemUtil.getCurrentUserId());

        XslCreditActivity credits = openFromTheTab("{\"TARGET\":\"CREDIT\"}");
        assertTrue(credits.getIntent().getExtras().toString().contains("sessionKey=" + UserSystemUtil.getUserToken()));
        assertEquals(credits.getString(R.string.user_invitation_code, "K7Q2"),
                ((TextView) credits.findViewById(R.id.web_view_header_text_view)).getText().toString());
        assertEquals(null, credits.popupWindow);

        credits = openFromTheTab("{\"TARGET\":\"INVITE_CODE_RESULT\",\"INVITE_CODE\":\"A1B2\",\"VERIFY_INVITE_CODE\":2}");
        PopupWindow result = credits.popupWindow;
        assertTrue(result.isShowing());
        assertEquals(credits.getString(R.string.verifyInviteCodeRepeat),
                ((TextView) result.getContentView().findViewById(R.id.verify_invitecode_pop_tips)).getText().toString());
        assertEquals(credits.getString(R.string.user_invitation_code, "A1B2"),
                ((TextView) result.getContentView().findViewById(R.id.verify_invitecode_pop_invite)).getText().toString());
    }

    @Test
    public void followUpCreditMallLoadsWithTheSessionAndOffersThePagesShare() throws Exception {
        signIn();
        Intent intent = sent(XSLCreditActivity::go);
        XSLCreditActivity mall =
                Robolectric.buildActivity(XSLCreditActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) mall.findViewById(android.R.id.content)).getChildAt(0);
        String loaded = shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();   // under the title bar
        assertTrue(loaded.startsWith(AppUrls.XSL_CREDITS_URL + "?sessionKey=" + UserSystemUtil.getUserToken()));
        mall.shareInfo("http://127.0.0.1:9/item|http://127.0.0.1:9/logo.png|好礼|积分兑换");   // the page's bridge call
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the share board
    }
}
