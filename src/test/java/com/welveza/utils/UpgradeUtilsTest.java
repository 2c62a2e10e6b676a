package com.welveza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.google.gson.JsonObject;
import com.obleren.xDesign.alert.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubserver.OceanRoutes;

/**
 * The in-app upgrade: once the main tabs show, the start's lifecycle callback asks the upgrade
 * service (stand-in: stubserver.UpgradeRoutes); a newer version is offered in UpgradeUtils' dialog,
 * whose upgrade button downloads the APK and opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class UpgradeUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        UserDataBaseUpdateTool.changeUserDatabase();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's folders in a static cache, while every test gets new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        // the start's Ralph step sets up TaskMan on the task service
        Method initRalph = ExtraWorkInitHelper.class.getDeclaredMethod("initRalph");
        initRalph.setAccessible(true);
        initRalph.invoke(new ExtraWorkInitHelper(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @After
    public void tearDown() {
        UpgradeUtils.destroyDialog();
        StandInApplication.server.store("app-upgrades").clear();
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void newerVersionIsOfferedOnTheMainTabsAndItsUpgradeInstallsTheDownload() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 7};
        JsonObject offered = new JsonObject();
        offered.addProperty("versionCode", 999);
        offered.addProperty("title", "New version");
        offered.addProperty("version", "5.0.0");
        offered.addProperty("msg", "faster records");
        offered.addProperty("force", false);
        offered.addProperty("url", OceanRoutes.publishFile(StandInApplication.server, "medchart-5.apk", apk));
        StandInApplication.server.<JsonObject>store("app-upgrades").put("medchart", offered);

        Robolectric.buildActivity(MainTabActivity.class).setup();
        UpgradeDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog
                ? (UpgradeDialog) ShadowDialog.getLatestDialog() : null);
        dialog.findViewById(R.id.button_upgrade).performClick();

        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalCacheDir(), "medchart-5.apk").toPath()));
    }

    private static <T> T await(java.util.concurrent.Callable<T> check) throws Exception {
        T found = null;
        for (int i = 0; i < 250 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            found = check.call();
        }
        assertNotNull(found);
        return found;
    }
}
