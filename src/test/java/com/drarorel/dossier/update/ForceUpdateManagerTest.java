package com.drarorel.dossier.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.OceanRoutes;

/**
 * The old forced update: the update check (stand-in: stubserver.UpgradeRoutes, url.www) answers a
 * forced version, a dialog that can't be dismissed offers it, and its button has UpdateAppService
 * download the APK and open the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class ForceUpdateManagerTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field roots = FileProvider.class.getDeclaredField("sCache");   // per-test folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the start's Ralph step: the installer hands the APK on through TaskMan's application
        Method initRalph = ExtraWorkInitHelper.class.getDeclaredMethod("initRalph");
        initRalph.setAccessible(true);
        initRalph.invoke(new ExtraWorkInitHelper(activity));
    }

    @After
    public void tearDown() {
        StandInApplication.server.store("app-versions").clear();
    }

    @Test
    public void forcedVersionIsOfferedInAModalDialogAndDownloadedForTheInstaller() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 1};
        JsonObject offered = new JsonObject();
        offered.addProperty("versionCode", 999);
        offered.addProperty("updateStatus", ForceUpdateManager.FORCE_UPDATE);
        offered.addProperty("title", "Update required");
        offered.addProperty("message", "This version is no longer served");
        offered.addProperty("url", OceanRoutes.publishFile(StandInApplication.server, "medchart-forced.apk", apk));
        StandInApplication.server.<JsonObject>store("app-versions").put("android", offered);

        new ForceUpdateManager(activity).doCheck();
        MaterialDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(UpdateAppService.class, download).create().startCommand(0, 1);
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalCacheDir(), "medchart-forced.apk").toPath()));
    }

    private static <T> T await(Callable<T> check) throws Exception {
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
