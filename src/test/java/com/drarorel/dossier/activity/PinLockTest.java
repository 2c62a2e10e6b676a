package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.medicalrecord.usercenter.more.AccountsSafetyActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.activities.SafetyVerificationActivity;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.obleren.xDesign.customview.pwdview.NumberKeyboardView;
import com.welveza.utils.SecurityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's PIN lock: setting it from the account safety page, and the lock screen on return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class PinLockTest {
    private Map<String, String> tokens;

    @Before
    public void signIn() {
        SecurityUtil.setStartNewActivity(false);
    // an earlier test's launches leave it set (no leave hint follows them here)
        tokens = StandInApplication.server.store("tokens");
        tokens.put("pin-token", "1001");
        Profile profile = new Profile("Li Lei");
        profile.setUserId(1001);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "pin-token");
    }

    @After
    public void unlock() {
        // the lock's store outlives the test in this sandbox: a later start would meet the lock
        AppUseStateShareService.getInstance().setOpenMyPD(false);
        AppUseStateShareService.getInstance().setMyPDedit("");
        AppUseStateShareService.getInstance().clearPdTimes();
    }

    @Test
    public void newPinFromAccountSafetyIsStoredAndTurnsTheLockOn() {
        Activity safety = Robolectric.buildActivity(AccountsSafetyActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) safety.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(0).performClick();
        Activity index = Robolectric.buildActivity(IndexPdActivity.class, next(safety)).setup().get();
        index.findViewById(R.id.creter_pd_ll).performClick();

        Activity set = submit(next(index), null, "1234", "1234");
        assertTrue(set.isFinishing());
        assertTrue(AppUseStateShareService.getInstance().isOpenMyPD());
        assertEquals("1234", AppUseStateShareService.getInstance().getMyPD());
    }

    @Test
    public void indexPageChangesThePinOnlyWithTheOldOneAndClosesTheLock() {
        lockWith("1234");
        Activity index = Robolectric.buildActivity(IndexPdActivity.class).setup().get();
        index.findViewById(R.id.edit_pd_ll).performClick();
        Intent modify = next(index);
        assertFalse(submit(modify, "9999", "5678", "5678").isFinishing());
        assertTrue(submit(modify, "1234", "5678", "5678").isFinishing());
        assertEquals("5678", AppUseStateShareService.getInstance().getMyPD());

        index.findViewById(R.id.creter_pd_ll).performClick();
        assertTrue(submit(next(index), null, null, "5678").isFinishing());
        assertFalse(AppUseStateShareService.getInstance().isOpenMyPD());
    }

    @Test
    public void returningToAScreenAsksForThePinWithBackBlocked() {
        lockWith("1234");
        ActivityController<SafetyVerificationActivity> screen = Robolectric.buildActivity(SafetyVerificationActivity.class).setup();
        screen.userLeaving().pause().stop().restart().start().resume();
        Intent lock = next(screen.get());
        assertEquals(OpenPdActivity.class.getName(), lock.getComponent().getClassName());

        OpenPdActivity open = Robolectric.buildActivity(OpenPdActivity.class, lock).setup().get();
        assertTrue(open.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        type(open, "1235");
        assertFalse(open.isFinishing());
        type(open, "1234");
        assertTrue(open.isFinishing());
        assertEquals(1, AppUseStateShareService.getInstance().getPdTimes());

        // the record screens lock when the user leaves them
        ActivityController<AccountsSafetyActivity> safety = Robolectric.buildActivity(AccountsSafetyActivity.class).setup();
        safety.userLeaving();
        assertEquals(OpenPdActivity.class.getName(), next(safety.get()).getComponent().getClassName());
    }

    @Test
    public void fiveWrongPinsLogTheUserOutOnTheServer() throws Exception {
        lockWith("1234");
        Intent lock = new Intent().putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
        OpenPdActivity open = Robolectric.buildActivity(OpenPdActivity.class, lock).setup().get();
        for (int i = 0; i < AppUseStateShareService.CHECK_PD_MAX_TIMES - 1; i++) {
            type(open, "0000");
        }
        assertTrue(UserSystemUtil.hasUserLogin());
        type(open, "0000");
        for (int i = 0; i < 500 && tokens.containsKey("pin-token") | ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertFalse(tokens.containsKey("pin-token"));
        assertFalse(UserSystemUtil.hasUserLogin());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(AccessControlActivity.class.getName(), next(open).getComponent().getClassName());
        assertTrue(open.isFinishing());
    }

    @Test
    public void safetyVerificationConfirmsTheSmsCodeOfTheBoundMobileAndReturnsOk() throws Exception {
        Account mobile = new Account();
        mobile.setType(Account.Type.MOBILE);
        mobile.setAccount("13800000019");
        mobile.setStatus(Status.VALID);
        NewUserInfoSharedPreference.saveAccounts(RuntimeEnvironment.getApplication(), Collections.singletonList(mobile));
        Map<String, String> captchas = StandInApplication.server.store("captchas");
        SafetyVerificationActivity screen = Robolectric.buildActivity(SafetyVerificationActivity.class).setup().get();
        screen.findViewById(R.id.tv_get_verification).performClick();
        for (int i = 0; i < 500 && !captchas.containsKey("PASSWORD_LOCK/13800000019"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ((EditText) screen.findViewById(R.id.et_verification)).setText(captchas.get("PASSWORD_LOCK/13800000019"));
        screen.findViewById(R.id.btn_confirm).performClick();
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private static void lockWith(String pin) {
        AppUseStateShareService.getInstance().setOpenMyPD(true);
        AppUseStateShareService.getInstance().setMyPDedit(pin);
    }

    private static Activity submit(Intent to, String old, String pin, String again) {
        Activity set = Robolectric.buildActivity(SetPdActivity.class, to).setup().get();
        for (Object[] field : new Object[][]{{R.id.old_pd_et, old}, {R.id.new_pd_et, pin}, {R.id.quit_pd_et, again}}) {
            if (field[1] != null) {
                ((EditText) set.findViewById((Integer) field[0])).setText((String) field[1]);
            }
        }
        set.findViewById(R.id.pdate_password_submit).performClick();
        return set;
    }

    private static void type(Activity open, String pin) {
        NumberKeyboardView keyboard = open.findViewById(R.id.num_keyboard);
        for (char digit : pin.toCharArray()) {
            keyboard.onItemClick(null, null, digit == '0' ? 10 : digit - '1', 0);
        }
    }

    private static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }
}
