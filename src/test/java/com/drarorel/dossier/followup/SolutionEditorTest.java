package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.followup.solution.FollowupCustomizedSolutionActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionItemView;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.followup.solution.FollowupUserdefinedSolutionPreviewActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The doctor's solutions beyond the list: a library solution customized on its template page,
 * a user-defined solution created and edited, and a patient's solution schedule.
 */
public class SolutionEditorTest extends FollowupJobsTestBase {

    @Before
    public void clearSchedule() {
        server.store("solution-schedule").clear();
    }

    /** The doctor's solution list as the workstation opens it, showing n solutions. */
    private FollowupSolutionListActivity doctorsList(int n) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowupSolutionListActivity.class);
        intent.putExtra("source_page", "UserCenterFragment");
        FollowupSolutionListActivity list = open(FollowupSolutionListActivity.class, intent);
        ListView mine = list.findViewById(R.id.followup_solution_list);
        waitFor(() -> mine.getAdapter().getCount() == n);
        return list;
    }

    private JsonObject solution(String uid, String name, int type) {
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", uid);
        solution.addProperty("name", name);
        solution.addProperty("solutionType", type);
        solution.addProperty("patientsCount", "0");
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-solutions").put(uid, solution);
        return solution;
    }

    @Test
    public void librarySolutionOpensOnItsTemplatePageWhichGetsTheSolutionToCustomize() throws Exception {
        JsonObject taken = solution("lib1", "Hypertension plan", FollowupSolution.CUSTOMIZED_SOLUTION);
        taken.addProperty("diseaseName", "Hypertension");
        taken.addProperty("templateURL", server.baseUrl("url.follow_up") + "solution/template/lib1.html");
        FollowupSolutionListActivity list = doctorsList(1);
        ListView mine = list.findViewById(R.id.followup_solution_list);

        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        FollowupCustomizedSolutionActivity page = started(list, FollowupCustomizedSolutionActivity.class);
        assertEquals("Hypertension plan", ((TextView) page.findViewById(R.id.back_title_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.followup_solution_disease_name)).getText().toString().contains("Hypertension"));
        WebView template = (WebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);
        assertEquals(taken.get("templateURL").getAsString(), shadowOf(template).getLastLoadedUrl());
        shadowOf(template).getWebViewClient().onPageFinished(template, taken.get("templateURL").getAsString());
        String handed = shadowOf(template).getLastLoadedUrl();
        assertTrue(handed, handed.startsWith("javascript:autoFunction(") && handed.contains("\"solutionUID\":\"lib1\""));
    }

    /** The editor's reminder row of list position i (after the name header), as the list builds it. */
    private static FollowupUserDefinedSolutionItemView row(ListView rows, int i) {
        return (FollowupUserDefinedSolutionItemView) rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
    }

    @Test
    public void newUserDefinedSolutionIsSavedWithItsRemindersAndTheirTimesAndJoinsTheDoctorsList() throws Exception {
        FollowupSolutionListActivity list = doctorsList(0);
        list.findViewById(R.id.followup_solution_new).performClick();
        FollowupUserDefinedSolutionModifyActivity editor = started(list, FollowupUserDefinedSolutionModifyActivity.class);
        ((EditText) editor.findViewById(R.id.followup_solution_userDefine_edit_solution_name)).setText("After the operation");
        ListView rows = editor.findViewById(R.id.followup_solution_remind_content);
        row(rows, 0).solutionContent.setText("Come for a check");
        row(rows, 1).solutionContent.setText("Take out the stitches");
        row(rows, 1).periodContainer.performClick();   // its time: 3 weeks after
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.date_span_value)).setCurrentItem(3);
        picker.findViewById(R.id.date_span_picker_complete).performClick();
        editor.findViewById(R.id.set_followup_start_time_confirm).performClick();

        waitFor(editor::isFinishing);
        JsonObject kept = server.<JsonObject>store("followup-solutions").values().iterator().next();
        assertEquals("After the operation", kept.get("name").getAsString());
        StringBuilder reminders = new StringBuilder();
        for (JsonElement item : kept.getAsJsonArray("items")) {
            reminders.append(item.getAsJsonObject().getAsJsonArray("contents").get(0).getAsJsonObject().get("name").getAsString()).append(';');
        }
        assertEquals("Come for a check;Take out the stitches;", reminders.toString());
        JsonObject period = JsonParser.parseString(kept.getAsJsonArray("items").get(1).getAsJsonObject().get("json").getAsString()).getAsJsonObject();
        assertEquals("3 21", period.get("week").getAsInt() + " " + period.get("totalDays").getAsInt());
        ListView mine = list.findViewById(R.id.followup_solution_list);
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("After the operation", ((FollowupSolution) mine.getAdapter().getItem(0)).getName());
    }

    @Test
    public void chatWithoutSolutionsMakesOneFromTheTemplateAndSetsItForThePatientAsTheDefault() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        chat.findViewById(R.id.followup_settings).performClick();   // "set a follow-up solution", none yet
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        FollowupUserDefinedSolutionModifyActivity editor = started(chat, FollowupUserDefinedSolutionModifyActivity.class);
        assertTrue(row(editor.findViewById(R.id.followup_solution_remind_content), 0).solutionContent.getText().length() > 0);
        editor.findViewById(R.id.set_followup_start_time_confirm).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        FollowupUserdefinedSolutionPreviewActivity preview = started(editor, FollowupUserdefinedSolutionPreviewActivity.class);

        preview.findViewById(R.id.relevance_solution).performClick();   // use it for the patient, as the default
        waitFor(preview::isFinishing);
        JsonObject made = server.<JsonObject>store("followup-solutions").values().iterator().next();
        JsonObject kept = server.<JsonObject>store("followup-patients").get("77");
        assertEquals(made.get("solutionUID"), kept.get("solutionUID"));
        assertEquals(LocalDate.now().toString(), kept.get("baseDate").getAsString());
        waitFor(() -> made.has("isDefault") && made.get("isDefault").getAsInt() == 2);
    }

    @Test
    public void userDefinedSolutionIsEditedFromItsPreview() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", 1);
        item.addProperty("status", "1");
        item.addProperty("solutionItemType", 1);
        item.addProperty("beforeOrAfter", "2");
        item.addProperty("json", "{\"week\":2,\"totalDays\":14}");
        JsonObject content = new JsonObject();
        content.addProperty("name", "Come for a check");
        JsonArray contents = new JsonArray();
        contents.add(content);
        item.add("contents", contents);
        solution("s2", "Old name", FollowupSolution.USERDEFINED_SOLUTION).getAsJsonArray("items").add(item);
        FollowupSolutionListActivity list = doctorsList(1);
        ListView mine = list.findViewById(R.id.followup_solution_list);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        FollowupUserdefinedSolutionPreviewActivity preview = started(list, FollowupUserdefinedSolutionPreviewActivity.class);

        preview.findViewById(R.id.back_title_right_text).performClick();   // edit
        FollowupUserDefinedSolutionModifyActivity editor = started(preview, FollowupUserDefinedSolutionModifyActivity.class);
        ((EditText) editor.findViewById(R.id.followup_solution_userDefine_edit_solution_name)).setText("New name");
        editor.findViewById(R.id.set_followup_start_time_confirm).performClick();

        waitFor(() -> "New name".equals(server.<JsonObject>store("followup-solutions").get("s2").get("name").getAsString()));
        waitFor(editor::isFinishing);
        assertEquals(1, server.store("followup-solutions").size());
        waitFor(() -> "New name".equals(((FollowupSolution) mine.getAdapter().getItem(0)).getName()));
        // the preview shows what the editor hands back
        shadowOf(preview).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("New name", ((TextView) preview.findViewById(R.id.back_title_title)).getText().toString());
    }

    @Test
    public void reminderWithoutBeforeOrAfterOpensItsTimePickerAtBefore() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", 1);
        item.addProperty("status", "1");
        item.addProperty("solutionItemType", 1);
        item.addProperty("json", "{\"week\":2,\"totalDays\":14}");   // no beforeOrAfter
        JsonObject content = new JsonObject();
        content.addProperty("name", "Come for a check");
        item.add("contents", new JsonArray());
        item.getAsJsonArray("contents").add(content);
        solution("s3", "Plan", FollowupSolution.USERDEFINED_SOLUTION).getAsJsonArray("items").add(item);
        FollowupSolutionListActivity list = doctorsList(1);
        ListView mine = list.findViewById(R.id.followup_solution_list);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        FollowupUserdefinedSolutionPreviewActivity preview = started(list, FollowupUserdefinedSolutionPreviewActivity.class);
        preview.findViewById(R.id.back_title_right_text).performClick();   // edit
        FollowupUserDefinedSolutionModifyActivity editor = started(preview, FollowupUserDefinedSolutionModifyActivity.class);
        FollowupUserDefinedSolutionItemView reminder = row(editor.findViewById(R.id.followup_solution_remind_content), 0);
        assertEquals("前", reminder.afterOrBefore.getText().toString());

        reminder.periodContainer.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(0, ((WheelView) picker.findViewById(R.id.date_span_before_after)).getCurrentItem());   // 前
    }

    @Test
    public void patientsScheduleFromThePatientPageSendsATaskNow() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        JsonObject info = new JsonObject();
        info.addProperty("solutionUID", "s1");
        info.addProperty("solutionName", "Diabetes plan");
        server.<JsonObject>store("followup-patients").get("77").add("solutionInfo", info);
        for (String[] t : new String[][] {{"501", "Measure the blood sugar", LocalDate.now().minusDays(1).toString()},
                {"502", "Come for a check", LocalDate.now().plusDays(7).toString()}}) {
            JsonObject task = new JsonObject();
            task.addProperty("patientGroupId", "77");
            task.addProperty("solutionUID", "s1");
            task.addProperty("contentName", t[1]);
            task.addProperty("sendTime", t[2]);
            task.addProperty("sendStatus", 0);
            server.<JsonObject>store("solution-schedule").put(t[0], task);
        }
        chat.findViewById(R.id.back_title_right_img).performClick();   // the chat's patient button
        FollowupPatientActivity page = started(chat, FollowupPatientActivity.class);
        waitFor(() -> page.findViewById(R.id.followup_patient_view_solution_progress) != null);
        page.findViewById(R.id.followup_patient_view_solution_progress).performClick();
        FollowupSolutionScheduleListActivity schedule = started(page, FollowupSolutionScheduleListActivity.class);
        ListView tasks = schedule.findViewById(R.id.followup_solution_schedule_list);
        waitFor(() -> tasks.getAdapter().getCount() == 2);

        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.solution_schedule_item_send_now).performClick();
        waitFor(() -> server.<JsonObject>store("solution-schedule").get("501").get("sendStatus").getAsInt() == 1);
        assertTrue(server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> "Measure the blood sugar".equals(m.get("content").getAsString())));
        waitFor(() -> "已发送提醒".equals(((TextView) tasks.getAdapter().getView(0, null, tasks)
                .findViewById(R.id.solution_schedule_item_status)).getText().toString()));
    }
}
