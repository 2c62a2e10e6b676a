package com.drarorel.dossier.followup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupFirstDepartmentListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationDetailsActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationStoreListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Patient education from a patient's chat: the doctor's own list, a preview, and the link sent. */
public class PatientEducationTest extends FollowupJobsTestBase {

    @Test
    public void chatsEducationButtonPreviewsOneOfTheDoctorsAndSendsItsLink() throws Exception {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", 9);
        resource.addProperty("resourceName", "Diet after surgery");
        resource.addProperty("link", server.baseUrl("url.follow_up") + "education/9.html");
        resource.addProperty("contentType", 1);
        server.<JsonObject>store("education-mine").put("9", resource);
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");

        QuickRepliesTest.chatButton(chat, FollowupChatMoreItem.FOLLOWUP_CHAT_MORE_ITEM_PATIENT_EDUCATION).performClick();
        FollowupPatientEducationListActivity mine = started(chat, FollowupPatientEducationListActivity.class);
        ListView list = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> list.getAdapter().getCount() >= 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FollowupResourcePreviewActivity preview = started(mine, FollowupResourcePreviewActivity.class);
        preview.findViewById(R.id.send_followup_resource).performClick();
        started(preview, FollowupChatActivity.class);   // the chat again, which sends the link

        waitFor(() -> server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> m.get("content").getAsString().contains("Diet after surgery")));
        JsonObject sent = server.<JsonObject>store("followup-messages").values().iterator().next();
        assertTrue(sent.get("content").getAsString().contains("education/9.html"));
    }

    @Test
    public void libraryByDepartmentTakesAResourceIntoTheDoctorsOwn() throws Exception {
        JsonObject department = new JsonObject();
        department.addProperty("id", 3);
        department.addProperty("name", "Cardiology");
        department.addProperty("parentId", "0");
        server.<JsonObject>store("departments").put("3", department);
        JsonObject resource = new JsonObject();
        resource.addProperty("id", 12);
        resource.addProperty("resourceName", "Living with heart failure");
        resource.addProperty("link", server.baseUrl("url.follow_up") + "education/12.html");
        resource.addProperty("departmentId", 3);
        resource.addProperty("childId", 0);
        server.<JsonObject>store("education-library").put("12", resource);
        Activity workstation = Robolectric.buildActivity(Activity.class).setup().get();
        // as the doctor's workstation opens the list
        FollowupPatientEducationListActivity.goPatientEducation(workstation, FollowupResourcePreviewActivity.OperationType.View);
        FollowupPatientEducationListActivity mine = started(workstation, FollowupPatientEducationListActivity.class);

        mine.findViewById(R.id.followup_resource_store).performClick();
        FollowupFirstDepartmentListActivity departments = started(mine, FollowupFirstDepartmentListActivity.class);
        ListView names = departments.findViewById(R.id.followup_patient_education_disease_list);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        FollowupPatientEducationStoreListActivity library = started(departments, FollowupPatientEducationStoreListActivity.class);
        ListView found = library.findViewById(R.id.followup_patient_education_store_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() >= 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        FollowupPatientEducationDetailsActivity details = started(library, FollowupPatientEducationDetailsActivity.class);
        details.findViewById(R.id.followup_resource_details_status).performClick();   // use it

        waitFor(() -> server.store("education-mine").containsKey("12"));
        ListView own = mine.findViewById(R.id.followup_resource_my_list);
        waitFor(() -> own.getAdapter().getCount() >= 1);
    }
}
