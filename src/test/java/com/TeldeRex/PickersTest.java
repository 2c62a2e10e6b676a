package com.TeldeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.TeldeRex.DialogWidget.MedicalCollegeShowDialog;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.Util.SpinnerListCursorAdpter;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.VO.UserInfoVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The bundled hospital database (raw userinfo_db), its pickers and the screen that turns a student into a doctor. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        UserServiceTestSupport.resetStores();
        UserServiceTestSupport.reset(UserInfoSharedPreference.class, "uiu");
        server = UserServiceTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        new InitDataDBSourse(app).InstallDatabase();
        await(() -> app.getDatabasePath("config.xml").exists());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studentPicksHospitalDepartmentAndTitleAndBecomesDoctor() throws Exception {
        UserInfoVO user = new UserInfoVO();
        user.setId(5);
        user.setUsername("stu5");
        user.setSessionKey(AES_ForAndroid.parseByte2Base64Str(AES_ForAndroid.encrypt("sk5".getBytes("utf-8"),
                Md5Encrypt.md5(UserInfoSharedPreference.getInstance(app).getAESKey()).toUpperCase())));
        UserInfoSharedPreference.getInstance(app).saveUserInfo(user);
        server.store("tr.users").put("sk5", "{\"id\":5,\"username\":\"stu5\",\"usertype\":100}");

        Intent intent = new Intent(app, TurnToDoctorManagerActivity.class).putExtra(TurnToDoctorManagerActivity.INTENT_USERINFO, user);
        Activity activity = Robolectric.buildActivity(TurnToDoctorManagerActivity.class, intent).setup().get();
        Button hospital = activity.findViewById(R.id.turndoctor_main_actv_hospital);
        hospital.setText("");
        hospital.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.afum_college_hospital_dialog_listview);
        assertEquals(2, list.getCount()); // provinces
        pick(list, 0);
        assertEquals(2, list.getCount()); // cities of Zhejiang
        pick(list, 0);
        pick(list, 1); // the second hospital of Hangzhou
        assertFalse(picker.isShowing());
        assertEquals("Hangzhou Children's Hospital", hospital.getText().toString());
        assertEquals("102", hospital.getTag());

        select(activity.findViewById(R.id.turndoctor_main_spinner_medical), 1); // has sub-departments
        assertEquals(View.VISIBLE, activity.findViewById(R.id.turndoctor_main_child_medicalspeciality_layout).getVisibility());
        select(activity.findViewById(R.id.turndoctor_main_spinner_medical2), 2);
        select(activity.findViewById(R.id.turndoctor_main_spinner_position), 3);
        activity.findViewById(R.id.turndoctor_main_btn_submit).performClick();
        await(activity::isFinishing);
        String saved = server.<String>store("tr.users").get("sk5");
        assertTrue(saved, saved.contains("\"hospital\":\"Hangzhou Children's Hospital\"")
                && saved.contains("\"mediacalspeciality\":\"12\"") && saved.contains("\"position\":\"3\"")
                && saved.contains("\"usertype\":200"));
    }

    @Test
    public void collegeSearchNarrowsToTheTypedNameAndEmailSuffixesFollowTheTypedDomain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button school = new Button(activity);
        school.setText("Wenzhou");
        new MedicalCollegeShowDialog(activity, school).show();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.afum_college_hospital_dialog_listview);
        assertEquals(1, list.getCount());
        EditText search = picker.findViewById(R.id.afum_college_hospital_dialog_search_edit);
        search.setText("Medical");
        assertEquals(2, list.getCount()); // the search stays in the province of the first match
        search.setText("Wenzhou");
        pick(list, 0);
        assertEquals("Wenzhou Medical College", school.getText().toString());

        SpinnerListCursorAdpter emails = UserManagerUtil.getInstance().getCursorAdpter(activity, 0);
        Cursor suggestions = emails.runQueryOnBackgroundThread("doc@12");
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("doc@126.com", emails.convertToString(suggestions));
        assertEquals(4, emails.runQueryOnBackgroundThread("doc").getCount());
    }
}
