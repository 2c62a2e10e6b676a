package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.DoctorSolutionInfo;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.followup.manage.FollowupIntroductionActivity;
import com.drarorel.dossier.followup.manage.FollowupManageActivity;
import com.drarorel.dossier.followup.manage.VisitsTimeDetailActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteBasicInfo;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteBasicInfoActivity;
import com.drarorel.dossier.medicalrecord.activity.main.CaseViewActivity;
import com.drarorel.dossier.model.MedicalRecord;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarorel.usercenter.activities.UserInfoManagerActivity;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.StandInServer;

/**
 * The older follow-up screens, each started as its own callers start it, against the stand-in
 * (stubserver.OldFollowupRoutes). Own sandbox with the stand-in's settings, signed in as the chat's
 * test does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class OldFollowupScreensTest {
    private StandInServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = StandInApplication.server;
        for (String store : new String[]{"registration-requests", "registration-details", "registration-setting",
                "followup-contacts", "followup-old-solutions", "wallet", "wallet-income", "wallet-withdrawals",
                "wallet-process", "invite-codes", "invited-by", "quick-replies", "followup-base-dates", "followup-hidden-calls", "followup-added-patients"}) {
            server.store(store).clear();
        }
        FollowupDao.clossDao();
        app = RuntimeEnvironment.getApplication();
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        RecordJobs.signIn(profile);
    }

    @Test
    public void toolBoxShowsHowManyRegistrationRequestsWait() throws Exception {
        server.<JsonObject>store("registration-requests").put("r1", request("r1", "Wang Fang"));
        server.<JsonObject>store("registration-requests").put("r2", request("r2", "Zhao Lei"));
        FollowupToolBoxActivity box = start(FollowupToolBoxActivity.class, caller -> FollowupToolBoxActivity.go(caller));

        TextView badge = box.findViewById(R.id.patient_registration_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
    }

    @Test
    public void acceptedRegistrationRequestBecomesAnAppointment() throws Exception {
        server.<JsonObject>store("registration-requests").put("r1", request("r1", "Wang Fang"));
        MyRegistrationRequestActivity mine = start(MyRegistrationRequestActivity.class,
                caller -> MyRegistrationRequestActivity.go(caller));
        waitFor(() -> listCount(mine, R.id.registration_request_lv) == 1);

        // the request's "pass" leads through the day and period to the confirm page
        RegistrationConfirm confirm = start(RegistrationConfirm.class,
                caller -> RegistrationConfirm.go(caller, "r1", new Date(0), "0", "1970-01-01 forenoon"));
        ((EditText) confirm.findViewById(R.id.registration_confirm_remark)).setText("bring the report");
        confirm.findViewById(R.id.registration_confirm_save).performClick();

        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        JsonObject appointment = server.<JsonObject>store("registration-details").get("r1");
        assertEquals("1970-01-01", appointment.get("day").getAsString());
        assertEquals("0", appointment.get("period").getAsString());
        assertEquals("bring the report", appointment.get("remark").getAsString());
        assertTrue(server.store("registration-requests").isEmpty());
        Intent back = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MyRegistrationRequestActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void registrationSettingsAreShownAndSaved() throws Exception {
        JsonObject setting = new JsonObject();
        setting.addProperty("fee", "50");
        setting.addProperty("remark", "weekdays only");
        setting.addProperty("switchStatus", "1");
        server.<JsonObject>store("registration-setting").put("setting", setting);
        RegistrationManagerActivity manager = start(RegistrationManagerActivity.class,
                caller -> RegistrationManagerActivity.go(caller));
        EditText fee = manager.findViewById(R.id.registration_manager_univalent);
        waitFor(() -> "50".equals(fee.getText().toString()));

        fee.setText("60");
        manager.findViewById(R.id.registration_manager_save).performClick();

        waitFor(manager::isFinishing);
        JsonObject saved = server.<JsonObject>store("registration-setting").get("setting");
        assertEquals("60", saved.get("fee").getAsString());
        assertEquals("weekdays only", saved.get("remark").getAsString());
        assertEquals("1", saved.get("switchStatus").getAsString());
    }

    @Test
    public void incomeAndWithdrawalsAreListed() throws Exception {
        server.<JsonObject>store("wallet-income").put("i1", money("i1", "Wang Fang", "30"));
        server.<JsonObject>store("wallet-withdrawals").put("w1", money("w1", "", "20"));
        server.<JsonObject>store("wallet-withdrawals").put("w2", money("w2", "", "10"));
        IncomeListActivity income = start(IncomeListActivity.class,
                caller -> caller.startActivity(new Intent(caller, IncomeListActivity.class)));
        // a month's title row, then its items
        waitFor(() -> listCount(income, R.id.incomelist_lv) == 2);
        WithdrawListActivity withdrawals = start(WithdrawListActivity.class,
                caller -> caller.startActivity(new Intent(caller, WithdrawListActivity.class)));
        waitFor(() -> listCount(withdrawals, R.id.incomelist_lv) == 3);
    }

    @Test
    public void walletShowsBalanceIncomeAndWithdrawals() throws Exception {
        server.<Double>store("wallet").put("balance", 30d);
        server.<JsonObject>store("wallet-income").put("i1", money("i1", "Wang Fang", "45.5"));
        server.<JsonObject>store("wallet-withdrawals").put("w1", money("w1", "", "15.5"));
        MyWalletActivity wallet = start(MyWalletActivity.class, MyWalletActivity::go);

        TextView balance = wallet.findViewById(R.id.my_wallet_balance);
        waitFor(() -> "30.00".equals(balance.getText().toString()));
        assertEquals("45.50", ((TextView) wallet.findViewById(R.id.my_wallet_income)).getText().toString());
        assertEquals("15.50", ((TextView) wallet.findViewById(R.id.my_wallet_withdrawals)).getText().toString());
        assertTrue(wallet.findViewById(R.id.my_wallet_withdrawal_button).isEnabled());
    }

    @Test
    public void walletTurnsWithdrawingOffWhenTheBalanceComesBackAsZero() throws Exception {
        server.<Double>store("wallet").put("balance", 30d);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyWalletActivity.go(caller);
        ActivityController<MyWalletActivity> screen = Robolectric.buildActivity(MyWalletActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        View withdraw = screen.get().findViewById(R.id.my_wallet_withdrawal_button);
        waitFor(withdraw::isEnabled);

        server.<Double>store("wallet").put("balance", 0d);   // all of it withdrawn meanwhile
        screen.pause().resume();   // the doctor comes back to the wallet

        waitFor(() -> !withdraw.isEnabled());
    }

    @Test
    public void withdrawalWithinTheBalanceIsMadeAndItsProgressShown() throws Exception {
        server.<Double>store("wallet").put("balance", 100d);
        WithdrawActivity withdraw = start(WithdrawActivity.class,
                caller -> WithdrawActivity.go(caller, new WeixinBindResult()));
        waitFor(() -> server.mockWebServer().getRequestCount() > 0);
        ((EditText) withdraw.findViewById(R.id.withdraw_et)).setText("30");
        ((EditText) withdraw.findViewById(R.id.withdraw_verify_code_et)).setText("1234");
        withdraw.findViewById(R.id.withdraw_confirm_btn).performClick();

        waitFor(withdraw::isFinishing);
        assertEquals(70d, server.<Double>store("wallet").get("balance"), 0.001);
        Intent progress = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(WithdrawProcessActivity.class.getName(), progress.getComponent().getClassName());
        WithdrawProcessActivity process = Robolectric.buildActivity(WithdrawProcessActivity.class, progress)
                .setup().get();
        waitFor(() -> listCount(process, R.id.withdraw_process_lv) == 1);
        ListView stages = process.findViewById(R.id.withdraw_process_lv);
        assertEquals("提现申请已提交", ((TextView) stages.getAdapter().getView(0, null, stages)
                .findViewById(R.id.withdraw_process_tv)).getText().toString());

        WithdrawListActivity withdrawals = start(WithdrawListActivity.class,
                caller -> caller.startActivity(new Intent(caller, WithdrawListActivity.class)));
        waitFor(() -> listCount(withdrawals, R.id.incomelist_lv) == 2);   // this month's title, the withdrawal
        ListView rows = withdrawals.findViewById(R.id.incomelist_lv);
        assertEquals("Li Lei提现", ((TextView) rows.getAdapter().getView(1, null, rows)
                .findViewById(R.id.income_list_item_type_tv)).getText().toString());
        assertEquals("处理中", ((TextView) rows.getAdapter().getView(1, null, rows)
                .findViewById(R.id.income_list_item_status_tv)).getText().toString());
    }

    @Test
    public void withdrawalBeyondTheBalanceIsRefusedOnTheDevice() throws Exception {
        server.<Double>store("wallet").put("balance", 100d);
        WithdrawActivity withdraw = start(WithdrawActivity.class,
                caller -> WithdrawActivity.go(caller, new WeixinBindResult()));
        EditText money = withdraw.findViewById(R.id.withdraw_et);
        waitFor(() -> money.getHint() != null && money.getHint().toString().contains("100.00"));
        money.setText("500");
        ((EditText) withdraw.findViewById(R.id.withdraw_verify_code_et)).setText("1234");
        int requests = server.mockWebServer().getRequestCount();

        withdraw.findViewById(R.id.withdraw_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(withdraw.getString(R.string.not_sufficient_funds),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertEquals(requests, server.mockWebServer().getRequestCount());
        assertEquals(100d, server.<Double>store("wallet").get("balance"), 0.001);
        assertTrue(server.store("wallet-withdrawals").isEmpty());
    }

    @Test
    public void inviteCodeOfAnotherDoctorIsSavedAndAnUnknownOneRefused() throws Exception {
        server.<String>store("invite-codes").put("XSL123", "2002");
        InviteCodeActivity invite = start(InviteCodeActivity.class,
                caller -> caller.startActivity(new Intent(caller, InviteCodeActivity.class)));
        EditText code = invite.findViewById(R.id.activity_invitecode_layout_inputbox);
        code.setText("NOPE");
        invite.findViewById(R.id.activity_invitecode_layout_savebt).performClick();
        TextView warning = invite.findViewById(R.id.activity_invitecode_layout_warningtext);
        waitFor(() -> "invalid invite code".equals(warning.getText().toString()));

        code.setText("XSL123");
        invite.findViewById(R.id.activity_invitecode_layout_savebt).performClick();
        waitFor(() -> "XSL123".equals(server.store("invited-by").get("1001")));
    }

    @Test
    public void refusedInviteCodeBroadcastReopensTheInviteCodePage() {
        Intent refused = new Intent(app, VerifyInviteCodeReceiver.class);
        refused.putExtra("errorCode_key", "40000");
        refused.putExtra("reason_key", "invalid invite code");
        refused.putExtra("inviteCode_key", "NOPE");
        new VerifyInviteCodeReceiver().onReceive(app, refused);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InviteCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("invalid invite code", started.getStringExtra("reason_key"));
    }

    @Test
    public void importingOldPatientDataDialsTheSupportLine() {
        FollowupImportOldPatientDataActivity page = start(FollowupImportOldPatientDataActivity.class,
                caller -> FollowupImportOldPatientDataActivity.go(caller));
        page.findViewById(R.id.follow_import_old_patient_data_call).performClick();

        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertNotNull(dial.getData());
    }

    @Test
    public void contactsOfAFollowupPatientAreShownWithTheirSolution() throws Exception {
        server.<JsonArray>store("followup-contacts").put("77", contacts());
        FollowupPatient patient = new FollowupPatient();
        patient.setId("77");
        patient.setPatientName("Wang Fang");
        FollowupPatientContactsActivity screen = start(FollowupPatientContactsActivity.class,
                caller -> FollowupPatientContactsActivity.go(caller, patient, "record-1", null));

        waitFor(() -> listCount(screen, R.id.listView) == 2);
        assertEquals("Diabetes plan", ((TextView) screen.findViewById(R.id.solution_name)).getText().toString());
    }

    @Test
    public void editedContactsAreSavedToTheService() throws Exception {
        server.<JsonArray>store("followup-contacts").put("77", contacts());
        PatientContactEditActivity edit = start(PatientContactEditActivity.class,
                caller -> PatientContactEditActivity.go(caller, "77", "FollowupPatientActivity"));
        LinearLayout rows = edit.findViewById(R.id.patient_contact_edit_contactlist_ll);
        waitFor(() -> rows.getChildCount() == 3);   // the two contacts, then the add row
        ((TextView) rows.getChildAt(1).findViewById(R.id.dossier_followup_contact_item_mobile)).setText("13700000009");
        server.store("followup-contacts").clear();

        edit.findViewById(R.id.back_title_right_text).performClick();

        waitFor(edit::isFinishing);
        JsonArray saved = server.<JsonArray>store("followup-contacts").get("77");
        assertEquals(2, saved.size());
        assertEquals("13700000009", saved.get(1).getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void contactsSavedAgainAfterAFailedSaveKeepThePatientsOwnId() throws Exception {
        JsonArray family = contacts();
        family.get(0).getAsJsonObject().addProperty("relationship", "爸爸");   // none of them is the patient
        server.<JsonArray>store("followup-contacts").put("77", family);
        PatientContactEditActivity edit = start(PatientContactEditActivity.class,
                caller -> PatientContactEditActivity.go(caller, "77", "FollowupPatientActivity"));
        LinearLayout rows = edit.findViewById(R.id.patient_contact_edit_contactlist_ll);
        waitFor(() -> rows.getChildCount() == 3);
        Dispatcher served = server.mockWebServer().getDispatcher();
        server.mockWebServer().setDispatcher(new Dispatcher() {   // the first save fails
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return "POST".equals(request.getMethod()) && request.getPath().contains("/patient/contacts/")
                        ? new MockResponse().setResponseCode(503) : served.dispatch(request);
            }
        });
        try {
            edit.findViewById(R.id.back_title_right_text).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("提交联系人失败",
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        } finally {
            server.mockWebServer().setDispatcher(served);
        }
        server.store("followup-contacts").clear();

        edit.findViewById(R.id.back_title_right_text).performClick();   // done again

        waitFor(edit::isFinishing);
        JsonArray saved = server.<JsonArray>store("followup-contacts").get("77");
        JsonObject own = saved.get(0).getAsJsonObject();
        assertEquals("本人", own.get("relationship").getAsString());
        assertEquals("1", String.valueOf(own.get("iD")));
    }

    @Test
    public void doctorsSolutionsAreListed() throws Exception {
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", "s1");
        solution.addProperty("name", "Diabetes plan");
        solution.addProperty("solutionType", 1);
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-old-solutions").put("s1", solution);
        FollowupSolutionsActivity screen = start(FollowupSolutionsActivity.class,
                caller -> caller.startActivity(new Intent(caller, FollowupSolutionsActivity.class)));

        waitFor(() -> listCount(screen, R.id.solution_list) == 1);
    }

    @Test
    public void linkOfAListedSolutionWithAPercentInItsTitleOpensTheWebPage() throws Exception {
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", "s1");
        solution.addProperty("name", "Diabetes plan");
        solution.addProperty("solutionType", 1);
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-old-solutions").put("s1", solution);
        FollowupSolutionsActivity screen = start(FollowupSolutionsActivity.class,
                caller -> caller.startActivity(new Intent(caller, FollowupSolutionsActivity.class)));
        waitFor(() -> listCount(screen, R.id.solution_list) == 1);
        ListView list = screen.findViewById(R.id.solution_list);
        android.webkit.WebView page = list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.core_webview);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.medapp.example/plan?xsl_title=HbA1c<7%");   // a tapped link

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void solutionsTheDoctorNoLongerHasLeaveTheList() throws Exception {
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", "s1");
        solution.addProperty("name", "Diabetes plan");
        solution.addProperty("solutionType", 1);
        solution.add("items", new JsonArray());
        server.<JsonObject>store("followup-old-solutions").put("s1", solution);
        FollowupSolutionsActivity first = start(FollowupSolutionsActivity.class,
                caller -> caller.startActivity(new Intent(caller, FollowupSolutionsActivity.class)));
        waitFor(() -> listCount(first, R.id.solution_list) == 1);

        server.store("followup-old-solutions").clear();   // the doctor's last plan is gone
        FollowupSolutionsActivity screen = start(FollowupSolutionsActivity.class,
                caller -> caller.startActivity(new Intent(caller, FollowupSolutionsActivity.class)));

        waitFor(() -> listCount(screen, R.id.solution_list) == 0);
        assertEquals(View.GONE, screen.findViewById(R.id.solution_tip).getVisibility());
    }

    @Test
    public void contactRelationshipIsPickedOnceForThePatientHimself() throws Exception {
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();
        Intent pick = new Intent(edit, ContactRelationshipActivity.class);   // as the contact row starts it
        pick.putExtra("hasOwn", true);
        pick.putExtra("relationship", "子女");
        ContactRelationshipActivity screen = Robolectric.buildActivity(ContactRelationshipActivity.class, pick)
                .setup().get();

        screen.findViewById(R.id.contact_relationship_own_ll).performClick();   // the patient is taken already
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.contact_relationship_mother_ll).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("妈妈", shadowOf(screen).getResultIntent().getStringExtra("relationship"));
    }

    @Test
    public void personalSiteBasicInfoIsEditedAndHandedBack() {
        FollowupPersonalSiteBasicInfo info = new FollowupPersonalSiteBasicInfo();
        info.setName("Li Lei");
        info.setHospital("First Hospital");
        FollowupPersonalSiteBasicInfoActivity screen = start(FollowupPersonalSiteBasicInfoActivity.class,
                caller -> FollowupPersonalSiteBasicInfoActivity.go(caller, info));
        assertEquals("Li Lei", ((TextView) screen.findViewById(R.id.doctor_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.doctor_department)).setText("Endocrinology");

        screen.findViewById(R.id.save).performClick();

        FollowupPersonalSiteBasicInfo saved = (FollowupPersonalSiteBasicInfo) shadowOf(screen).getResultIntent()
                .getSerializableExtra(FollowupPersonalSiteBasicInfoActivity.BASIC_INFO);
        assertEquals("Endocrinology", saved.getDepartment());
        assertEquals("First Hospital", saved.getHospital());
    }

    @Test
    public void personalSiteNameLinkOpensTheAccountScreenWhereTheNameIsEdited() {
        FollowupPersonalSiteBasicInfo info = new FollowupPersonalSiteBasicInfo();
        info.setName("Li Lei");
        FollowupPersonalSiteBasicInfoActivity screen = start(FollowupPersonalSiteBasicInfoActivity.class,
                caller -> FollowupPersonalSiteBasicInfoActivity.go(caller, info));

        screen.findViewById(R.id.doctor_name_edit).performClick();

        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FollowupPersonalSiteBasicInfoActivity.REQUEST_CODE_NAME, next.requestCode);
        assertEquals(UserInfoManagerActivity.class.getName(), next.intent.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(UserInfoManagerActivity.class, next.intent).setup().get();
        assertTrue(!account.isFinishing());
        assertNotNull(account.findViewById(R.id.user_info_manager_name));
    }

    @Test
    public void visitsTimeDetailSwitchesToEditingAndBack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VisitsTimeDetailActivity screen = Robolectric.buildActivity(VisitsTimeDetailActivity.class,
                new Intent(caller, VisitsTimeDetailActivity.class)).setup().get();
        TextView title = screen.findViewById(R.id.back_title_title);
        screen.findViewById(R.id.back_title_right_text).performClick();
        assertEquals("编辑出诊详情", title.getText().toString());
        screen.findViewById(R.id.back_title_left_cancel).performClick();
        assertEquals("出诊详情", title.getText().toString());
    }

    @Test
    public void teamFollowupOpensItsIntroductionAndTheRegistrationSettings() {
        FollowupManageActivity manage = Robolectric.buildActivity(FollowupManageActivity.class).setup().get();
        manage.findViewById(R.id.followup_introduction).performClick();
        Intent introduction = shadowOf(manage).getNextStartedActivity();
        assertEquals(FollowupIntroductionActivity.class.getName(), introduction.getComponent().getClassName());
        Robolectric.buildActivity(FollowupIntroductionActivity.class, introduction).setup();

        manage.findViewById(R.id.followup_registration).performClick();   // signed in
        assertEquals(RegistrationManagerActivity.class.getName(),
                shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickReplyPickedInTheChatGoesBackToIt() throws Exception {
        for (String[] r : new String[][]{{"1", "Take it after meals"}, {"2", "See you next week"}}) {
            JsonObject reply = new JsonObject();
            reply.addProperty("iD", Integer.valueOf(r[0]));
            reply.addProperty("content", r[1]);
            reply.addProperty("orderNum", Integer.valueOf(r[0]));
            server.<JsonObject>store("quick-replies").put(r[0], reply);
        }
        QuickReplyActivity replies = start(QuickReplyActivity.class,
                caller -> QuickReplyActivity.go(caller, "FollowupChatActivity", 7));
        ListView list = replies.findViewById(R.id.speedy_reply_recycle_view);
        waitFor(() -> listCount(replies, R.id.speedy_reply_recycle_view) == 2);

        list.performItemClick(null, 2, 2);   // below the header row

        assertTrue(replies.isFinishing());
        assertEquals("See you next week", shadowOf(replies).getResultIntent().getStringExtra("QuickReplyContent"));
    }

    @Test
    public void chosenSolutionGetsThePatientsBaseDate() throws Exception {
        SolutionInfo current = new SolutionInfo();
        current.setSolutionUID("s1");
        current.setBaseDate("2026-12-01");
        current.setBaseDateType("0");
        ArrayList<DoctorSolutionInfo> solutions = new ArrayList<>();
        for (String[] s : new String[][]{{"s1", "Diabetes plan"}, {"s2", "After surgery"}}) {
            DoctorSolutionInfo solution = new DoctorSolutionInfo();
            solution.setSolutionUID(s[0]);
            solution.setName(s[1]);
            solutions.add(solution);
        }
        Activity patient = Robolectric.buildActivity(Activity.class).setup().get();
        Intent choose = new Intent(patient, ChooseFollowupSolutionsActivity.class);
        choose.putExtra("patientId", "77");
        choose.putExtra("solutionInfo", current);
        choose.putExtra("doctorSolutions", solutions);
        choose.putExtra(ChooseFollowupSolutionsActivity.KEY_SOLUTION_NUMBERS, 2);
        ChooseFollowupSolutionsActivity screen = Robolectric.buildActivity(ChooseFollowupSolutionsActivity.class, choose)
                .setup().get();
        ListView list = screen.findViewById(R.id.followup_solutions_listView);
        list.getAdapter().getView(1, null, list).performClick();

        Intent improve = shadowOf(screen).getNextStartedActivity();
        ImproveInformationActivity dates = Robolectric.buildActivity(ImproveInformationActivity.class, improve)
                .setup().get();
        dates.findViewById(R.id.showDate).performClick();   // the base-date kind: into hospital (the wheel's third)
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.dateDescription)).setCurrentItem(2);
        picker.findViewById(R.id.complete).performClick();
        dates.findViewById(R.id.operate_base_date).performClick();

        waitFor(dates::isFinishing);
        JsonObject plan = server.<JsonObject>store("followup-base-dates").get("77");
        assertEquals("s2", plan.get("solutionUID").getAsString());
        assertEquals("2026-12-01", plan.get("baseDate").getAsString());
        assertEquals(ImproveInformationActivity.DATE_INTO_HOSPITAL, plan.get("baseDateType").getAsString());
    }

    @Test
    public void anonymousCallRingsTheContactAndTheDoctorThroughTheService() throws Exception {
        freeCall(Robolectric.buildActivity(Activity.class).setup().get());

        waitFor(() -> server.store("followup-hidden-calls").size() == 1);
        JsonObject call = server.<JsonObject>store("followup-hidden-calls").values().iterator().next();
        assertEquals("13900000000", call.get("patientPhone").getAsString());
        assertEquals("13800000002", call.get("doctorPhone").getAsString());
        assertEquals("77", call.get("patientId").getAsString());
    }

    @Test
    public void anonymousCallFromARecordPageCarriesThePatientsEditedNumber() throws Exception {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("record-call");
        record.setPatientName("Wang Fang");
        record.setCell("13900000000");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus("record-call", "1");
        CaseViewActivity page = Robolectric.buildActivity(CaseViewActivity.class,
                new Intent().putExtra("uid", "record-call")).setup().get();
        page.findViewById(R.id.cell).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // call
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.free_call).performClick();

        popup.findViewById(R.id.followup_anonymous_call_patient_phone_edit_button).performClick();
        ((EditText) popup.findViewById(R.id.followup_anonymous_call_patient_phone_edit)).setText("13911111111");
        popup.findViewById(R.id.followup_anonymous_phone_call_button).performClick();   // confirms the edit

        waitFor(() -> server.store("followup-hidden-calls").size() == 1);
        JsonObject call = server.<JsonObject>store("followup-hidden-calls").values().iterator().next();
        assertEquals("13911111111", call.get("patientPhone").getAsString());
    }

    @Test
    public void anonymousCallOpenedSignedOutRingsTheDoctorWhoThenSignedIn() throws Exception {
        assertTrue(com.drarorel.usercenter.UserSystem.doLogout(app).toBlocking().single());
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupPatient patient = new FollowupPatient();
        patient.setId("77");
        PatientContact contact = new PatientContact();
        contact.setPatientName("Wang Fang");
        contact.setMobile("13900000000");
        FollowupAnonymousCallPopup.call(contacts, contact, patient);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.free_call).performClick();
        popup.findViewById(R.id.followup_anonymous_phone_call_button).performClick();   // asks to sign in

        RecordJobs.signIn();
        popup.findViewById(R.id.followup_anonymous_phone_call_button).performClick();

        waitFor(() -> server.store("followup-hidden-calls").size() == 1);
        JsonObject call = server.<JsonObject>store("followup-hidden-calls").values().iterator().next();
        assertEquals("13800000002", call.get("doctorPhone").getAsString());
    }

    @Test
    public void failedAnonymousCallsFeedbackTakesTheMainScreenToItsFourthTab() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        Dispatcher served = server.mockWebServer().getDispatcher();
        server.mockWebServer().setDispatcher(new Dispatcher() {   // the call service is down
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().contains("/hidecall/") ? new MockResponse().setResponseCode(503) : served.dispatch(request);
            }
        });
        Dialog popup;
        try {
            popup = freeCall(contacts);
            waitFor(() -> popup.findViewById(R.id.followup_anonymous_call_error_feedback) != null);
        } finally {
            server.mockWebServer().setDispatcher(served);
        }
        popup.findViewById(R.id.followup_anonymous_call_error_feedback).performClick();

        Intent started = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
        main.newIntent(started);
        RecordJobs.idle();
        assertTrue(main.get().radioDiscussionCircle.isChecked());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(new FragmentAdapter().getTag(3)).isVisible());
    }

    /** The anonymous call of a patient's contact as a contacts screen starts it, through the free call. */
    private static Dialog freeCall(Activity contacts) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId("77");
        patient.setPatientName("Wang Fang");
        PatientContact contact = new PatientContact();
        contact.setPatientName("Wang Fang");
        contact.setMobile("13900000000");
        MySharedPreferences.setFollowupAnonymousCallDoctorMobile("13800000002");

        FollowupAnonymousCallPopup.call(contacts, contact, patient);   // no call mode kept: the chooser
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.free_call).performClick();
        popup.findViewById(R.id.followup_anonymous_phone_call_button).performClick();
        return popup;
    }

    @Test
    public void followupSettingAddsTheRecordsPatientAndOpensTheChat() throws Exception {
        FollowupSettingActivity setting = openSetting("record-9");
        LinearLayout rows = setting.findViewById(R.id.followupsetting_contact_container);
        assertEquals(2, rows.getChildCount());   // the patient first, then the son

        setting.findViewById(R.id.followup_setting_confirm).performClick();

        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent chat = shadowOf(setting).getNextStartedActivity();
        assertEquals(FollowupChatActivity.class.getName(), chat.getComponent().getClassName());
        String patientId = server.<String>store("followup-added-patients").get("record-9");
        assertEquals(patientId, ((FollowupPatient) chat.getParcelableExtra("patient")).getId());
        assertEquals(2, server.<JsonArray>store("followup-contacts").get(patientId).size());
    }

    @Test
    public void followupSettingOfARecordAlreadyFollowedFailsAndStays() throws Exception {
        server.<String>store("followup-added-patients").put("record-9", "55");
        FollowupSettingActivity setting = openSetting("record-9");

        setting.findViewById(R.id.followup_setting_confirm).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(setting.getString(R.string.add_patient_failed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        assertTrue(setting.findViewById(R.id.followup_setting_confirm).isEnabled());
    }

    /** The settings screen as a record's page starts it: the record, its patient's son as contact. */
    private FollowupSettingActivity openSetting(String recordUid) {
        MedicalRecord record = new MedicalRecord();
        record.setUid(recordUid);
        record.setPatientName("Wang Fang");
        ArrayList<PatientContact> family = new ArrayList<>();
        PatientContact son = new PatientContact();
        son.setRelationship("子女");
        son.setMobile("13700000000");
        family.add(son);
        return start(FollowupSettingActivity.class,
                caller -> FollowupSettingActivity.go(caller, record, family, "MedicalRecordDetailActivity"));
    }

    private static JsonArray contacts() {
        JsonArray contacts = new JsonArray();
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionName", "Diabetes plan");
        for (String[] c : new String[][]{{"1", "Wang Fang", "本人", "13900000000"}, {"2", "Wang Jun", "子女", "13700000000"}}) {
            JsonObject contact = new JsonObject();
            contact.addProperty("ID", Integer.valueOf(c[0]));
            contact.addProperty("patientName", c[1]);
            contact.addProperty("relationship", c[2]);
            contact.addProperty("mobile", c[3]);
            contact.add("solutionInfo", solution);
            contacts.add(contact);
        }
        return contacts;
    }

    private static JsonObject request(String id, String name) {
        JsonObject request = new JsonObject();
        request.addProperty("id", id);
        request.addProperty("patientName", name);
        request.addProperty("patientTel", "13900000000");
        return request;
    }

    private static JsonObject money(String id, String name, String costs) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("costs", costs);
        item.addProperty("createTime", "1796112000000");
        return item;
    }

    interface Caller {
        void start(Activity caller);
    }

    /** Starts the screen the way its caller does: the caller's call, then the intent it started. */
    private static <T extends Activity> T start(Class<T> screen, Caller how) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        how.start(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static int listCount(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
