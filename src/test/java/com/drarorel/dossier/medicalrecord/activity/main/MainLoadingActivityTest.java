package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.UpdateUserDataActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import stubserver.PagesRoutes;

/**
 * The start: the manifest's Application (its settings pointed at the backend stand-in before it
 * reads them) and the launcher. Own sandbox (instrumentedPackages), so util.AppUrls is built by this
 * start, not by another test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MainLoadingActivityTest {

    @Test
    public void firstStartAsksConsentFetchesPolicyAndOpensGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInApplication.server.<PagesRoutes.Page>store("pages").put("privacy-medchart.html",
                new PagesRoutes.Page("<html>policy</html>", 1_700_000_000_000L));
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class, main).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        assertTrue(MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy());

        // first install: on to the guide pages
        assertEquals(ViewPagerActivity.class.getName(), next(loading).getComponent().getClassName());
        RecordedRequest policy;
        do {    // the start's other calls run beside it
            policy = StandInApplication.server.mockWebServer().takeRequest(5, TimeUnit.SECONDS);
        } while (!policy.getPath().matches("/url.wxpage_static/+privacy-medchart.html"));
        // just agreed: the policy's date is kept, so later starts ask only for a newer one
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", MySharedPreferences.getIfModifiedSince());
        assertEquals(XSLApplicationLike.appVersionInfo().versionCode,
                MySharedPreferences.getLastVersion(app));
    }

    @Test
    public void laterStartSignedOutOpensAccessControl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.saveLastVersion(app, XSLApplicationLike.appVersionInfo().versionCode);
        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        Intent started = next(loading);
        assertEquals(AccessControlActivity.class.getName(), started.getComponent().getClassName());
        Activity access = Robolectric.buildActivity(AccessControlActivity.class, started).setup().get();
        assertNotNull(access.findViewById(R.id.access_control_sign_up));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void laterStartSignedInOpensMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.saveLastVersion(app, XSLApplicationLike.appVersionInfo().versionCode);
        JsonObject profile = new JsonObject();   // a filled-in profile: no fill-in screen
        profile.addProperty("fullName", "Li Lei");
        RecordJobs.signIn(profile);

        MainLoadingActivity loading = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
        // first start of this account: the guest records are copied into its database first
        Intent copy = next(loading);
        assertEquals(UpdateUserDataActivity.class.getName(), copy.getComponent().getClassName());
        Robolectric.buildActivity(UpdateUserDataActivity.class, copy).setup();
        assertEquals(MainTabActivity.class.getName(), next(loading).getComponent().getClassName());
    }

    /** Runs the main looper (the start's delays) until the launcher starts the next screen. */
    public static Intent next(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the start stayed on " + from);
    }
}
