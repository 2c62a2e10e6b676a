package com.drarorel.dossier.medicalrecord.usercenter.more;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.set.PushManageActivity;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.UserSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, as the user centre's settings row opens it (a plain intent). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class SettingActivityTest {

    @Test
    public void settingsShowTheLockStateAndKeepTheOfflineSwitch() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        TextView protectMark = settings.findViewById(R.id.protect_mark);
        assertEquals(settings.getString(R.string.setting_unprotect), protectMark.getText().toString());

        // the store outlives the test in this sandbox: both values go back as they were
        boolean offline = AppUseStateShareService.getInstance().getOfflineModeState();
        try {
            ToggleButton offlineSwitch = settings.findViewById(R.id.setting_main_offline_mode);
            assertEquals(offline, offlineSwitch.isChecked());
            offlineSwitch.performClick();
            assertEquals(!offline, AppUseStateShareService.getInstance().getOfflineModeState());

            // the lock turned on elsewhere (account safety) shows when the screen comes back
            AppUseStateShareService.getInstance().setOpenMyPD(true);
            controller.pause().resume();
            assertEquals(settings.getString(R.string.setting_protected), protectMark.getText().toString());
        } finally {
            AppUseStateShareService.getInstance().setOfflineModeState(offline);
            AppUseStateShareService.getInstance().setOpenMyPD(false);
        }
    }

    @Test
    public void signedInRowsSetQualityAndPushAndOpenTheirScreens() throws Exception {
        signIn();
        String user = UserSystemUtil.getCurrentUserId();
        boolean hd = AppUseStateShareService.getInstance().getSaveHDImg();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        try {
            settings.findViewById(R.id.setting_main_btn_saveHDImg).performClick();
            SetImgQualityActivity quality = next(settings, SetImgQualityActivity.class).get();
            ((RadioGroup) quality.findViewById(1).getParent()).check(hd ? 2 : 1);   // standard (2) or HD (1)
            quality.finish();
            controller.pause().resume();
            assertEquals(settings.getString(hd ? R.string.setting_saveHDImg_false : R.string.setting_saveHDImg_true),
                    ((TextView) settings.findViewById(R.id.setting_main_saveHDImg_flag_view)).getText().toString());
        } finally {
            AppUseStateShareService.getInstance().setSaveHDImg(hd);
        }

        settings.findViewById(R.id.setting_main_btn_sdmanage).performClick();
        assertEquals(SdManageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_manage_push).performClick();
        PushManageActivity push = next(settings, PushManageActivity.class).get();
        push.findViewById(R.id.push_manage_patient_close).performClick();
        push.findViewById(R.id.push_manage_close).performClick();
        idle();
        assertEquals(0, (int) StandInApplication.server.<Integer>store("push-settings").get(user + "/followup"));
        assertEquals(0, (int) StandInApplication.server.<Integer>store("push-settings").get(user + "/social"));
        assertEquals(PushManageActivity.PUSH_STATUS_IS_NOT_REMIND, MySharedPreferences.getPushStatus());
        settings.findViewById(R.id.setting_accounts_safety).performClick();
        assertEquals(AccountsSafetyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.usercenter_main_btn_more).performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void signOutEndsTheSessionAndGoesToTheSignedOutEntry() throws Exception {
        signIn();
        String token = UserSystemUtil.getUserToken();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.setting_main_btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.obleren.xDesign.R.id.alert_right_button).performClick();   // confirmed
        android.content.Intent entry = null;
        for (int i = 0; i < 30 && entry == null; i++) {
            idle();
            entry = shadowOf(settings).getNextStartedActivity();
        }
        assertEquals(AccessControlActivity.class.getName(), entry.getComponent().getClassName());
        assertFalse(UserSystemUtil.hasUserLogin());
        assertFalse(StandInApplication.server.store("tokens").containsKey(token));   // the server's session ended too
        assertTrue(settings.isFinishing());
        controller.destroy();
    }
}
