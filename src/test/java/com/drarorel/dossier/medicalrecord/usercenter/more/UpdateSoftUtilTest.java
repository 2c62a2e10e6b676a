package com.drarorel.dossier.medicalrecord.usercenter.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.update.ForceUpdateManager;
import com.drarorel.dossier.update.UpdateAppService;
import com.drarorel.dossier.update.VersionInfo;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The user centre's update check (UpdateSoftUtil through EPocketAsyncTask) against the old update
 * check of the stand-in (stubserver.UpgradeRoutes, url.www /rest/conf/checkUpdate): the silent check
 * tells its listener whether a newer version is offered; the user's check offers it in a dialog whose
 * button has UpdateAppService download it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class UpdateSoftUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "update-token");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsonObject offered = new JsonObject();
        offered.addProperty("versionCode", 999);
        offered.addProperty("updateStatus", ForceUpdateManager.RECOMMEND_UPDATE);
        offered.addProperty("title", "New version");
        offered.addProperty("message", "Faster sync");
        offered.addProperty("url", "http://127.0.0.1:9/medchart.apk");
        StandInApplication.server.<JsonObject>store("app-versions").put("android", offered);
    }

    @After
    public void tearDown() {
        StandInApplication.server.store("app-versions").clear();
    }

    @Test
    public void silentCheckTellsItsListenerOfTheNewerVersion() throws Exception {
        List<Boolean> found = new ArrayList<>();
        UpdateSoftUtil updateSoftUtil = new UpdateSoftUtil();
        updateSoftUtil.setGetAppUpdateInfoInterface(found::add);
        updateSoftUtil.GetAppUpdateInfoFromServiceAsyncTask(activity, true).execute();
        await(() -> found.isEmpty() ? null : found);
        assertEquals(true, found.get(0));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void usersCheckOffersTheVersionAndItsButtonDownloadsIt() throws Exception {
        new UpdateSoftUtil().GetAppUpdateInfoFromServiceAsyncTask(activity, false).execute();
        MaterialDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), download.getComponent().getClassName());
        VersionInfo versionInfo = (VersionInfo) download.getSerializableExtra("VersionInfo");
        assertEquals("http://127.0.0.1:9/medchart.apk", versionInfo.getApk_path());
    }

    private static <T> T await(Callable<T> check) throws Exception {
        T found = null;
        for (int i = 0; i < 150 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            found = check.call();
        }
        assertNotNull(found);
        return found;
    }
}
