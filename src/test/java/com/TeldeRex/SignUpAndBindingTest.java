package com.TeldeRex;

import static com.TeldeRex.PickersTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.AlvaTor.Dialog.PicReferDialog;
import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.usercenter.activities.RegisterSecondActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StandInServer;

/** Sign-up, SSO quick login, finding the password and binding a mobile through the old user service. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndBindingTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        UserServiceTestSupport.resetStores();
        UserServiceTestSupport.reset(UserInfoSharedPreference.class, "uiu");
        server = UserServiceTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        UserInfoSharedPreference.getInstance(app).saveUnLoginSessionkey("sk1");
    }

    @After
    public void tearDown() throws Exception {
        // a screen's last task hands its result on in this test, not in the next one
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
    }

    private static String sealed(Context app, String session) throws Exception {
        return AES_ForAndroid.parseByte2Base64Str(AES_ForAndroid.encrypt(session.getBytes("utf-8"),
                Md5Encrypt.md5(UserInfoSharedPreference.getInstance(app).getAESKey()).toUpperCase()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsRegistrationTakesTheReceiptCodeSentByThePhoneToStepTwo() throws Exception {
        Activity verify = Robolectric.buildActivity(SMSVerifyRegisterActivity.class,
                new Intent(app, SMSVerifyRegisterActivity.class).putExtra("mobile", "13900000002")).setup().get();
        TextView code = verify.findViewById(R.id.afum_sms_verify_register_main_text_receiptcode_view);
        await(() -> code.length() > 0);
        click(verify, R.id.afum_sms_verify_register_main_sender_btn); // opens the SMS app
        Intent sms = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(code.getText().toString(), sms.getStringExtra("sms_body"));
        server.store("tr.inbox").put("13900000002", sms.getStringExtra("sms_body")); // the phone sent it
        shadowOf(verify).receiveResult(sms, Activity.RESULT_OK, null);
        await(verify::isFinishing);

        Intent next = shadowOf(verify).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(SMSRegisterActivity.class, next).setup().get();
        type(register, R.id.afum_sms_register_main_txt_pwd, "secret123");
        click(register, R.id.afum_sms_register_main_btn_register);
        await(register::isFinishing);
        assertEquals(RegisterSecondActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret123", server.store("tr.accounts").get("13900000002"));
        assertTrue(UserInfoSharedPreference.getInstance(app).getLoginState());
    }

    @Test
    public void signUpRefusesARegisteredMobileThenRegistersANewOneWithItsCode() throws Exception {
        server.store("tr.accounts").put("13900000003", "taken1");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_main_txt_telphone, "13900000003");
        click(register, R.id.register_main_btn_checking);
        await(() -> ShadowDialog.getLatestDialog() != null); // offers to log in instead
        assertTrue(server.store("tr.codes").isEmpty());

        type(register, R.id.register_main_txt_telphone, "13900000004");
        click(register, R.id.register_main_btn_checking);
        await(() -> server.store("tr.codes").containsKey("13900000004"));
        type(register, R.id.register_main_txt_testingpwd, server.<String>store("tr.codes").get("13900000004"));
        type(register, R.id.register_main_txt_pwd, "secret456");
        click(register, R.id.register_main_btn_register);
        await(register::isFinishing);
        assertEquals(RegisterSecondActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret456", server.store("tr.accounts").get("13900000004"));
    }

    @Test
    public void quickLoginKeepsTheSsoUser() throws Exception {
        UserInfoVO sso = new UserInfoVO();
        sso.setId(21);
        sso.setUsername("sso21");
        sso.setMobile("13900000021");
        sso.setSessionKey(sealed(app, "sk21"));
        Activity quick = Robolectric.buildActivity(QuickLoginActivity.class,
                new Intent(app, QuickLoginActivity.class).putExtra(QuickLoginActivity.IntentParam_UserInfo, sso)).setup().get();
        click(quick, R.id.quick_login_main_login_btn);
        await(quick::isFinishing);
        assertEquals("sso21", UserInfoShareprefrence.getInstance(app).getUserName());
        assertEquals("sk21", UserInfoShareprefrence.getInstance(app).getLocalSessionKey());
    }

    @Test
    public void quickLoginGreetsAnSsoUserWithoutARealNameWithoutTheWordNull() throws Exception {
        UserInfoVO sso = new UserInfoVO();
        sso.setId(22);
        sso.setUsername("sso22");
        Activity quick = Robolectric.buildActivity(QuickLoginActivity.class,
                new Intent(app, QuickLoginActivity.class).putExtra(QuickLoginActivity.IntentParam_UserInfo, sso)).setup().get();
        assertEquals(app.getString(R.string.QuickLoginActivity_info_pre) + app.getString(R.string.QuickLoginActivity_info_suffix), ((TextView) quick.findViewById(R.id.quick_login_main_userrefer_txt)).getText().toString());
    }

    @Test
    public void findPasswordByMobileSetsTheNewOneAndByEmailSendsAMail() throws Exception {
        server.store("tr.accounts").put("13900000005", "forgot1");
        server.store("tr.accounts").put("doc5@example.org", "forgot2");
        Activity find = Robolectric.buildActivity(FindPwdActivity.class,
                new Intent(app, FindPwdActivity.class).putExtra(FindPwdActivity.INTENT_ACCOUNT, "13900000005")).setup().get();
        click(find, R.id.afum_mobile_findpwd_fragment_btn_checking);
        await(() -> server.store("tr.codes").containsKey("13900000005"));
        type(find, R.id.afum_mobile_findpwd_fragment_txt_testingpwd, server.<String>store("tr.codes").get("13900000005"));
        type(find, R.id.afum_mobile_findpwd_fragment_txt_pwd, "remember7");
        click(find, R.id.afum_mobile_findpwd_fragment_submit_btn);
        await(find::isFinishing);
        assertEquals("remember7", server.store("tr.accounts").get("13900000005"));

        Activity byEmail = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        click(byEmail, R.id.findpwd_main_email_btn);
        type(byEmail, R.id.afum_email_findpwd_fragment_email_edt, "doc5@example.org");
        click(byEmail, R.id.afum_email_findpwd_fragment_btn_sendemail);
        await(() -> ShadowDialog.getLatestDialog() instanceof PicReferDialog);
        assertEquals("password mail sent to doc5@example.org",
                ((PicReferDialog) ShadowDialog.getLatestDialog()).getContextTxt().getText().toString());
    }

    @Test
    public void bindingAMobileNeedsItsCode() throws Exception {
        UserInfoVO user = new UserInfoVO();
        user.setId(30);
        user.setSessionKey(sealed(app, "sk30"));
        UserInfoSharedPreference.getInstance(app).saveUserInfo(user);
        server.store("tr.users").put("sk30", "{\"id\":30,\"username\":\"doc30\"}");
        Activity tie = Robolectric.buildActivity(TieMobileActivity.class).setup().get();
        type(tie, R.id.afum_tie_mobile_main_txt_telphone, "13900000030");
        click(tie, R.id.afum_tie_mobile_main_btn_checking);
        await(() -> server.store("tr.codes").containsKey("13900000030"));
        type(tie, R.id.afum_tie_mobile_main_txt_testingpwd, "000000");
        type(tie, R.id.afum_tie_mobile_main_edit_pwd, "pass30");
        click(tie, R.id.afum_tie_mobile_main_btn_submit);
        await(() -> ShadowDialog.getLatestDialog() != null && server.mockWebServer().getRequestCount() == 2);
        assertFalse(server.<String>store("tr.users").get("sk30").contains("13900000030"));

        type(tie, R.id.afum_tie_mobile_main_txt_testingpwd, server.<String>store("tr.codes").get("13900000030"));
        click(tie, R.id.afum_tie_mobile_main_btn_submit);
        await(() -> server.<String>store("tr.users").get("sk30").contains("13900000030"));
    }

    @Test
    public void activationByRegistrationLogsTheUserIn() throws Exception {
        server.store("tr.accounts").put("13900000040", "old40");
        Activity active = Robolectric.buildActivity(MobileActiveByRegActivity.class,
                new Intent(app, MobileActiveByRegActivity.class).putExtra(MobileActiveByRegActivity.INTENT_MOBILE, "13900000040")).setup().get();
        click(active, R.id.afum_mobile_active_reg_main_btn_checking);
        await(() -> server.store("tr.codes").containsKey("13900000040"));
        type(active, R.id.afum_mobile_active_reg_main_txt_testingpwd, server.<String>store("tr.codes").get("13900000040"));
        type(active, R.id.afum_mobile_active_reg_main_txt_pwd, "new40pass");
        click(active, R.id.afum_mobile_active_reg_main_submit_btn);
        await(active::isFinishing);
        assertEquals("new40pass", server.store("tr.accounts").get("13900000040"));
        assertTrue(UserInfoSharedPreference.getInstance(app).getLoginState());
    }

    @Test
    public void emailActivationResendsTheMailAndLogsInWithThePassword() throws Exception {
        server.store("tr.accounts").put("doc50@example.org", "pass50");
        UserInfoVO user = new UserInfoVO();
        user.setEmail("doc50@example.org");
        user.setUserpassword("pass50");
        Activity active = Robolectric.buildActivity(EmailActiveActivity.class,
                new Intent(app, EmailActiveActivity.class).putExtra(EmailActiveActivity.INTENT_USERINFO, user)
                        .putExtra(EmailActiveActivity.INTENT_REFERINFO, "not active yet")).setup().get();
        click(active, R.id.afum_email_active_main_sendemail_btn);
        await(() -> ShadowDialog.getLatestDialog() instanceof PicReferDialog);
        assertEquals("activation mail sent to doc50@example.org",
                ((PicReferDialog) ShadowDialog.getLatestDialog()).getContextTxt().getText().toString());
        click(active, R.id.afum_email_active_main_submit_btn);
        await(active::isFinishing);
        assertTrue(UserInfoSharedPreference.getInstance(app).getLoginState());
    }

    @Test
    public void anOldUserIsActivatedWithTheCodeSentToTheMobile() throws Exception {
        UserInfoVO user = new UserInfoVO();
        user.setId(60);
        user.setSessionKey(sealed(app, "sk60"));
        UserInfoSharedPreference.getInstance(app).saveUserInfo(user);
        server.store("tr.users").put("sk60", "{\"id\":60,\"username\":\"old60\"}");
        Activity verify = Robolectric.buildActivity(UserVerityActivity.class).setup().get();
        type(verify, R.id.afum_userverify_main_txt_telphone, "13900000060");
        click(verify, R.id.afum_userverify_main_btn_checking);
        await(() -> server.store("tr.codes").containsKey("13900000060"));
        type(verify, R.id.afum_userverify_main_txt_testingpwd, server.<String>store("tr.codes").get("13900000060"));
        click(verify, R.id.userverify_main_submit_btn);
        await(verify::isFinishing);
        assertEquals("13900000060", UserInfoSharedPreference.getInstance(app).getUserInfo().getMobile());
        assertTrue(UserInfoSharedPreference.getInstance(app).getUserInfo().isAuthenticatemobile());
    }
}
