package com.drarorel.dossier.activity;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.menuItem;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.medicalrecord.usercenter.domain.WorkstationItem;
import com.drarorel.dossier.model.User_Remind;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Reminders: from the record page's menu (the alarm's notification, the record's reminder list) and from the doctor workstation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class RemindJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void recordMenuAddsReminderWhoseAlarmNotifies() throws Exception {
        String uid = saveRecord("Qian Hua");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        menuItem(page, R.id.case_more_remind);
        AddRemindActivity add = next(page, AddRemindActivity.class).get();
        String tomorrow = remindTomorrowAtHalfPastNine(add, "review the blood test");
        add.findViewById(R.id.edit_save).performClick();
        assertTrue(add.isFinishing());
        List<User_Remind> reminds = UserRemindsDao.getInstance().findUnDeletedRemind(uid);
        assertEquals(1, reminds.size());
        assertEquals(tomorrow + " 09:30:00", reminds.get(0).getReminddatetime());

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);   // the alarm goes off: the manifest's Alarmreceiver
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Qian Hua", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("review the blood test", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        page = recordPage(main, uid);   // with a reminder, the menu opens the record's reminders
        menuItem(page, R.id.case_more_remind);
        RemindManageActivity manage = next(page, RemindManageActivity.class).get();
        assertEquals(1, ((ListView) manage.findViewById(R.id.manage_group_list)).getAdapter().getCount());
    }

    @Test
    public void aReminderWhoseTextHasCommasNotifiesWithTheWholeText() throws Exception {
        String uid = saveRecord("Qian Hua");
        AddRemindActivity add = addRemindScreen(uid);
        remindTomorrowAtHalfPastNine(add, "fasting, then the blood test, then call back");
        add.findViewById(R.id.edit_save).performClick();
        assertTrue(add.isFinishing());

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("fasting, then the blood test, then call back",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void workstationRemindersListTheRecordsAndTheShortcutAddsOne() throws Exception {
        signIn();
        String uid = saveRecord("Wu Di");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        User_Remind remind = new User_Remind();   // a reminder made before on the record page
        remind.setUid("remind-1");
        remind.setUserid("1001");
        remind.setReminditemid(uid);
        remind.setRemindcontent("call back");
        remind.setReminddatetime(tomorrow + " 08:00:00");
        remind.setRemindtimes("0");
        remind.setRemindinterval("Once");
        remind.setStatus("1");
        UserRemindsDao.getInstance().insertUser_Remind(remind);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        GridView workstation = main.findViewById(R.id.doctor_workstation_view);
        List<WorkstationItem> items = new WorkstationItem().getWorkstationItems();
        int reminders = 0;
        while (items.get(reminders).getType() != 7) {
            reminders++;
        }
        workstation.performItemClick(workstation.getAdapter().getView(reminders, null, workstation), reminders, reminders);
        RemindActivity list = next(main, RemindActivity.class).get();
        idle();
        ListView shown = list.findViewById(R.id.remindx_list);
        assertTrue(shown.getAdapter().getCount() > 0);

        list.findViewById(R.id.back_title_right_text).performClick();   // "new"
        ShortcutsAddRemindActivity add = next(list, ShortcutsAddRemindActivity.class).get();
        ((TextView) add.findViewById(R.id.RemindDate_tv)).setText(tomorrow);
        ((TextView) add.findViewById(R.id.RemindTime_tv)).setText("10:00");
        ((TextView) add.findViewById(R.id.RemindContent_tv)).setText("new patient at ten");
        add.findViewById(R.id.edit_save).performClick();
        android.content.Intent record = shadowOf(add).getNextStartedActivity();   // a new record for the reminder
        assertEquals(MedicalRecordDetailActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("createRemind", record.getStringExtra("create_action"));
        assertEquals("new patient at ten",
                UserRemindsDao.getInstance().findUnDeletedRemind(record.getStringExtra("uid")).get(0).getRemindcontent());
    }

    @Test
    public void aMonthlyReminderRepeatsAboutAMonthLater() throws Exception {
        String uid = saveRecord("Zhou Min");
        AddRemindActivity add = addRemindScreen(uid);
        remindTomorrowAtHalfPastNine(add, "monthly check");
        ((TextView) add.findViewById(R.id.RemindInterval_tv)).setText("每月");   // as the period picker sets it
        add.findViewById(R.id.edit_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Month", UserRemindsDao.getInstance().findUnDeletedRemind(uid).get(0).getRemindinterval());

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue("repeats after " + alarm.interval + " ms",
                alarm.interval >= 28 * AlarmManager.INTERVAL_DAY && alarm.interval <= 31 * AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void aReminderTooLongToSaveIsKeptAndBackAsksBeforeDiscardingIt() throws Exception {
        String uid = saveRecord("Zhao Lei");
        AddRemindActivity add = addRemindScreen(uid);
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            content.append('x');
        }
        ((EditText) add.findViewById(R.id.RemindContent_tv)).setText(content);
        add.findViewById(R.id.edit_save).performClick();   // over the length limit: refused
        assertFalse(add.isFinishing());
        assertEquals(0, UserRemindsDao.getInstance().findUnDeletedRemind(uid).size());
        add.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(add.isFinishing());   // the discard question is asked, the text is still there
        assertEquals(content.toString(), ((EditText) add.findViewById(R.id.RemindContent_tv)).getText().toString());
    }

    /** The reminder screen of a record, as the record page's menu opens it. */
    private static AddRemindActivity addRemindScreen(String uid) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), AddRemindActivity.class)
                .putExtra("uid", "").putExtra("reminditemid", uid);
        return Robolectric.buildActivity(AddRemindActivity.class, intent).setup().get();
    }

    /** Fills the screen for tomorrow at 09:30, as the date and time pickers set it, with the given text; gives the date. */
    private static String remindTomorrowAtHalfPastNine(AddRemindActivity add, String content) {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        ((TextView) add.findViewById(R.id.RemindDate_tv)).setText(tomorrow);
        ((TextView) add.findViewById(R.id.RemindTime_tv)).setText("09:30");
        ((EditText) add.findViewById(R.id.RemindContent_tv)).setText(content);
        return tomorrow;
    }
}
