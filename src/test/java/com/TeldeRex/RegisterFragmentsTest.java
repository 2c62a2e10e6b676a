package com.TeldeRex;

import static com.TeldeRex.PickersTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.TeldeRex.OrmSqlite.InitDataDBSourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The doctor and student forms of the registration's third step, with their pickers and checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentsTest {

    /** Hosts a form as the registration step does: the step receives the checked details. */
    public static class Host extends FragmentActivity
            implements RegisterDoctorFragment.OnDoctorRegisterListener, RegisterStudentFragment.OnStudentRegisterListener {
        Bundle received;

        @Override
        public void onDoctorRegister(Bundle bundle) {
            received = bundle;
        }

        @Override
        public void onStudentRegister(Bundle bundle) {
            received = bundle;
        }
    }

    @Before
    public void installDatabase() throws Exception {
        new InitDataDBSourse(RuntimeEnvironment.getApplication()).InstallDatabase();
        await(() -> RuntimeEnvironment.getApplication().getDatabasePath("config.xml").exists());
    }

    private static Host host(Fragment form) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        return host;
    }

    private static void select(Host host, int id, int position) {
        ((Spinner) host.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.afum_college_hospital_dialog_listview);
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doctorFormAsksForEachMissingDetailInTurnThenHandsThemOn() {
        Host host = host(new RegisterDoctorFragment());
        Button submit = host.findViewById(R.id.register_main_userinfo_btn_submit);
        submit.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // asks for the name
        assertNull(host.received);

        ((EditText) host.findViewById(R.id.register_main_txt_username)).setText("张医生");
        Button hospital = host.findViewById(R.id.register_main_actv_hospital);
        hospital.performClick();
        pick(1); // Jiangsu
        pick(0); // Nanjing
        pick(0);
        assertEquals("Nanjing Drum Tower Hospital", hospital.getText().toString());
        submit.performClick();
        assertNull(host.received); // no specialty yet

        select(host, R.id.register_main_spinner_medical, 2); // no sub-departments
        select(host, R.id.register_main_spinner_position, 1);
        submit.performClick();
        assertEquals("Nanjing Drum Tower Hospital", host.received.getString("hospitalName"));
        assertEquals(2, host.received.getInt("mediacalspecialityId"));
        assertEquals(1, host.received.getInt("positionId"));
    }

    @Test
    public void studentFormTakesTheCollegeMajorAndDegree() {
        Host host = host(new RegisterStudentFragment());
        ((EditText) host.findViewById(R.id.register_main_txt_username)).setText("李同学");
        Button school = host.findViewById(R.id.register_main_actv_school);
        school.performClick();
        pick(0); // Zhejiang
        pick(1);
        select(host, R.id.register_main_spinner_special, 3);
        Button submit = host.findViewById(R.id.register_main_userinfo_btn_submit);
        submit.performClick();
        assertNull(host.received); // no degree yet
        select(host, R.id.register_main_spinner_degree, 2);
        submit.performClick();
        assertEquals("Wenzhou Medical College", host.received.getString("university"));
        assertEquals(3, host.received.getInt("universityspecialityId"));
        assertEquals(2, host.received.getInt("degreeId"));
    }
}
