package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The boot ad, as the start shows it when an ad picture is kept from an earlier start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class BootAdActivityTest {

    /** The stand-in outlives the test in this sandbox: later starts must find no boot ad. */
    @After
    public void removeAd() {
        StandInApplication.server.store("ads").remove("7");
        MySharedPreferences.setBootBanner(null);
    }

    /** The boot ad that a start shows after an earlier start kept the ad service's ad (with this link, if any). */
    private static BootAdActivity keptAdScreen(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.saveLastVersion(app, XSLApplicationLike.appVersionInfo().versionCode);
        MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());   // the policy was checked today
        // the ad service's boot ad (location 9), its picture on the stand-in
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        StandInApplication.server.<byte[]>store("oss-files").put("ad/7/boot.png", png.toByteArray());
        JsonObject ad = new JsonObject();
        ad.addProperty("bannerId", 7);
        ad.addProperty("location", "9");
        ad.addProperty("title", "boot ad");
        ad.addProperty("picUrl", StandInApplication.server.baseUrl("url.media_center") + "files/ad/7/boot.png");
        ad.addProperty("actionParam", link);
        StandInApplication.server.<JsonObject>store("ads").put("7", ad);

        // a start keeps the ad and its picture; the next start shows it
        MainLoadingActivityTest.next(Robolectric.buildActivity(MainLoadingActivity.class).setup().get());
        for (int i = 0; i < 100 && MySharedPreferences.getBootBanner() == null; i++) {
            Thread.sleep(50);
        }
        Intent shown = MainLoadingActivityTest.next(Robolectric.buildActivity(MainLoadingActivity.class).setup().get());
        assertEquals(BootAdActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(BootAdActivity.class, shown).setup().get();
    }

    @Test
    public void keptAdShowsWithItsCountdownAndSkipGoesOnToTheSignedOutEntry() throws Exception {
        BootAdActivity screen = keptAdScreen(null);
        assertNotNull(((ImageView) screen.findViewById(R.id.ad_image)).getDrawable());
        Button skip = screen.findViewById(R.id.skip_btn);
        assertEquals(screen.getString(R.string.skip_by_seconds, 5), skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.skip_by_seconds, 4), skip.getText().toString());

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife's debounce lets the next tap through
        assertEquals(AccessControlActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedAdOpensItsPageAndTheStartGoesOnOnlyWhenThePageCloses() throws Exception {
        String link = StandInApplication.server.baseUrl("url.ad") + "page/7";
        BootAdActivity screen = keptAdScreen(link);
        screen.findViewById(R.id.ad_image).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);   // the countdown ends while the page is open
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(AccessControlActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
