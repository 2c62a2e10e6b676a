package com.drarorel.dossier.common;

import static com.drarorel.dossier.ShownScreens.open;
import static com.drarorel.dossier.ShownScreens.sent;
import static com.drarorel.dossier.ShownScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.set.PushManageActivity;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.duiba.XslCreditActivity;
import com.drarorel.dossier.followup.FollowupPatientFillChartListActivity;
import com.drarorel.dossier.followup.FollowupSolutionScheduleListActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteInfoEditActivity;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

/** Screens whose title BaseActivity.setTextViewText writes into the title bar: each opens as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class TitleBarScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSettingsFromTheSettingsScreenShowTheirTitle() throws Exception {
        PushManageActivity a = open(PushManageActivity.class, new Intent(app, PushManageActivity.class));
        assertEquals("新消息提醒", text(a, R.id.back_title_title));
    }

    @Test
    public void webPagesShowTheAppNameInTheirTitleBar() throws Exception {
        XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder().setURL("http://127.0.0.1:9/page")
                .shouldAddSessionKey(false).shouldShowMenu(true).shouldShowCloseButton(true).shouldShowProgressBar(true)
                .shouldShowShareButton(true).build();
        assertTitle(XSLWebViewActivity.class, c -> XSLWebViewActivity.go(c, XSLWebViewActivity.class, options));
        assertTitle(BannerContentActivity.class, c -> XSLWebViewActivity.go(c, BannerContentActivity.class, options));
        assertTitle(SocialWebViewActivity.class, c -> XSLWebViewActivity.go(c, SocialWebViewActivity.class, options));
        assertTitle(XslCreditActivity.class, c -> XslCreditActivity.go(c));
    }

    @Test
    public void patientFormsAndScheduleOfAPatientShowTheirTitles() throws Exception {
        Activity forms = assertOpens(FollowupPatientFillChartListActivity.class,
                c -> FollowupPatientFillChartListActivity.go(c, "77", ""));
        assertEquals(app.getString(R.string.patient_write_form), text(forms, R.id.back_title_title));
        Activity schedule = assertOpens(FollowupSolutionScheduleListActivity.class,
                c -> FollowupSolutionScheduleListActivity.go(c, "77", "", "FollowupPatientActivity"));
        assertEquals(app.getString(R.string.followup_schedule_task_title), text(schedule, R.id.back_title_title));
    }

    @Test
    public void personalSiteOpensItsSkillEditorWithTheFieldAsTitle() throws Exception {
        FollowupPersonalSiteActivity site = (FollowupPersonalSiteActivity) assertOpens(FollowupPersonalSiteActivity.class,
                c -> FollowupPersonalSiteActivity.go(c));
        site.findViewById(R.id.personal_site_skill).performClick();
        Activity edit = open(FollowupPersonalSiteInfoEditActivity.class, shadowOf(site).getNextStartedActivity());
        assertEquals(FollowupPersonalSiteActivity.TITLE_SKILL, text(edit, R.id.back_title_title));
    }

    private Activity assertOpens(Class<? extends Activity> screen, Consumer<Activity> caller) throws Exception {
        Activity a = open(screen, sent(caller));
        assertFalse(a.isFinishing());
        return a;
    }

    private void assertTitle(Class<? extends Activity> screen, Consumer<Activity> caller) throws Exception {
        assertEquals(app.getString(R.string.app_name), text(assertOpens(screen, caller), R.id.back_title_title));
    }
}
