package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/** From a patient's page: the forms the patient filled in, and the patient's blood glucose. */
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
