package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatientSolution;
import com.drarorel.dossier.followup.solution.FollowupSetStartTimeActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionStoreActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionStoreItemDetails;
import com.drarorel.dossier.followup.solution.FollowupUserdefinedSolutionPreviewActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Follow-up solutions, from a patient's chat (the patients tab keeps the doctor's solutions). */
public class SolutionsTest extends FollowupJobsTestBase {

    @Test
    public void chatOpensTheDoctorsSolutionsAndOneIsSetForThePatientFromADate() throws Exception {
        patient("77", "Wang Fang", "rec-77", 0);
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", "s1");
        solution.addProperty("name", "Diabetes plan");
        solution.addProperty("solutionType", 1);
        solution.addProperty("baseDateType", "3");
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-solutions").put("s1", solution);
        MainTabActivity main = openPatientsTab();
        RecyclerView patients = patientsView(main).findViewById(R.id.patient_list);
        waitFor(() -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 1);
        waitFor(() -> FollowupDao.getInstance().loadFollowupSolutions().size() == 1);
        PatientsTabTest.row(patients, 0).performClick();
        FollowupChatActivity chat = started(main, FollowupChatActivity.class);

        chat.findViewById(R.id.followup_settings).performClick();   // "set a follow-up solution"
        idle();
        FollowupSolutionListActivity list = started(chat, FollowupSolutionListActivity.class);
        ListView solutions = list.findViewById(R.id.followup_solution_list);
        waitFor(() -> solutions.getAdapter().getCount() >= 1);
        assertEquals("Diabetes plan", ((FollowupSolution) solutions.getAdapter().getItem(0)).getName());
        // the tip for a patient just added (its text starts with the patient's name) stays hidden
        assertEquals(View.GONE, list.findViewById(R.id.set_solution_tip_layout).getVisibility());

        solutions.performItemClick(solutions.getAdapter().getView(0, null, solutions), 0, 0);
        FollowupSetStartTimeActivity start = started(list, FollowupSetStartTimeActivity.class);
        start.onDateChanged(2026, 3, 1);   // the date picker's answer
        start.findViewById(R.id.set_followup_start_time_confirm).performClick();
        JsonObject kept = server.<JsonObject>store("followup-patients").get("77");
        waitFor(() -> kept.has("solutionUID"));
        assertEquals("s1 2026-03-01", kept.get("solutionUID").getAsString() + " " + kept.get("baseDate").getAsString());
        waitFor(start::isFinishing);
    }

    @Test
    public void libraryFromTheDoctorsListTakesASolutionIntoIt() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("solutionUID", "lib1");
        item.addProperty("name", "Hypertension plan");
        item.addProperty("solutionType", 0);
        item.addProperty("solutionLibraryStatus", FollowupSolutionStoreItemDetails.NOT_IN_USE);
        item.add("items", new JsonArray());
        server.<JsonObject>store("solution-library").put("lib1", item);
        // as the doctor's workstation (user centre) opens the list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowupSolutionListActivity.class);
        intent.putExtra("source_page", "UserCenterFragment");
        FollowupSolutionListActivity list = open(FollowupSolutionListActivity.class, intent);
        ListView mine = list.findViewById(R.id.followup_solution_list);
        idle();
        assertEquals(0, mine.getAdapter().getCount());

        list.findViewById(R.id.followup_solution_store).performClick();
        FollowupSolutionStoreActivity store = started(list, FollowupSolutionStoreActivity.class);
        ListView libraryList = store.findViewById(R.id.followup_solution_bank_list);
        waitFor(() -> libraryList.getAdapter().getCount() == 1);
        libraryList.performItemClick(libraryList.getAdapter().getView(0, null, libraryList), 0, 0);
        FollowupSolutionStoreItemDetails details = started(store, FollowupSolutionStoreItemDetails.class);
        details.findViewById(R.id.followup_solution_store_solution_operation).performClick();   // use it

        waitFor(details::isFinishing);
        assertEquals(List.of("lib1"), new ArrayList<>(server.store("followup-solutions").keySet()));
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("Hypertension plan", ((FollowupSolution) mine.getAdapter().getItem(0)).getName());
    }

    @Test
    public void userDefinedSolutionIsPreviewedWithItsPatientsAndDeletedFromTheDoctorsList() throws Exception {
        patient("78", "Zhao Min", "rec-78", 0).addProperty("solutionUID", "s2");
        JsonObject solution = new JsonObject();
        solution.addProperty("patientsCount", "1");
        solution.addProperty("solutionUID", "s2");
        solution.addProperty("name", "After the operation");
        solution.addProperty("solutionType", FollowupSolution.USERDEFINED_SOLUTION);
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-solutions").put("s2", solution);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowupSolutionListActivity.class);
        intent.putExtra("source_page", "UserCenterFragment");
        FollowupSolutionListActivity list = open(FollowupSolutionListActivity.class, intent);
        ListView mine = list.findViewById(R.id.followup_solution_list);
        waitFor(() -> mine.getAdapter().getCount() == 1);

        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        FollowupUserdefinedSolutionPreviewActivity preview = started(list, FollowupUserdefinedSolutionPreviewActivity.class);
        preview.findViewById(R.id.patient_count_area).performClick();   // the patients who follow it
        FollowupImportedPatientsActivity following = started(preview, FollowupImportedPatientsActivity.class);
        ListView followers = following.findViewById(R.id.patients_list);
        waitFor(() -> followers.getAdapter().getCount() == 1);
        assertEquals("Zhao Min", ((FollowupPatientSolution) followers.getAdapter().getItem(0)).getPatientName());

        preview.findViewById(R.id.followup_solution_preview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(preview::isFinishing);
        assertTrue(server.store("followup-solutions").isEmpty());
        waitFor(() -> mine.getAdapter().getCount() == 0);
    }
}
