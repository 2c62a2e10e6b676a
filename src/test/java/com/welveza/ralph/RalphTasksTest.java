package com.welveza.ralph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import com.drarorel.dossier.R;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.obleren.xDesign.alert.UpgradeDialog;
import com.welveza.ralphlib.plugin.ShowDialogPlugin;
import com.welveza.ralphlib.view.SuperDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import stubserver.OceanRoutes;
import stubserver.StandInServer;

/** Tasks published on the task service run through TaskMan as the app's start registers it. */
@RunWith(RobolectricTestRunner.class)
public class RalphTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The start's Ralph step: TaskMan.init, the app's actions and plugin, then the task lookup. */
    private void startRalph() throws Exception {
        Method initRalph = ExtraWorkInitHelper.class.getDeclaredMethod("initRalph");
        initRalph.setAccessible(true);
        initRalph.invoke(new ExtraWorkInitHelper(activity));
    }

    private JsonObject awaitReport(String uid) throws InterruptedException {
        for (int i = 0; i < 500 && !OceanRoutes.reports(server).containsKey(uid); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        JsonObject report = OceanRoutes.reports(server).get(uid);
        assertNotNull("no report for " + uid, report);
        return report;
    }

    /** Waits for the tasks' dialog of the given kind to show. */
    private static Dialog awaitDialog(Class<? extends Dialog> kind) throws InterruptedException {
        for (int i = 0; i < 500 && !kind.isInstance(ShadowDialog.getLatestDialog()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no " + kind.getSimpleName(), kind.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("data".getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void fileTasksListAndDeleteInsideTheirBaseDirOnly() throws Exception {
        File log = write(new File(app.getCacheDir(), "logs/a.log"));
        File userFile = write(new File(IOUtils.makeUserDir(app, UserSystemUtil.getCurrentUserId()), "old/b.txt"));
        File outside = write(new File(app.getFilesDir(), "keep.txt"));
        String list = OceanRoutes.publishTask(server, 4, "{\"type\":1,\"pathType\":2,\"path\":\"logs\"}");
        String delete = OceanRoutes.publishTask(server, 4, "{\"type\":2,\"pathType\":6,\"path\":\"old\"}");
        String escape = OceanRoutes.publishTask(server, 4, "{\"type\":2,\"pathType\":2,\"path\":\"../files/keep.txt\"}");
        startRalph();

        JsonObject listed = JsonParser.parseString(awaitReport(list).get("resultStr").getAsString()).getAsJsonObject();
        assertEquals("getFileList", listed.get("action").getAsString());
        assertEquals(4, listed.getAsJsonObject("logs").getAsJsonObject("a.log").get("length").getAsInt());
        assertTrue(log.exists());

        JsonObject deleted = JsonParser.parseString(awaitReport(delete).get("resultStr").getAsString()).getAsJsonObject();
        assertTrue(deleted.getAsJsonObject("old").has("b.txt"));
        assertFalse(userFile.exists());
        assertFalse(userFile.getParentFile().exists());

        JsonObject refused = JsonParser.parseString(awaitReport(escape).get("resultStr").getAsString()).getAsJsonObject();
        assertEquals(1, refused.size());
        assertTrue(outside.exists());
    }

    @Test
    public void hotFixTaskIsAcknowledgedAndAnInterruptingTaskStopsTheQueue() throws Exception {
        String hotFix = OceanRoutes.publishTask(server, 3, "{}", Collections.singletonMap("interrupt", true));
        String skipped = OceanRoutes.publishTask(server, 3, "{}");
        startRalph();
        JsonObject report = awaitReport(hotFix);
        assertEquals(1, report.get("result").getAsInt());
        assertEquals("已通知检查HotFix", report.get("resultStr").getAsString());
        Thread.sleep(300);
        assertFalse(OceanRoutes.reports(server).containsKey(skipped));

        String next = OceanRoutes.publishTask(server, 3, "{}");
        startRalph();
        awaitReport(next);
    }

    @Test
    public void updateWithoutAVersionCodeIsReportedFailedAndTheNextTaskRuns() throws Exception {
        String url = OceanRoutes.publishFile(server, "app-181.apk", new byte[] {'P', 'K', 3, 4});
        String uid = OceanRoutes.publishTask(server, 1, "{\"appVersion\":\"4.72.0\",\"url\":\"" + url + "\"}");
        String next = OceanRoutes.publishTask(server, 3, "{}");
        startRalph();
        awaitDialog(UpgradeDialog.class).findViewById(R.id.button_upgrade).performClick();

        assertEquals(-1, awaitReport(uid).get("result").getAsInt());
        awaitReport(next);
    }

    @Test
    public void noticeAfterTheAppCameBackFromTheBackgroundShowsOnItsScreen() throws Exception {
        startRalph();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop().restart().resume();
        String notice = OceanRoutes.publishTask(server, 5, "{\"title\":\"Notice\",\"msg\":\"Service tonight\"}");
        startRalph();

        AlertDialog dialog = (AlertDialog) awaitDialog(SuperDialog.class);
        assertEquals(screen.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ShowDialogPlugin.BUTTON_OK, awaitReport(notice).get("resultStr").getAsString());
    }

    @Test
    public void updateTaskShowsTheDialogThenDownloadsAndInstalls() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 9, 9};
        String url = OceanRoutes.publishFile(server, "app-180.apk", apk);
        String uid = OceanRoutes.publishTask(server, 1, "{\"appVersionCode\":\"180\",\"appVersion\":\"4.71.0\","
                + "\"msg\":\"fixes\",\"url\":\"" + url + "\",\"isForce\":false}");
        startRalph();
        UpgradeDialog dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof UpgradeDialog) {
                dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_upgrade).performClick();

        JsonObject report = awaitReport(uid);
        assertEquals(0, report.get("result").getAsInt());
        File saved = new File(app.getExternalCacheDir(), "app-180.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
    }
}
