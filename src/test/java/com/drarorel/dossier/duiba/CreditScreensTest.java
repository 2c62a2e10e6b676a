package com.drarorel.dossier.duiba;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.util.UserSystemUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The credits mall ([P]) as the main screen opens it for the "me" tab: plain, and with an invite code's result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class CreditScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
}
