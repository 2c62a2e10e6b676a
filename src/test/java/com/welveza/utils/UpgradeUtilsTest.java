package com.welveza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.db.DossierBaseHelper;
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

    @Test
    public void recordsOfAnOlderVersionsFileKeepTheirColumnsThroughTheDatabaseUpgrade() throws Exception {
        // a file first made at version 1 and upgraded by the older app's scripts to version 23
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old_dossier.db"), null);
        old.execSQL("CREATE TABLE medicalrecord (id integer primary key autoincrement, uid txt default null, userid txt default null, encountertime text default null, casecode text default null, casecodetype text default null, department text default null, patientname text default null, gender text default null, age text default null, ageunit text default null, birthday text default null, basicinformation text default null, contactpersonname text default null, cell text default null, patientoccupation text default null, introducer text default null, address text default null, email text default null, tel text default null, othermemo text default null, othercasecodetype text default null, othercasecode text default null, createtime text default null, updatetime text default null, img text default null, record text default null, ver text default null, status text default null, uploadkey text default null, clientsource text default null, editstatus text default null, uploadstatus text default null)");
        old.execSQL("CREATE TABLE medicalrecord_affix (id integer primary key autoincrement, uid txt default null, userid txt default null, medicalrecorduid text default null, filesize text default null, filetype text default null, filepath text default null, timetag text default null, filetitle text default null, filedescription text default null, filenumorder text default null, timelength text default null, resolutionsize text default null, createtime text default null, updatetime text default null, attachtag text default null, attachtype text default null, editstatus text default null, uploadstatus text default null, attachmentuploadstatus text default null, status text default null)");
        old.execSQL("CREATE TABLE medicalrecord_diagnose (id integer primary key autoincrement, uid txt default null, userid txt default null, medicalrecorduid text default null, diagnose text default null, diagnosename text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null)");
        new DossierBaseHelper(app, "old_dossier.db").onUpgrade(old, 1, 23);
        old.execSQL("insert into medicalrecord (uid, patientname, groupid, idcardnumber, status) values ('r-1', 'Wang Fang', 'g-1', '110101', '1')");
        old.execSQL("insert into medicalrecord_affix (uid, medicalrecorduid, isocr, ocrreason, status, originaluid) values ('a-1', 'r-1', '1', 'blurred', '1', 'a-0')");
        old.execSQL("insert into medicalrecord_group (uid, groupname, uploadstatus, status, QuanPin, isDefault) values ('g-1', 'Heart', '1', '1', 'xinzang', 1)");
        old.setVersion(23);
        old.close();

        DossierBaseHelper helper = new DossierBaseHelper(app, "old_dossier.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals("Wang Fang|g-1|110101|1", row(db, "select patientname, groupid, idcardnumber, status from medicalrecord"));
        assertEquals("1|blurred|1|a-0", row(db, "select isocr, ocrreason, status, originaluid from medicalrecord_affix"));
        assertEquals("Heart|1|1|xinzang|1", row(db, "select groupname, uploadstatus, status, QuanPin, isDefault from medicalrecord_group"));
        helper.close();
    }

    private static String row(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            return values.toString();
        }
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
