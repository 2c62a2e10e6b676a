package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A patient added by name and phone: from the add-patient page, and from a record's page (then linked to the record). */
public class EditPatientContactTest extends FollowupJobsTestBase {

    @Before
    public void clearAdded() {
        server.store("followup-added-patients").clear();
    }

    @Test
    public void phoneEntryFromTheAddPageAddsThePatientAndGoesBackToThePatientsTab() throws Exception {
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        add.findViewById(R.id.write_phone_number_add_patient).performClick();
        FollowupEditPatientContactActivity edit = started(add, FollowupEditPatientContactActivity.class);
        ((EditText) edit.findViewById(R.id.dossier_followup_import_name)).setText("Zhao Min");
        ((EditText) edit.findViewById(R.id.dossier_followup_import_phone)).setText("139 0000 0088");
        edit.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject added = byMobile("13900000088");
        assertEquals("Zhao Min", added.get("patientName").getAsString());
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra(MainTabActivity.EXTRA_TAB, 0));

        // the same phone again: the service knows the patient, the page offers its chat and stays
        FollowupEditPatientContactActivity again = open(FollowupEditPatientContactActivity.class, new Intent(add,
                FollowupEditPatientContactActivity.class).putExtra(FollowupEditPatientContactActivity.FROM_WHICH_ACTIVITY, 2));
        ((EditText) again.findViewById(R.id.dossier_followup_import_name)).setText("Zhao Min");
        ((EditText) again.findViewById(R.id.dossier_followup_import_phone)).setText("13900000088");
        again.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(() -> again.getString(R.string.send_invitation).contentEquals(
                ((android.widget.Button) again.findViewById(R.id.followup_setting_confirm)).getText()));
        assertFalse(again.isFinishing());
        assertEquals(1, server.store("followup-patients").size());
    }

    @Test
    public void phoneEntryFromARecordPageAddsThePatientWithTheRecordAndOpensTheChat() throws Exception {
        String uid = RecordJobs.saveRecord("Qian Li");
        MainTabActivity main = openPatientsTab();
        MedicalRecordDetailActivity page = RecordJobs.recordPage(main, uid);
        page.findViewById(R.id.start_followup).performClick();   // no patient has the record yet
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        FollowupEditPatientContactActivity edit = started(page, FollowupEditPatientContactActivity.class);
        EditText name = edit.findViewById(R.id.dossier_followup_import_name);
        assertEquals("Qian Li", name.getText().toString());
        assertFalse(name.isEnabled());   // the record's name stays
        ((EditText) edit.findViewById(R.id.dossier_followup_import_phone)).setText("13900000099");
        edit.findViewById(R.id.followup_setting_confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject added = byMobile("13900000099");
        assertEquals(uid, added.get("medicalRecordUID").getAsString());
        Intent chat = shadowOf(edit).getNextStartedActivity();
        assertEquals(FollowupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Qian Li", ((FollowupPatient) chat.getParcelableExtra("patient")).getPatientName());
    }

    @Test
    public void smsSampleOpensTheDoctorsPageWhosePictureCodesThePage() throws Exception {
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.followup_add_patient).performClick();
        FollowupAddPatientActivity add = started(main, FollowupAddPatientActivity.class);
        add.findViewById(R.id.write_phone_number_add_patient).performClick();
        FollowupEditPatientContactActivity edit = started(add, FollowupEditPatientContactActivity.class);
        edit.findViewById(R.id.dossier_followup_sms_demo).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        WebViewActivity shown = started(edit, WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) shown.findViewById(R.id.web_view_container)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpUrl page = HttpUrl.get(shadowOf(web).getLastLoadedUrl()).newBuilder().removeAllQueryParameters("sessionKey").build();
        assertEquals(server.baseUrl("url.follow_up") + "qrcode/1001.html", page.toString());   // the doctor's page

        OkHttpClient http = new OkHttpClient();
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(http.newCall(new Request.Builder().url(page).build()).execute().body().string());
        assertTrue(img.find());
        BufferedImage picture = ImageIO.read(http.newCall(new Request.Builder().url(page.resolve(img.group(1))).build()).execute().body().byteStream());
        int w = picture.getWidth(), h = picture.getHeight();
        String coded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, picture.getRGB(0, 0, w, h, null, 0, w)))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();   // the bare code as served (the finder search misses a few codes)
        assertEquals(page.toString(), coded);   // a patient who scans the picture reaches the page
    }

    private JsonObject byMobile(String mobile) {
        for (Map.Entry<String, JsonObject> e : server.<JsonObject>store("followup-patients").entrySet()) {
            if (e.getValue().has("mobile") && mobile.equals(e.getValue().get("mobile").getAsString())) {
                return e.getValue();
            }
        }
        throw new AssertionError("no patient with " + mobile);
    }
}
