package com.TeldeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.TeldeRex.Util.UserInfoShareprefrence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Binding an email to the logged-in account through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TieEmailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        UserServiceTestSupport.resetStores();
        UserServiceTestSupport.reset(com.TeldeRex.Util.UserInfoSharedPreference.class, "uiu");
        server = UserServiceTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void validEmailIsBoundAndInvalidOneIsRefusedLocally() throws Exception {
        UserInfoShareprefrence.getInstance(RuntimeEnvironment.getApplication()).saveUnLoginSessionkey("sk1");
        server.store("tr.users").put("sk1", "{\"id\":3,\"username\":\"doc3\"}");
        TieEmailActivity activity = Robolectric.buildActivity(TieEmailActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.afum_tie_email_main_email_edt);
        EditText pwd = activity.findViewById(R.id.afum_tie_email_main_pwd_edit);

        email.setText("not-an-email");
        pwd.setText("pw");
        activity.findViewById(R.id.afum_tie_email_main_submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.mockWebServer().getRequestCount());

        email.setText("doc3@example.org");
        activity.findViewById(R.id.afum_tie_email_main_submit_btn).performClick();
        for (int i = 0; i < 100 && server.<String>store("tr.users").get("sk1").indexOf("doc3@") < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.<String>store("tr.users").get("sk1").contains("doc3@example.org"));
    }
}
