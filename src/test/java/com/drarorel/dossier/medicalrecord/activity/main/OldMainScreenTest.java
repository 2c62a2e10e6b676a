package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.messge.PushMessageReceiver;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.DownloadUserTemplateService;
import com.drarorel.dossier.service.SynchronizationGroupService;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.OceanRoutes;
import stubserver.StandInServer;

/**
 * The old main screen SlidingActivity, started as its old callers start it (a plain intent, or the push
 * message's with msgType), signed in against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class OldMainScreenTest {
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        signIn("1001", "13800000002");
    }

    /** Signs in through the login as this doctor with this mobile number and a completed profile (a hospital). */
    public void signIn(String userId, String mobile) throws Exception {
        server = StandInApplication.server;
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "Li Lei");
        profile.addProperty("roleId", 200);   // a doctor with a hospital: a completed profile
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hospitalName", "First Hospital");
        JsonArray hospitals = new JsonArray();
        hospitals.add(hospital);
        server.<JsonArray>store("hospitals").put(userId, hospitals);
        RecordJobs.signIn(userId, mobile, profile);
    }

    @Test
    public void signedInDoctorSeesNameAndRecordsAfterThePushTap() throws Exception {
        MedicalRecord seen = MedicalRecord.newMedicalRecordWithUid("r-seen");   // its base information filled in
        seen.setPatientName("Wang Fang");
        seen.setAge("40");
        seen.setAgeunit("岁");
        seen.setCaseCode("A-1");
        MedicalRecordDao.getInstance().insertMedicalRecord(seen);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus("r-seen", "1");
        RecordJobs.saveRecord("Zhao Lei");   // as the records tab makes it: age unit, case code ... empty
        Application app = RuntimeEnvironment.getApplication();
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"5\"}");

        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Li Lei", ((TextView) main.findViewById(R.id.user_loging)).getText().toString());
        ((ListView) main.findViewById(R.id.more_list)).performItemClick(null, 0, 0);
        waitFor(() -> shown(main, "indrxActivity") && patients(main).size() == 2);
        assertTrue(patients(main).containsAll(Arrays.asList("Wang Fang", "Zhao Lei")));
    }

    @Test
    public void profileRefreshedFromTheServiceShowsOnTheOldMainScreen() throws Exception {
        server.<JsonObject>store("profiles").get("1001").addProperty("fullName", "Li Lei-Wang");
        UserSystemUtil.getAuthStatus().toBlocking().first();   // the app's profile refresh (saveProfile)

        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        assertEquals("Li Lei-Wang", ((TextView) main.findViewById(R.id.user_loging)).getText().toString());
    }

    @Test
    public void recordMadeOnTheOldEntryScreenShowsOnTheOldList() throws Exception {
        ActivityController<SlidingActivity> controller = Robolectric.buildActivity(SlidingActivity.class).setup();
        SlidingActivity main = controller.get();
        waitFor(() -> shown(main, "indrxActivity") && main.findViewById(R.id.index_list) != null);
        main.findViewById(R.id.addcase_img).performClick();
        controller.pause();

        NewCaseActivity entry = RecordJobs.next(main, NewCaseActivity.class).get();
        ((EditText) entry.findViewById(R.id.newcase_patientname)).setText("Sun Li");
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.resume();
        waitFor(() -> patients(main).contains("Sun Li"));
    }

    @Test
    public void aRecordKeptWithoutAVersionIsDeletedFromTheLongPressMenu() throws Exception {
        String uid = RecordJobs.saveRecord("Qian Yu");
        MedicalRecordDao.getInstance().updateVersion(uid, "");   // kept without a version
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        waitFor(() -> patients(main).contains("Qian Yu"));
        ListView list = main.findViewById(R.id.index_list);
        int row = 0;   // the row's position in the list, its header row included
        while (!(list.getAdapter().getItem(row) instanceof MedicalRecord)) {
            row++;
        }
        int position = row;
        Fragment records = main.getSupportFragmentManager().findFragmentByTag("indrxActivity");
        records.onContextItemSelected(new RoboMenuItem(Menu.FIRST) {   // the long press menu's "delete"
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, 0);
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !patients(main).contains("Qian Yu"));
        assertEquals("0", MedicalRecordDao.getInstance().loadMedicalRecordById(uid).getStatus());
    }

    @Test
    public void menuRowsAndTheUserOpenTheirPages() throws Exception {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        waitFor(() -> shown(main, "indrxActivity"));

        main.findViewById(R.id.user_img).performClick();
        waitFor(() -> shown(main, "userCenterActivity") && !shown(main, "indrxActivity"));
        ListView menu = main.findViewById(R.id.more_list);
        assertEquals(6, menu.getAdapter().getCount());
        String[] pages = {"indrxActivity", "followuppatientfragment", "shareActivity", "friendActivity",
                "messageActivity", "fbActivity"};   // rows 0-5: records, follow-up, forum, peers, notices, feedback
        String[] before = {"userCenterActivity"};
        for (int row : new int[]{1, 2, 3, 4, 5, 0}) {
            menu.performItemClick(null, row, row);
            waitFor(() -> shown(main, pages[row]) && !shown(main, before[0]));
            before[0] = pages[row];
        }
    }

    @Test
    public void logoutCancelledInTheUserCentreKeepsTheListsSortAndReminders() throws Exception {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        waitFor(() -> shown(main, "indrxActivity"));
        main.findViewById(R.id.user_img).performClick();
        waitFor(() -> shown(main, "userCenterActivity"));
        MySharedPreferences.setSort(main, "创建时间");
        MySharedPreferences.setRemindAll(main, true);

        main.findViewById(R.id.usercenter_main_btn_exit).performClick();
        ShadowDialog.getLatestDialog().cancel();   // the user does not confirm the logout
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建时间", MySharedPreferences.getSort(main));
        assertTrue(MySharedPreferences.isRemindAll(main));
        assertTrue(UserSystemUtil.hasUserLogin());
    }

    @Test
    public void bannerOfTheServiceShowsOverTheRecordListAndItsTapOpensItsPage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        JsonObject banner = new JsonObject();
        banner.addProperty("itemName", "Spring course");
        banner.addProperty("picUrl", OceanRoutes.publishFile(server, "banner-7.png", png.toByteArray()));
        banner.addProperty("intentType", "URL_INNER");
        banner.addProperty("description", "https://example.invalid/course");
        server.<JsonObject>store("record-banners").put("7", banner);

        ActivityController<SlidingActivity> controller = Robolectric.buildActivity(SlidingActivity.class).setup();
        SlidingActivity main = controller.get();
        ImageView picture = main.findViewById(R.id.activity_banner_image);
        waitFor(() -> main.findViewById(R.id.activity_banner).getVisibility() == View.VISIBLE
                && picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        picture.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BannerContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.invalid/course", opened.getStringExtra(XSLWebViewActivity.WebViewOptions.EXTRA_WEB_VIEW_URL));
        controller.pause();   // the banner's turning stops with the list
    }

    @Test
    public void recordListStartsANewRecord() throws Exception {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        waitFor(() -> shown(main, "indrxActivity"));

        main.findViewById(R.id.addcase_img).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCaseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("uid"));
    }

    @Test
    public void aDailyReminderWhoseFirstTimeHasPassedIsSetAgainWhenTheOldListShows() throws Exception {
        String uid = RecordJobs.saveRecord("Qian Yu");
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        User_Remind remind = new User_Remind();   // a daily reminder made before, as the reminder screen keeps it
        remind.setUid("remind-daily");
        remind.setUserid("1001");
        remind.setReminditemid(uid);
        remind.setRemindcontent("ward round");
        remind.setReminddatetime(yesterday + " 08:00:00");
        remind.setRemindtimes("1");
        remind.setRemindinterval("Day");
        remind.setStatus("1");
        UserRemindsDao.getInstance().insertUser_Remind(remind);

        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        waitFor(() -> shown(main, "indrxActivity"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && ("1," + uid + ",ward round").equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                daily = alarm;
            }
        }
        assertTrue("the daily reminder has an alarm", daily != null);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        assertTrue(daily.triggerAtTime >= System.currentTimeMillis() - 60000L
                && daily.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void tappedFollowupPushOpensTheFollowupPatients() throws Exception {
        for (String[] p : new String[][]{{"81", "Wang Fang", "rec-81"}, {"82", "Zhao Min", "rec-82"}, {"83", "Sun Li", null}}) {
            JsonObject patient = new JsonObject();
            patient.addProperty("patientName", p[1]);
            patient.addProperty("medicalRecordUID", p[2]);   // none: only counted, not listed
            server.<JsonObject>store("followup-patients").put(p[0], patient);
        }
        JsonObject solution = new JsonObject();
        solution.addProperty("solutionUID", "s1");
        solution.addProperty("name", "After surgery");
        server.<JsonObject>store("followup-solutions").put("s1", solution);
        Application app = RuntimeEnvironment.getApplication();
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"5\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SlidingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("msgType"));
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class, started).setup().get();
        waitFor(() -> shown(main, "followuppatientfragment"));
        ListView list = main.findViewById(R.id.patient_list);
        waitFor(() -> list.getAdapter().getCount() == 1 + 2);   // below the header row
        assertEquals("Wang Fang", ((FollowupPatient) list.getAdapter().getItem(1)).getPatientName());
        assertEquals("Zhao Min", ((FollowupPatient) list.getAdapter().getItem(2)).getPatientName());
        assertEquals("1", ((TextView) main.findViewById(R.id.no_record_patient_number)).getText().toString());
        waitFor(() -> FollowupDao.getInstance().loadFollowupSolutions().size() == 1);   // the solutions kept for its screens
    }

    @Test
    public void servicesDownloadTheTemplateFieldsAndGroups() throws Exception {
        JsonObject field = new JsonObject();
        field.addProperty("fieldUid", "f1");
        field.addProperty("fieldName", "Blood pressure");
        field.addProperty("fieldFormat", 1);
        field.addProperty("fieldSort", 1);
        field.addProperty("fieldType", 4);
        field.addProperty("status", 1);
        field.addProperty("userId", 1001);
        server.<JsonObject>store("template-fields").put("f1", field);
        JsonObject group = new JsonObject();
        group.addProperty("uid", "g-heart");
        group.addProperty("groupName", "Heart");
        group.addProperty("userID", "1001");
        group.addProperty("status", "1");
        server.<JsonObject>store("medical-groups").put("g-heart", group);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();   // the services tell it to refresh

        handle(DownloadUserTemplateService.class, new Intent());
        handle(SynchronizationGroupService.class, new Intent().putExtra("action", "down"));

        ArrayList<UserTemplateField> fields = UserTempletFieldsDao.getInstance(main).getAllUserTempletFields(1001);
        assertEquals(1, fields.size());
        assertEquals("Blood pressure", fields.get(0).getTemplateFieldName());
        MedicalRecord_Group stored = MedicalRecord_ManageGroupDao.getInstance().findMedicalRecordGroup("g-heart");
        assertEquals("Heart", stored.getGroupname());
    }

    @Test
    public void aGroupDeletedOnTheDeviceGoesUpAsDeleted() throws Exception {
        MedicalRecord_Group group = new MedicalRecord_Group();
        group.setUid("g-old");
        group.setGroupname("Old");
        group.setUserid("1001");
        group.setUploadstatus("1");   // uploaded before
        group.setStatus("1");
        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);
        MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group_Status("g-old");   // as ManageGroup's delete

        handle(SynchronizationGroupService.class, new Intent().putExtra("action", "up"));

        JsonObject uploaded = server.<JsonObject>store("medical-groups").get("g-old");
        assertEquals("0", uploaded == null ? null : uploaded.get("status").getAsString());
    }

    /** Runs the service's work as its worker thread does. */
    private static void handle(Class<? extends android.app.IntentService> service, Intent intent) {
        android.app.IntentService started = Robolectric.buildService(service, intent).create().get();
        ReflectionHelpers.callInstanceMethod(started, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    /** The patients of the records on the old list (IndrxActivity's). */
    private static List<String> patients(SlidingActivity main) {
        List<String> names = new ArrayList<>();
        ListView list = main.findViewById(R.id.index_list);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MedicalRecord) {
                names.add(((MedicalRecord) list.getAdapter().getItem(i)).getPatientName());
            }
        }
        return names;
    }

    public static boolean shown(SlidingActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
