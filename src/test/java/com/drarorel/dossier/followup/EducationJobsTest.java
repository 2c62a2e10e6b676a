package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.FormSendWebViewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.EducationSearchActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationMade;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationActivity;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.manage.SelectGroupSendPatientActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.PagesRoutes;

/**
 * Patient education beyond the list: search in the doctor's own, one made from a web page, one sent
 * as a group notice, and a form sent to a patient.
 */
public class EducationJobsTest extends FollowupJobsTestBase {

    private FollowupPatientEducationListActivity educationFromTheChat(FollowupChatActivity chat) throws Exception {
        QuickRepliesTest.chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_PATIENT_EDUCATION).performClick();
        return started(chat, FollowupPatientEducationListActivity.class);
    }

    @Test
    public void searchFindsOneOfTheDoctorsOwnAndOpensItsPreview() throws Exception {
        for (String[] r : new String[][] {{"9", "Diet after surgery"}, {"10", "Walking with a cane"}}) {
            JsonObject resource = new JsonObject();
            resource.addProperty("id", Integer.parseInt(r[0]));
            resource.addProperty("resourceName", r[1]);
            resource.addProperty("link", server.baseUrl("url.follow_up") + "education/" + r[0] + ".html");
            server.<JsonObject>store("education-mine").put(r[0], resource);
        }
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        FollowupPatientEducationListActivity mine = educationFromTheChat(chat);
        ListView list = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> list.getAdapter().getCount() >= 2);

        mine.findViewById(R.id.search_bar).performClick();
        EducationSearchActivity search = started(mine, EducationSearchActivity.class);
        EditText keyword = search.findViewById(R.id.search_top_bar_editText);
        keyword.setText("diet");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.education_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("Diet after surgery", ((FollowupResource) found.getAdapter().getItem(0)).getResourceName());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        FollowupResourcePreviewActivity preview = started(search, FollowupResourcePreviewActivity.class);
        assertEquals(9, ((FollowupResource) preview.getIntent().getParcelableExtra(FollowupResourcePreviewActivity.RESOURCE)).getId());
    }

    @Test
    public void educationMadeFromAWebPageJoinsTheDoctorsOwn() throws Exception {
        server.<PagesRoutes.Page>store("pages").put("knee.html",
                new PagesRoutes.Page("<html><head><title>Exercises for the knee</title></head></html>", System.currentTimeMillis()));
        Activity workstation = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupPatientEducationListActivity.goPatientEducation(workstation, FollowupResourcePreviewActivity.OperationType.View);
        FollowupPatientEducationListActivity mine = started(workstation, FollowupPatientEducationListActivity.class);

        mine.findViewById(R.id.followup_save_patient_education).performClick();
        FollowupPatientEducationMade made = started(mine, FollowupPatientEducationMade.class);
        String page = server.baseUrl("url.wxpage_static") + "knee.html";
        ((EditText) made.findViewById(R.id.follow_up_education_made_url)).setText(page);
        made.findViewById(R.id.back_title_right_text).performClick();   // read the page
        EditText title = made.findViewById(R.id.follow_up_education_made_title);
        waitFor(() -> "Exercises for the knee".equals(title.getText().toString()));
        ((EditText) made.findViewById(R.id.follow_up_education_made_disease)).setText("Arthritis");
        made.findViewById(R.id.back_title_right_text).performClick();   // submit

        waitFor(made::isFinishing);
        server.store("pages").remove("knee.html");
        JsonObject kept = server.<JsonObject>store("education-mine").values().iterator().next();
        assertEquals("Exercises for the knee Arthritis " + page, kept.get("resourceName").getAsString() + " "
                + kept.get("diseaseName").getAsString() + " " + kept.get("link").getAsString());
        shadowOf(mine).receiveResult(made.getIntent(), shadowOf(made).getResultCode(), null);
        ListView list = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> list.getAdapter().getCount() >= 1);
        assertEquals("Exercises for the knee", ((FollowupResource) list.getAdapter().getItem(0)).getResourceName());
    }

    @Test
    public void educationIsSentToChosenPatientsAsAGroupNotice() throws Exception {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", 9);
        resource.addProperty("resourceName", "Diet after surgery");
        resource.addProperty("link", server.baseUrl("url.follow_up") + "education/9.html");
        server.<JsonObject>store("education-mine").put("9", resource);
        patient("81", "Wang Fang", "rec-81", 0);
        patient("82", "Zhao Min", "rec-82", 0);
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.group_send_message).performClick();
        FollowupGroupNotificationHistoryActivity history = started(main, FollowupGroupNotificationHistoryActivity.class);
        history.findViewById(R.id.followup_group_sending_new).performClick();
        SelectGroupSendPatientActivity select = started(history, SelectGroupSendPatientActivity.class);
        ListView patients = select.findViewById(R.id.group_send_patients);
        waitFor(() -> patients.getAdapter().getCount() == 2);
        patients.performItemClick(patients.getAdapter().getView(1, null, patients), 1, 1);
        select.findViewById(R.id.next).performClick();
        FollowupGroupNotificationActivity notice = started(select, FollowupGroupNotificationActivity.class);

        notice.findViewById(R.id.patient_education).performClick();
        FollowupPatientEducationListActivity mine = started(notice, FollowupPatientEducationListActivity.class);
        ListView list = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> list.getAdapter().getCount() >= 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FollowupResourcePreviewActivity preview = started(mine, FollowupResourcePreviewActivity.class);
        preview.findViewById(R.id.send_followup_resource).performClick();

        waitFor(preview::isFinishing);
        JsonObject sent = server.<JsonObject>store("followup-messages").values().iterator().next();
        assertEquals(1, server.store("followup-messages").size());
        assertEquals("82", sent.get("patientGroupId").getAsString());
        assertTrue(sent.get("content").getAsString().contains("education/9.html"));
        started(preview, FollowupGroupNotificationHistoryActivity.class);
    }

    @Test
    public void formIsSentToThePatientAsAnEditLink() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        FollowupPatient patient = chat.getIntent().getParcelableExtra("patient");
        // as the chat's form list (SelectFormActivity) hands a chosen form on
        FollowupResource form = new FollowupResource();
        form.setLink(server.baseUrl("url.follow_up") + "form/view");
        form.setResourceName("Pain scale");
        form.setContentType(1);
        form.setFormType("apricot");
        FormSendWebViewActivity.start(chat, form, FormSendWebViewActivity.SOURCE_PAGER_CHAT_ACTIVITY, patient);
        FormSendWebViewActivity page = started(chat, FormSendWebViewActivity.class);

        page.findViewById(R.id.send_followup_resource).performClick();
        started(page, FollowupChatActivity.class);   // the chat again, which sends the link

        waitFor(() -> server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> m.get("content").getAsString().contains("Pain scale")));
        String sent = server.<JsonObject>store("followup-messages").values().iterator().next().get("content").getAsString();
        assertTrue(sent, sent.contains("form/edit?&editorId=77"));
    }

    @Test
    public void formWhoseLinkHasAQueryIsSentAsAnEditLinkThatKeepsIt() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        FollowupPatient patient = chat.getIntent().getParcelableExtra("patient");
        FollowupResource form = new FollowupResource();
        form.setLink(server.baseUrl("url.follow_up") + "form/view?formId=5");
        form.setResourceName("Sleep diary");
        form.setContentType(1);
        form.setFormType("apricot");
        FormSendWebViewActivity.start(chat, form, FormSendWebViewActivity.SOURCE_PAGER_CHAT_ACTIVITY, patient);
        FormSendWebViewActivity page = started(chat, FormSendWebViewActivity.class);

        page.findViewById(R.id.send_followup_resource).performClick();
        started(page, FollowupChatActivity.class);

        waitFor(() -> server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> m.get("content").getAsString().contains("Sleep diary")));
        String sent = server.<JsonObject>store("followup-messages").values().iterator().next().get("content").getAsString();
        assertTrue(sent, sent.contains("form/edit?formId=5&editorId=77"));
    }
}
