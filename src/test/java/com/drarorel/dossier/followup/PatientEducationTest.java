package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupFirstDepartmentListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationDetailsActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationStoreListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.SecondDepartmentActivity;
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

    private void department(int id, String name, int parentId, int subDepartments) {
        JsonObject department = new JsonObject();
        department.addProperty("id", id);
        department.addProperty("name", name);
        department.addProperty("parentId", String.valueOf(parentId));
        department.addProperty("totalLeaves", subDepartments);
        server.<JsonObject>store("departments").put(String.valueOf(id), department);
    }

    private void libraryResource(int id, String name, int departmentId, int childId) {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", id);
        resource.addProperty("resourceName", name);
        resource.addProperty("link", server.baseUrl("url.follow_up") + "education/" + id + ".html");
        resource.addProperty("departmentId", departmentId);
        resource.addProperty("childId", childId);
        server.<JsonObject>store("education-library").put(String.valueOf(id), resource);
    }

    private FollowupFirstDepartmentListActivity libraryFromTheWorkstation() throws Exception {
        Activity workstation = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupPatientEducationListActivity.goPatientEducation(workstation, FollowupResourcePreviewActivity.OperationType.View);
        FollowupPatientEducationListActivity mine = started(workstation, FollowupPatientEducationListActivity.class);
        mine.findViewById(R.id.followup_resource_store).performClick();
        return started(mine, FollowupFirstDepartmentListActivity.class);
    }

    @Test
    public void libraryRowsPastADepartmentWithoutANameOpenTheirOwnDepartment() throws Exception {
        // the service lists a department without a name first, at both levels
        department(2, "", 0, 0);
        department(3, "Cardiology", 0, 2);
        department(30, "", 3, 0);
        department(31, "Heart failure", 3, 0);
        libraryResource(12, "Living with heart failure", 3, 31);
        FollowupFirstDepartmentListActivity departments = libraryFromTheWorkstation();
        ListView names = departments.findViewById(R.id.followup_patient_education_disease_list);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);

        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);   // Cardiology
        SecondDepartmentActivity cardiology = started(departments, SecondDepartmentActivity.class);
        ListView subNames = cardiology.findViewById(R.id.second_department_list_view);
        waitFor(() -> subNames.getAdapter() != null && subNames.getAdapter().getCount() == 1);
        subNames.performItemClick(subNames.getAdapter().getView(0, null, subNames), 0, 0);   // Heart failure
        FollowupPatientEducationStoreListActivity library = started(cardiology, FollowupPatientEducationStoreListActivity.class);
        assertEquals(31, library.getIntent().getIntExtra(FollowupPatientEducationStoreListActivity.CHILD_ID, -1));
        ListView found = library.findViewById(R.id.followup_patient_education_store_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("Living with heart failure", ((FollowupResource) found.getAdapter().getItem(0)).getResourceName());
    }

    @Test
    public void libraryPageFullEnoughForMoreHasAFooterThatOpensNoResource() throws Exception {
        department(3, "Cardiology", 0, 0);
        for (int id = 100; id < 130; id++) {   // a whole page of 30
            libraryResource(id, "Leaflet " + id, 3, 0);
        }
        FollowupFirstDepartmentListActivity departments = libraryFromTheWorkstation();
        ListView names = departments.findViewById(R.id.followup_patient_education_disease_list);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        FollowupPatientEducationStoreListActivity library = started(departments, FollowupPatientEducationStoreListActivity.class);
        ListView found = library.findViewById(R.id.followup_patient_education_store_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 31);   // the rows and the footer

        found.performItemClick(found.getAdapter().getView(30, null, found), 30, 30);   // the footer
        assertNull(shadowOf(library).getNextStartedActivity());
        found.performItemClick(found.getAdapter().getView(29, null, found), 29, 29);
        assertEquals(FollowupPatientEducationDetailsActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }
}
