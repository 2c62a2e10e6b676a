package com.TeldeRex;

import static com.TeldeRex.PickersTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.SpecialClass.NewSpecialClassVO;
import com.TeldeRex.SpecialClass.SpecialClassLayout;
import com.TeldeRex.SpecialClass.SpecialClassUtil;
import com.TeldeRex.SpecialClass.SpecialListV2Activity;
import com.TeldeRex.SpecialClass.SpecialistActivity;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** Screens that nothing in the program starts, started as the system would, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        UserServiceTestSupport.resetStores();
        UserServiceTestSupport.reset(UserInfoSharedPreference.class, "uiu");
        server = UserServiceTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        Map<String, String> catalogue = server.store("tr.specialties");
        catalogue.put("1", "Cardiology");
        catalogue.put("2", "Oncology");
        catalogue.put("3", "Pediatrics");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void logIn(String session) throws Exception {
        UserInfoVO user = new UserInfoVO();
        user.setId(8);
        user.setUsername("doc8");
        user.setSessionKey(AES_ForAndroid.parseByte2Base64Str(AES_ForAndroid.encrypt(session.getBytes("utf-8"),
                Md5Encrypt.md5(UserInfoSharedPreference.getInstance(app).getAESKey()).toUpperCase())));
        UserInfoSharedPreference.getInstance(app).saveUserInfo(user);
        server.store("tr.users").put(session, "{\"id\":8,\"username\":\"doc8\"}");
    }

    private static void clickText(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetPasswordRefusesAWeakOneAndSetsTheNewOneForTheMobile() throws Exception {
        UserInfoSharedPreference.getInstance(app).saveUnLoginSessionkey("sk1");
        server.store("tr.accounts").put("13800000001", "old");
        Intent intent = new Intent(app, ResetPasswordActivity.class).putExtra("Mobile", "13800000001");
        Activity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        EditText pwd = activity.findViewById(R.id.resetpwd_main_newpwd_edt);
        pwd.setText("1");
        activity.findViewById(R.id.resetpwd_main_ok_btn).performClick();
        assertEquals(0, server.mockWebServer().getRequestCount());

        pwd.setText("newpass123");
        activity.findViewById(R.id.resetpwd_main_ok_btn).performClick();
        await(activity::isFinishing);
        assertEquals("newpass123", server.store("tr.accounts").get("13800000001"));
    }

    @Test
    public void registerForthListsTheSpecialtiesAndSavesTheChosenOnes() throws Exception {
        logIn("sk2");
        server.store("tr.chosen").put("sk2", "3");
        Activity activity = Robolectric.buildActivity(RegisterForthActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.common_listview);
        await(() -> list.getCount() == 3);
        list.performItemClick(null, 0, 0); // choose Cardiology, keep Pediatrics
        activity.findViewById(R.id.regsterforth_main_submit_btn).performClick();
        await(activity::isFinishing);
        assertEquals("1,3", server.store("tr.chosen").get("sk2"));
    }

    @Test
    public void specialtiesOfADeviceAreAllChosenAndSavedOnLeaving() throws Exception {
        UserInfoSharedPreference.getInstance(app).saveUnLoginSessionkey("sk3");
        SpecialListV2Activity activity = Robolectric.buildActivity(SpecialListV2Activity.class).setup().get();
        ViewGroup groups = activity.findViewById(R.id.afum_new_speciallist_specialclasslayout);
        await(() -> groups.getChildCount() == 1);
        activity.getWindow().getDecorView().findViewWithTag("全选").performClick(); // select all
        activity.finish(); // back: asks to save the changes
        assertFalse(activity.isFinishing());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.SpecialistActivity_save_dialog_btn_ok));
        await(activity::isFinishing);
        assertEquals("1,2,3", server.store("tr.chosen").get("sk3"));
    }

    @Test
    public void aSpecialtyGroupWithoutItemsIsShownAndCanBeToggled() throws Exception {
        List<NewSpecialClassVO> groups = SpecialClassUtil.getInstance()
                .getNewSpecialClassList(new JSONArray("[{\"medialName\":\"Surgery\"}]"));
        SpecialClassLayout layout = new SpecialClassLayout(app);
        layout.initData(groups);
        assertEquals(1, layout.getChildCount());
        layout.findViewById(R.id.afum_new_specialist_item_group_image_view).performClick();
        assertTrue(groups.get(0).isChecked());
    }

    @Test
    public void oldSpecialistScreenSavesTheUsersChoiceOnBack() throws Exception {
        logIn("sk4");
        server.store("tr.chosen").put("sk4", "2");
        SpecialistActivity activity = Robolectric.buildActivity(SpecialistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.afum_specialist_listview);
        await(() -> list.getCount() == 3);
        list.performItemClick(null, 1, 0); // drop Oncology
        list.performItemClick(null, 2, 0); // choose Pediatrics
        activity.getWindow().getDecorView().findViewWithTag(true).performClick(); // back, with changes

        await(() -> "3".equals(server.store("tr.chosen").get("sk4")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licencePageBridgeLetsThePagePickAHospital() throws Exception {
        new InitDataDBSourse(app).InstallDatabase();
        await(() -> app.getDatabasePath("config.xml").exists());
        DoctorLicenceAuthActivity activity = Robolectric.buildActivity(DoctorLicenceAuthActivity.class).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("getDoctorLicenceJS");
        Method action = bridge.getClass().getMethod("getHospitalAction", String.class);
        assertTrue(action.isAnnotationPresent(JavascriptInterface.class)); // the page sees only annotated methods
        action.invoke(bridge, "Ningbo");
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.afum_college_hospital_dialog_listview);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setChooseHospital('Ningbo Central Hospital')", shadowOf(web).getLastLoadedUrl());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
