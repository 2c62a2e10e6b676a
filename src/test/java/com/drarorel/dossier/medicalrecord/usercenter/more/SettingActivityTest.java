package com.drarorel.dossier.medicalrecord.usercenter.more;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
}
