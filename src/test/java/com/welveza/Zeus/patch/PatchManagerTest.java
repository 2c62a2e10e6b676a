package com.welveza.Zeus.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obleren.base.utils.PropertyUtils;
import com.welveza.Zeus.Utils.FileUtils;
import com.welveza.Zeus.Utils.SharedPreferenceUtils;
import com.welveza.Zeus.activity.UpdateDialogActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;
import stubserver.ZeusPatchRoutes;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {
    private StandInServer server;
    private HandlerThread worker;

    @After
    public void tearDown() throws Exception {
        server.close();
        worker.quit();
    }

    @Test
    public void newerPatchIsDownloadedCheckedAndOffersARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        Properties props = new Properties();
        try (InputStream in = app.getResources().openRawResource(com.drarorel.dossier.R.raw.app)) {
            props.load(in);
        }
        PropertyUtils.initProperties(server.settings(props));
        byte[] patch = "patch-classes".getBytes(StandardCharsets.UTF_8);
        File tmp = File.createTempFile("patch", ".jar");
        FileUtils.write(new ByteArrayInputStream(patch), tmp.getPath());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        ZeusPatchRoutes.publish(server, version, 2, patch, FileUtils.getMd5ByFile(tmp.getPath()), false);

        worker = new HandlerThread("zeus");
        worker.start();
        PatchManager.checkHotFix(app, new Handler(Looper.getMainLooper()), new Handler(worker.getLooper()));

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no restart dialog", started);
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        PatchInfoHttpResult.PatchInfo saved = SharedPreferenceUtils.getPatchInfo(app);
        assertEquals(2, saved.getPatchVersion());
        assertEquals(2, ((PatchInfoHttpResult.PatchInfo) started.getSerializableExtra("PATCH_INFO")).getPatchVersion());
    }
}
