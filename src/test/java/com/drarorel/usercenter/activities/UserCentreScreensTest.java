package com.drarorel.usercenter.activities;

import static com.drarorel.usercenter.views.HospitalAndCollegeListDialogTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.BaseListModel;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** Native user-centre screens: changing the password, and the app-lock hook on coming back. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreScreensTest {

    @Test
    public void weakPasswordIsRefusedOnTheScreenAndAValidOneChangesTheAccount() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1004");
        account.addProperty("account", "13800000004");
        account.addProperty("password", "old-pass1");
        server.<JsonObject>store("accounts").put("13800000004", account);
        server.<String>store("tokens").put("pw-token", "1004");
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        NewUserInfoSharedPreference.saveUserToken(screen, "pw-token");
        EditText oldPassword = screen.findViewById(R.id.update_password_old_password);
        EditText newPassword = screen.findViewById(R.id.update_password_new_password);

        oldPassword.setText("old-pass1");
        newPassword.setText("123456");
        screen.findViewById(R.id.user_center_update_password_submit).performClick();
        assertEquals(screen.getString(R.string.user_center_update_password_new_password_invalid),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.obleren.xDesign.R.id.alert_desc)).getText().toString());
        assertEquals("old-pass1", account.get("password").getAsString());

        newPassword.setText("newpass2");
        screen.findViewById(R.id.user_center_update_password_submit).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        assertEquals("newpass2", account.get("password").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeOfTheMobileTab() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1006");
        account.addProperty("password", "lost-pass1");
        server.<JsonObject>store("accounts").put("13800000006", account);
        FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent().putExtra("account", "13800000006")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText phone = screen.findViewById(R.id.user_center_find_pwd_by_phone_number);
        assertEquals("13800000006", phone.getText().toString());

        screen.findViewById(R.id.user_center_find_pwd_by_mobile_count_down).performClick();
        Map<String, String> captchas = server.store("captchas");
        for (int i = 0; i < 500 && !captchas.containsKey("forget_password/13800000006"); i++) {
            Thread.sleep(10);
        }
        ((EditText) screen.findViewById(R.id.user_center_find_pwd_by_mobile_code)).setText(captchas.get("forget_password/13800000006"));
        ((EditText) screen.findViewById(R.id.user_center_find_pwd_by_mobile_new_pwd)).setText("foundpass2");
        Thread.sleep(1000); // the screens ignore a tap within a second of the last one
        screen.findViewById(R.id.user_center_find_pwd_by_phone_submit).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        assertEquals("foundpass2", account.get("password").getAsString());
    }

    @Test
    public void boundMobileIsChangedWithTheSmsCodeAndAnEmailIsAddedWithThePassword() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1007");
        account.addProperty("password", "bind-pass1");
        server.<JsonObject>store("accounts").put("13800000007", account);
        server.<String>store("tokens").put("bind-token", "1007");
        MobileBindingActivity screen = Robolectric.buildActivity(MobileBindingActivity.class).setup().get();
        NewUserInfoSharedPreference.saveUserToken(screen, "bind-token");
        Account old = new Account();
        old.setType(Account.Type.MOBILE);
        old.setAccount("13800000007");
        old.setStatus(Status.VALID);
        NewUserInfoSharedPreference.saveAccounts(screen, Collections.singletonList(old));

        ((EditText) screen.findViewById(R.id.user_mobile_binding_mobile)).setText("13800000008");
        screen.findViewById(R.id.user_mobile_binding_mobile_get_auth_code).performClick();
        Map<String, String> captchas = server.store("captchas");
        for (int i = 0; i < 500 && !captchas.containsKey("modify_bind/13800000008"); i++) {
            Thread.sleep(10);
        }
        ((EditText) screen.findViewById(R.id.user_mobile_binding_auth_code)).setText(captchas.get("modify_bind/13800000008"));
        ((EditText) screen.findViewById(R.id.user_mobile_binding_password)).setText("bind-pass1");
        screen.findViewById(R.id.user_mobile_binding_submit).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(server.<JsonObject>store("accounts").containsKey("13800000007"));
        assertEquals("1007", server.<JsonObject>store("accounts").get("13800000008").get("userId").getAsString());
        assertEquals("13800000008", UserSystem.getUserMobile(screen));

        EmailBindingActivity email = Robolectric.buildActivity(EmailBindingActivity.class).setup().get();
        ((EditText) email.findViewById(R.id.user_email_binding_email_address)).setText("doc@mail.example");
        ((EditText) email.findViewById(R.id.user_email_binding_password)).setText("bind-pass1");
        email.findViewById(R.id.user_email_binding_submit).performClick();
        for (int i = 0; i < 500 && !email.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        JsonObject bound = server.<JsonObject>store("accounts").get("doc@mail.example");
        assertEquals("1007", bound.get("userId").getAsString());
        assertEquals("EMAIL", bound.get("type").getAsString());
    }

    @Test
    public void identityProofPhotosFromTheCaptureScreenAreSubmittedForReview() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("auth-token", "1009");
        IdentityAuthActivity screen = Robolectric.buildActivity(IdentityAuthActivity.class).setup().get();
        NewUserInfoSharedPreference.saveUserToken(screen, "auth-token");
        screen.findViewById(R.id.identity_auth_take_photo_area).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ContinuousCapturesActivity.class.getName(), capture.intent.getComponent().getClassName());

        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"front.jpg", "back.jpg"}) {
            File photo = new File(screen.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{1, 2, 3});
            }
            photos.add(photo.getPath());
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(ContinuousCapturesActivity.PICTURE_URL, photos));
        TextView bottom = screen.findViewById(R.id.identity_auth_take_photo);
        assertEquals(screen.getString(R.string.user_center_submit), bottom.getText().toString());

        Thread.sleep(1000); // the screen ignores a second tap within a second
        screen.findViewById(R.id.identity_auth_take_photo_area).performClick();
        String submitted = screen.getString(R.string.user_center_identity_auth_submit_success);
        for (int i = 0; i < 500 && !submitted.equals(bottom.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject audit = server.<JsonObject>store("profiles").get("1009").getAsJsonObject("audit");
        assertEquals("PENDING", audit.get("status").getAsString());
        assertEquals(2, audit.get("photos").getAsInt());
        assertEquals(submitted, bottom.getText().toString());
    }

    @Test
    public void walletPinIsSetWithTheSmsCodeSentToTheBoundMobileWhenAnEmailIsBoundToo() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1010");
        server.<JsonObject>store("accounts").put("13800000010", account);
        // an email bound after the mobile, as the email binding screen leaves it
        JsonObject emailAccount = new JsonObject();
        emailAccount.addProperty("userId", "1010");
        emailAccount.addProperty("type", "EMAIL");
        server.<JsonObject>store("accounts").put("pin@mail.example", emailAccount);
        server.<String>store("tokens").put("pin-token", "1010");
        Account mobile = new Account();
        mobile.setType(Account.Type.MOBILE);
        mobile.setAccount("13800000010");
        mobile.setStatus(Status.VALID);
        Account email = new Account();
        email.setType(Account.Type.EMAIL);
        email.setAccount("pin@mail.example");
        email.setStatus(Status.VALID);
        NewUserInfoSharedPreference.saveAccounts(RuntimeEnvironment.getApplication(), Arrays.asList(mobile, email));
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "pin-token");
        PinCodeActivity screen = Robolectric.buildActivity(PinCodeActivity.class).setup().get();

        screen.findViewById(R.id.tv_get_verification).performClick();
        Map<String, String> captchas = server.store("captchas");
        for (int i = 0; i < 500 && !captchas.containsKey("PASSWORD_LOCK/13800000010"); i++) {
            Thread.sleep(10);
        }
        ((EditText) screen.findViewById(R.id.et_verification)).setText(captchas.get("PASSWORD_LOCK/13800000010"));
        ((EditText) screen.findViewById(R.id.edit_view)).setText("1234");
        assertTrue(screen.findViewById(R.id.btn_confirm).isEnabled());
        screen.findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", server.<String>store("wallet-pins").get("1010").toLowerCase());
    }

    @Test
    public void userInfoScreenShowsTheServersInfoAndSavesAChangedName() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1012");
        account.addProperty("account", "13800000012");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        server.<JsonObject>store("accounts").put("13800000012", account);
        server.<String>store("tokens").put("info-token", "1012");
        JsonObject profile = new JsonObject();
        profile.addProperty("fullName", "韩梅");
        profile.addProperty("roleId", 100);
        server.<JsonObject>store("profiles").put("1012", profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "info-token");
        UserInfoManagerActivity screen = Robolectric.buildActivity(UserInfoManagerActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.user_info_manager_name);
        TextView mobile = screen.findViewById(R.id.user_info_manager_mobile);
        for (int i = 0; i < 500 && (!"韩梅".equals(name.getText().toString()) || !"13800000012".equals(mobile.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("韩梅", name.getText().toString());
        assertEquals("13800000012", mobile.getText().toString());

        name.setText("韩梅梅");
        screen.findViewById(R.id.user_info_manager_update_info).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("韩梅梅", profile.get("fullName").getAsString());
        assertEquals("韩梅梅", UserSystem.getFullName(screen));
    }

    @Test
    public void backKeyAfterANameEditAsksBeforeTheEditIsLost() {
        UserInfoManagerActivity screen = Robolectric.buildActivity(UserInfoManagerActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_info_manager_name)).setText("韩梅梅");

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(screen.isFinishing());
    }

    @Test
    public void studentTurnsDoctorWithHospitalSearchedAndDepartmentAndTitleChosenFromTheDictionary() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("turn-token", "1013");
        JsonObject cardiology = new JsonObject();
        cardiology.addProperty("id", 5);
        cardiology.addProperty("name", "Cardiology");
        cardiology.addProperty("parentId", 0);
        server.<JsonObject>store("departments").put("5", cardiology);
        JsonObject attending = new JsonObject();
        attending.addProperty("id", 3);
        attending.addProperty("name", "Attending");
        attending.addProperty("roleId", 200);
        server.<JsonObject>store("titles").put("3", attending);
        server.<JsonObject>store("hospitals-dict").put("17", record(17, "County Hospital", "areaId", 1201));
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "turn-token");
        TurnToDoctorActivity screen = Robolectric.buildActivity(TurnToDoctorActivity.class).setup().get();

        screen.findViewById(R.id.user_center_doctor_fragment_select_hospital).performClick();
        searchAndPickFromHospitalOrSchoolPicker("County", 2);
        assertEquals("County Hospital", ((TextView) screen.findViewById(R.id.user_center_doctor_fragment_select_hospital)).getText().toString());
        screen.findViewById(R.id.user_center_doctor_fragment_speciality).performClick();
        pickFromSingleChoiceDialog("Cardiology");
        screen.findViewById(R.id.user_center_doctor_fragment_title).performClick();
        pickFromSingleChoiceDialog("Attending");
        screen.findViewById(R.id.user_center_turn_to_doctor_submit).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(200, server.<JsonObject>store("profiles").get("1013").get("roleId").getAsInt());
        JsonObject saved = server.<JsonArray>store("hospitals").get("1013").get(0).getAsJsonObject();
        assertEquals(17, saved.get("hospitalId").getAsInt());
        assertEquals(5, saved.getAsJsonArray("departments").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(3, saved.getAsJsonObject("title").get("id").getAsInt());
    }

    /**
     * In the hospital/school picker just opened from a button that holds no name yet (so its
     * search box starts empty), types the keyword and picks the one row found.
     */
    static void searchAndPickFromHospitalOrSchoolPicker(String keyword, int dataType) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText search = picker.findViewById(R.id.user_center_select_hospital_search);
        ListView list = picker.findViewById(R.id.user_center_select_hospital_listview);
        assertEquals("", search.getText().toString());
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) { // the provinces, loaded on opening
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        search.setText(keyword);
        for (int i = 0; i < 500 && (list.getAdapter().getCount() != 1
                || ((BaseListModel) list.getAdapter().getItem(0)).getDataType() != dataType); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.performItemClick(null, 0, 0);
    }

    static void pickFromSingleChoiceDialog(String name) throws Exception {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.user_center_single_choice_list);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(name, ((BaseListModel) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captureScreenTakesPhotosAndReturnsTheirPaths() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ContinuousCapturesActivity screen = Robolectric.buildActivity(ContinuousCapturesActivity.class).setup().get();
        SurfaceView preview = screen.findViewById(R.id.continuous_captures_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        for (int shot = 1; shot <= 2; shot++) {
            screen.findViewById(R.id.continuous_captures_take_photo_button).performClick();
            TextView submit = screen.findViewById(R.id.continuous_captures_submit);
            String label = "(" + shot + ")";
            for (int i = 0; i < 500 && !submit.getText().toString().endsWith(label); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(submit.getText().toString(), submit.getText().toString().endsWith(label));
        }
        screen.findViewById(R.id.continuous_captures_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<?> paths = (List<?>) shadowOf(screen).getResultIntent().getSerializableExtra(ContinuousCapturesActivity.PICTURE_URL);
        assertEquals(2, paths.size());
        assertTrue(new File(String.valueOf(paths.get(0))).exists());
    }

    @Test
    public void appLockHookHearsOfAReturnFromOutsideButNotFromTheScreensOwnStart() {
        List<Activity> resumed = new ArrayList<>();
        ActivityHelper.getInstance().setLifecycleInterface(resumed::add);
        ActivityController<UpdatePasswordActivity> controller = Robolectric.buildActivity(UpdatePasswordActivity.class).setup();

        controller.get().startActivity(new Intent(Intent.ACTION_VIEW));
        controller.userLeaving().pause().stop().restart().start().resume();
        assertTrue(resumed.isEmpty());

        controller.userLeaving().pause().stop().restart().start().resume();
        assertEquals(1, resumed.size());
        assertEquals(controller.get(), resumed.get(0));
        controller.pause().resume();
        assertEquals(1, resumed.size());
        ActivityHelper.getInstance().setLifecycleInterface(null);
        assertFalse(controller.get().isFinishing());
    }
}
