package com.drarorel.dossier.medicalrecord.usercenter;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.ShownScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.NotificationActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.discover.MyPeerActivity;
import com.drarorel.dossier.followup.AddFollowUpPatientActivity;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTemplateFieldActivity;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welveza.route.SchemeUtils;
import com.welveza.xslwebview.CreditMarketWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;

/** The "me" tab of the main screen: what the server holds for the doctor, and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class UserCenterTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tabShowsTheDoctorsCountsAndOpensItsRowsAndWorkstation() throws Exception {
        signIn();
        String user = UserSystemUtil.getCurrentUserId();
        Profile profile = new Profile("李医生");   // the doctor's name, as the profile keeps it
        profile.setUserId(Integer.parseInt(user));
        NewUserInfoSharedPreference.saveProfile(app, profile);
        StandInServer server = StandInApplication.server;
        server.<Integer>store("credits").put(user, 120);
        server.<String>store("wallet-balance").put(user, "35.50");
        JsonObject verified = new JsonObject();
        verified.addProperty("certificationStatusValue", 1);
        verified.addProperty("faceVerificationStatus", 1);
        server.<JsonObject>store("verification-status").put(user, verified);
        server.<JsonObject>store("record-sync").values()   // the doctor's records of earlier tests in this sandbox
                .removeIf(r -> user.equals(r.getAsJsonObject("medicalRecord").get("userId").getAsString()));
        for (int notes = 0; notes <= 1; notes++) {   // two kept records, one of them seen again (a note)
            JsonObject record = new JsonObject();
            JsonObject head = new JsonObject();
            head.addProperty("uid", "tab-" + notes);
            head.addProperty("userId", user);
            head.addProperty("status", "1");
            record.add("medicalRecord", head);
            JsonArray timelines = new JsonArray();
            for (int i = 0; i < notes; i++) {
                timelines.add(new JsonObject());
            }
            record.add("timelines", timelines);
            server.<JsonObject>store("record-sync").put("tab-" + notes, record);
        }
        JsonObject mall = new JsonObject();
        mall.addProperty("enabled", true);
        mall.addProperty("actionUri", "xsl-medchart://webview/open?browser=creditMarket&url="
                + server.baseUrl("url.credits") + "mall");
        server.<JsonObject>store("mall-entry").put("entry", mall);

        SchemeUtils.init();   // as the start does (ExtraWorkInitHelper)
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)).setup().get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        idle();
        assertEquals("李医生", text(main, R.id.usercenter_login_main_txt_username));
        assertEquals("积分：120分", text(main, R.id.user_loyalty_points));
        assertEquals("2", text(main, R.id.new_record_num));
        assertEquals("1", text(main, R.id.visit_record_num));
        assertEquals("35.50", text(main, R.id.user_center_balance));
        assertEquals("认证成功", text(main, R.id.status_cert));
        assertEquals("识别成功", text(main, R.id.status_face_verification));

        main.findViewById(R.id.usercenter_main_market).performClick();   // the server's actionUri, through XSLScheme
        assertEquals(CreditMarketWebViewActivity.class.getName(), started(main));
        main.findViewById(R.id.usercenter_face_verification).performClick();   // already verified: a word, no screen
        assertNull(started(main));
        main.findViewById(R.id.back_title_right_img).performClick();
        assertEquals(SettingActivity.class.getName(), started(main));
        main.findViewById(R.id.usercenter_item_my_peers).performClick();
        assertEquals(MyPeerActivity.class.getName(), started(main));
        main.findViewById(R.id.iv_message).performClick();
        Intent notifications = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notifications.getComponent().getClassName());

        GridView workstation = main.findViewById(R.id.doctor_workstation_view);
        Class<?>[] opens = {XSLWebViewActivity.class, ManageTemplateFieldActivity.class, FollowupSolutionListActivity.class,
                FollowupPatientEducationListActivity.class, FollowupPersonalSiteActivity.class, VisitsTimeActivity.class,
                RemindActivity.class, AddFollowUpPatientActivity.class};
        for (int i = 0; i < opens.length; i++) {
            workstation.performItemClick(workstation.getAdapter().getView(i, null, workstation), i, i);
            assertEquals("workstation entry " + i, opens[i].getName(), started(main));
        }
    }
}
