package com.drarorel.usercenter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Registration: phone, SMS code and password on the first screen, then the role on the second. */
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
}
