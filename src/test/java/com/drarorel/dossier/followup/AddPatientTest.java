package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Adding a patient from the patients tab: the page's project entries and the doctor's QR code, shown. */
public class AddPatientTest extends FollowupJobsTestBase {

    @Test
    public void addButtonShowsProjectEntriesAndTheDoctorsQrCode() throws Exception {
        JsonObject entry = new JsonObject();
        entry.addProperty("name", "Heart failure project");
        entry.addProperty("qrcode", server.baseUrl("url.follow_up") + "qrcode/project-1.png");
        server.<JsonObject>store("add-patient-entries").put("1", entry);
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        ViewGroup projects = add.findViewById(R.id.add_patients_for_project);
        waitFor(() -> projects.getChildCount() == 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.project_mark).getVisibility());

        add.findViewById(R.id.show_qr_code).performClick();
        AddFollowUpPatientActivity qr = started(add, AddFollowUpPatientActivity.class);
        waitFor(() -> MySharedPreferences.getQrCodeUrl(qr, "1001") != null);
        assertEquals(server.baseUrl("url.follow_up") + "qrcode/1001.png", MySharedPreferences.getQrCodeUrl(qr, "1001"));
        ImageView code = qr.findViewById(R.id.code);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);   // the picture that the address names, not the placeholder
        Bitmap picture = ((BitmapDrawable) code.getDrawable()).getBitmap();
        assertEquals(picture.getWidth(), picture.getHeight());   // the square QR code, fitted to the view
    }

    @Test
    public void qrCodePageSharesTheDoctorsPageToWeChatWithTheDoctorsName() throws Exception {
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        add.findViewById(R.id.show_qr_code).performClick();
        AddFollowUpPatientActivity qr = started(add, AddFollowUpPatientActivity.class);
        qr.findViewById(R.id.share_to_weChat).performClick();
        // the share SDK's stand-in fails (no WeChat here) and names what it was handed; the share's listener logs that
        waitFor(() -> ShadowLog.getLogsForTag("trackEvent").stream().anyMatch(l -> l.msg.contains("WEIXIN")));
        String shared = ShadowLog.getLogsForTag("trackEvent").stream().filter(l -> l.msg.contains("WEIXIN")).findFirst().get().msg;
        String title = qr.getString(R.string.followup_add_patient_share_title, "Li Lei");
        assertTrue(shared, shared.contains("not shared: " + title + " " + server.baseUrl("url.follow_up") + "qrcode/1001.html"));
    }

    @Test
    public void projectQrCodeStartedTwiceStillDrawsWhenTheTopPageCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddProjectPatientActivity.class)
                .putExtra("qrcode", server.baseUrl("url.follow_up") + "qrcode/1001.png").putExtra("projectName", "Heart failure project");
        AddProjectPatientActivity first = open(AddProjectPatientActivity.class, intent);
        ImageView code = first.findViewById(R.id.code);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        ActivityController<AddProjectPatientActivity> top = Robolectric.buildActivity(AddProjectPatientActivity.class, intent).setup();   // the project's row tapped twice
        ImageView topCode = top.get().findViewById(R.id.code);
        waitFor(() -> topCode.getDrawable() instanceof BitmapDrawable);

        top.pause().stop().destroy();
        assertFalse(((BitmapDrawable) code.getDrawable()).getBitmap().isRecycled());
    }
}
