package com.drarorel.usercenter.activities;

import static com.drarorel.usercenter.views.HospitalAndCollegeListDialogTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.Constants;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Degree;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Registration: phone, SMS code and password, then the role, then name and hospital or school. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {
    private static final String MOBILE = "13900000005";

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void smsCodeSignsUpAndLogsInThenTheChosenRoleGoesToTheThirdStep() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        Map<String, String> captchas = server.store("captchas");
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.register_main_txt_telephone)).setText(MOBILE);
        first.findViewById(R.id.user_center_verification_code_button).performClick();
        waitFor(() -> captchas.containsKey("register/" + MOBILE));

        ((EditText) first.findViewById(R.id.user_center_register_first_verification_code)).setText(captchas.get("register/" + MOBILE));
        ((EditText) first.findViewById(R.id.user_center_register_first_password)).setText("abc123");
        first.findViewById(R.id.user_center_register_first_register).performClick();
        waitFor(first::isFinishing);

        JsonObject account = server.<JsonObject>store("accounts").get(MOBILE);
        assertEquals(account.get("userId").getAsString(), server.<String>store("tokens").get(UserSystem.getUserToken(first)));
        Intent second = shadowOf(first).getNextStartedActivity();
        assertEquals(RegisterSecondActivity.class.getName(), second.getComponent().getClassName());

        RegisterSecondActivity role = Robolectric.buildActivity(RegisterSecondActivity.class, second).setup().get();
        role.findViewById(R.id.user_center_register_select_doctor).performClick();
        Intent third = shadowOf(role).getNextStartedActivity();
        assertEquals(RegisterThirdActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(RegisterSecondActivity.ROLE_DOCTOR, third.getIntExtra(RegisterSecondActivity.ROLE_KEY, 0));
    }

    @Test
    public void thirdStepSavesNameRoleAndTheDoctorsHospitalThenAnnouncesTheLogin() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("third-token", "1011");
        Application app = RuntimeEnvironment.getApplication();
        NewUserInfoSharedPreference.saveUserToken(app, "third-token");
        Hospital hospital = new Gson().fromJson("{\"hospitalId\":7,\"hospitalName\":\"City Hospital No. 1\","
                + "\"title\":{\"id\":3,\"name\":\"Attending\"},\"departments\":[{\"id\":5,\"name\":\"Cardiology\"}]}", Hospital.class);
        NewUserInfoSharedPreference.saveHospital(app, Collections.singletonList(hospital));
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(Constants.LOGIN_REGISTER_ACTION));
        Intent intent = new Intent(app, RegisterThirdActivity.class).putExtra(RegisterSecondActivity.ROLE_KEY, RegisterSecondActivity.ROLE_DOCTOR);
        RegisterThirdActivity third = Robolectric.buildActivity(RegisterThirdActivity.class, intent).setup().get();

        ((EditText) third.findViewById(R.id.register_third_txt_username)).setText("李雷");
        third.findViewById(R.id.user_center_register_third_submit).performClick();
        waitFor(third::isFinishing);

        JsonObject profile = server.<JsonObject>store("profiles").get("1011");
        assertEquals("李雷", profile.get("fullName").getAsString());
        assertEquals(200, profile.get("roleId").getAsInt());
        JsonObject saved = server.<JsonArray>store("hospitals").get("1011").get(0).getAsJsonObject();
        assertEquals(7, saved.get("hospitalId").getAsInt());
        assertEquals(5, saved.getAsJsonArray("departments").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(200, NewUserInfoSharedPreference.getUserRole(app));
        assertEquals(Collections.singletonList(Constants.LOGIN_REGISTER_ACTION), broadcasts);
    }

    @Test
    public void thirdStepWithoutARoleSavesTheNameAlone() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("norole-token", "1015");
        Application app = RuntimeEnvironment.getApplication();
        NewUserInfoSharedPreference.saveUserToken(app, "norole-token");
        RegisterThirdActivity third = Robolectric.buildActivity(RegisterThirdActivity.class, new Intent(app, RegisterThirdActivity.class)).setup().get();

        ((EditText) third.findViewById(R.id.register_third_txt_username)).setText("王芳");
        third.findViewById(R.id.user_center_register_third_submit).performClick();
        waitFor(third::isFinishing);

        assertEquals("王芳", server.<JsonObject>store("profiles").get("1015").get("fullName").getAsString());
    }

    @Test
    public void thirdStepOfAStudentTakesSchoolMajorAndDegreeFromThePickers() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("student-token", "1014");
        server.<JsonObject>store("schools-dict").put("9", record(9, "Medical College of the North", "areaId", 1101));
        JsonObject clinical = new JsonObject();
        clinical.addProperty("id", 4);
        clinical.addProperty("name", "Clinical");
        server.<JsonObject>store("majors").put("4", clinical);
        Application app = RuntimeEnvironment.getApplication();
        NewUserInfoSharedPreference.saveUserToken(app, "student-token");
        Intent intent = new Intent(app, RegisterThirdActivity.class).putExtra(RegisterSecondActivity.ROLE_KEY, RegisterSecondActivity.ROLE_STUDENT);
        RegisterThirdActivity third = Robolectric.buildActivity(RegisterThirdActivity.class, intent).setup().get();

        third.findViewById(R.id.user_center_student_fragment_school_button).performClick();
        UserCentreScreensTest.searchAndPickFromHospitalOrSchoolPicker("College", 8);
        third.findViewById(R.id.user_center_student_fragment_subject_button).performClick();
        UserCentreScreensTest.pickFromSingleChoiceDialog("Clinical");
        third.findViewById(R.id.user_center_student_fragment_education_button).performClick();
        UserCentreScreensTest.pickFromSingleChoiceDialog(Degree.phd.toChineseString());

        ((EditText) third.findViewById(R.id.register_third_txt_username)).setText("韩梅梅");
        third.findViewById(R.id.user_center_register_third_submit).performClick();
        waitFor(third::isFinishing);

        assertEquals(100, server.<JsonObject>store("profiles").get("1014").get("roleId").getAsInt());
        JsonObject saved = server.<JsonArray>store("schools").get("1014").get(0).getAsJsonObject();
        assertEquals(9, saved.get("schoolId").getAsInt());
        assertEquals(4, saved.getAsJsonObject("major").get("id").getAsInt());
        assertEquals("phd", saved.get("degree").getAsString());
        assertEquals(null, server.<JsonArray>store("hospitals").get("1014"));
    }
}
