package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.JsonObject;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The forms a patient filled in (from the patient's page and from the chat), and the patient's blood glucose. */
public class PatientFormsAndGlucoseTest extends FollowupJobsTestBase {

    @Before
    public void clearForms() {
        server.store("patient-forms").clear();
    }

    @Test
    public void formsThePatientFilledInOpenFromThePatientPage() throws Exception {
        JsonObject form = new JsonObject();
        form.addProperty("templateName", "Post-operative follow-up");
        form.addProperty("createTime", 1767229200000L);
        form.addProperty("formUrl", server.baseUrl("url.follow_up") + "new-cloudfollowup-service/form/getFormValue?id=1");
        form.addProperty("templateURL", server.baseUrl("url.follow_up") + "forms/post-operative.html");
        form.addProperty("data", "{\"pain\":2}");
        form.addProperty("formSource", FollowupPatientFillChartListActivity.FORM_SOURCE_JINGSHUJU);
        form.addProperty("formSubmitterId", "77");
        server.<JsonObject>store("patient-forms").put("1", form);
        FollowupPatientActivity page = patientPage(p -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("shouldNumber", 2);
            counts.addProperty("realNumber", 1);
            p.add("patientScaleRecyclingInfo", counts);
        });
        View forms = page.findViewById(R.id.inspect_chart_detail);
        waitFor(() -> forms.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) page.findViewById(R.id.real_receive_count)).getText().toString());
        forms.performClick();

        FollowupPatientFillChartListActivity list = started(page, FollowupPatientFillChartListActivity.class);
        ListView charts = list.findViewById(R.id.patient_fill_chart_list);
        waitFor(() -> charts.getAdapter().getCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.patient_no_write_form_hint_layout).getVisibility());
        View row = charts.getAdapter().getView(0, null, charts);
        assertEquals("Post-operative follow-up", ((TextView) row.findViewById(R.id.patient_fill_chart_item_title)).getText().toString());
        charts.performItemClick(row, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(FormWebViewActivity.class.getName(), opened.getComponent().getClassName());
        FormWebViewActivity shown = open(FormWebViewActivity.class, opened);
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) shown.findViewById(R.id.web_view_container)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);   // the form's page, where the patient's answers go
        assertEquals(form.get("templateURL").getAsString() + "?preview=true", shadowOf(web).getLastLoadedUrl());   // read only
    }

    @Test
    public void aFormThePatientFilledInOpensFromTheChat() throws Exception {
        JsonObject form = new JsonObject();
        form.addProperty("templateURL", server.baseUrl("url.follow_up") + "forms/post-operative.html");
        form.addProperty("data", "{\"pain\":2}");
        server.<JsonObject>store("patient-forms").put("1", form);
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-77");   // the patient's record, kept here
        record.setPatientName("Wang Fang");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus("rec-77", "1");
        JsonObject link = new JsonObject();
        link.addProperty("title", "Post-operative follow-up");
        link.addProperty("url", server.baseUrl("url.follow_up") + "new-cloudfollowup-service/form/getFormValue?id=1");
        link.addProperty("formType", "apricot");
        link.addProperty("wechartMsgType", 1);
        JsonObject content = new JsonObject();
        content.add("link", link);
        JsonObject message = new JsonObject();   // the patient's filled-in form, as the chat receives it
        message.addProperty("id", "5001");
        message.addProperty("patientGroupId", "77");
        message.addProperty("content", content.toString());
        message.addProperty("fromUserType", "patient");
        message.addProperty("createTime", "2026-12-01 09:00:00");
        server.<JsonObject>store("followup-messages").put("5001", message);

        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        ListView list = chat.findViewById(R.id.access_list);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof com.drarorel.dossier.followup.domain.ChatItem) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        View row = list.getAdapter().getView(at[0], null, list);
        assertEquals("Post-operative follow-up", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
        row.findViewById(R.id.form_item_body).performClick();
        FormWebViewActivity shown = started(chat, FormWebViewActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) shown.findViewById(R.id.web_view_container)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(form.get("templateURL").getAsString() + "?preview=true", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void attachmentTheFormPageSavesGoesIntoThePatientsRecord() throws Exception {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-78");
        record.setPatientName("Wang Fang");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        ChatItem form = new ChatItem();
        form.setText("Post-operative follow-up");
        form.setLink(server.baseUrl("url.follow_up") + "new-cloudfollowup-service/form/getFormValue?id=1");
        form.setType(10);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FormWebViewActivity.go(form, record, caller, false);
        FormWebViewActivity shown = started(caller, FormWebViewActivity.class);

        // the page calls the bridge it was given, which runs on the WebView's own thread
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) shown.findViewById(R.id.web_view_container)).getChildAt(0);
        FormWebViewActivity page = (FormWebViewActivity) shadowOf(web).getJavascriptInterface("xslwebview");
        String file = server.baseUrl("url.follow_up") + "files/report.pdf";
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page.exec("XSLRecordPlugin", "saveFile", "{\"data\":[\"" + file + "\"]}", "1");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();

        assertEquals(null, thrown[0]);
        waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent note = shadowOf(shown).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("rec-78", note.getStringExtra("uid"));
    }

    @Test
    public void bloodGlucoseOpensTheMetersPageOrTheExplanation() throws Exception {
        JsonObject glucose = new JsonObject();
        glucose.addProperty("link", server.baseUrl("url.follow_up") + "glucose/77");
        glucose.addProperty("timeStamp", 1767229200000L);
        FollowupPatientActivity page = patientPage(p -> p.add("bloodGlucose", glucose));
        View bloodSugar = page.findViewById(R.id.followup_patient_view_blood_sugar);
        TextView value = page.findViewById(R.id.followup_patient_view_blood_sugar_status);
        waitFor(() -> value.getText().length() > 0);
        bloodSugar.performClick();
        Intent meter = shadowOf(page).getNextStartedActivity();
        assertEquals(BannerContentActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals(glucose.get("link").getAsString(), meter.getStringExtra(XSLWebViewActivity.WebViewOptions.EXTRA_WEB_VIEW_URL));

        // a patient without a meter: the explanation page, and from it the page about blood glucose
        server.<JsonObject>store("followup-patients").get("77").remove("bloodGlucose");
        FollowupPatientActivity again = open(FollowupPatientActivity.class, new Intent(page.getIntent()));
        again.findViewById(R.id.followup_patient_view_blood_sugar).performClick();
        FollowupBloodGlucoseActivity explanation = started(again, FollowupBloodGlucoseActivity.class);
        explanation.findViewById(R.id.understand_blood_glucose).performClick();
        Intent about = shadowOf(explanation).getNextStartedActivity();
        assertEquals(AppUrls.BLOOD_GLUCOSE, about.getStringExtra(XSLWebViewActivity.WebViewOptions.EXTRA_WEB_VIEW_URL));
        assertFalse(explanation.isFinishing());
    }

    /** Patient 77's page as the chat's patient button opens it, after the service's patient is set up. */
    private FollowupPatientActivity patientPage(java.util.function.Consumer<JsonObject> setUp) throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        setUp.accept(server.<JsonObject>store("followup-patients").get("77"));
        chat.findViewById(R.id.back_title_right_img).performClick();
        return started(chat, FollowupPatientActivity.class);
    }
}
