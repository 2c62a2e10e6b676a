package com.welveza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.PopupWindow;

import com.drarorel.dossier.R;
import com.google.gson.JsonObject;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The floating ad of the records tab: loaded for its location, shown, tapped, the tap reported. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        // the client as AdServiceHttpClient builds it, on this run's settings (ApiUrls reads them once per process)
        ReflectionHelpers.setStaticField(com.welveza.ad.network.AdServiceHttpClient.class, "adSystemService",
                com.welveza.ad.network.ServiceGenerator.createRxService(app, com.welveza.ad.network.service.AdSystemService.class,
                        com.obleren.base.utils.PropertyUtils.getAdUrl()));
        ad(31, AdService.BANNER_LOCATION_MEDICAL_FLOATING_WINDOW, AdService.OpenId.ONCE);
        ad(32, AdService.BANNER_LOCATION_MEDICAL_RECORD_HOME, AdService.OpenId.EVERY);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void ad(int id, int location, String openId) {
        JsonObject ad = new JsonObject();
        ad.addProperty("bannerId", id);
        ad.addProperty("location", location);
        ad.addProperty("title", "ad " + id);
        ad.addProperty("openId", openId);
        ad.addProperty("action", AdService.ActionType.URL_INNER);
        ad.addProperty("actionParam", "https://example.invalid/" + id);
        server.<JsonObject>store("ads").put(String.valueOf(id), ad);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void floatingAdIsShownOnceAndItsTapIsReported() throws Exception {
        List<BannerInfo> loaded = new ArrayList<>();
        AdService.loadBanners(app, AdService.BANNER_LOCATION_MEDICAL_FLOATING_WINDOW, loaded::addAll);
        await(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        BannerInfo banner = loaded.get(0);
        assertEquals(31, banner.getBannerId());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BannerInfo> tapped = new ArrayList<>();
        FloatingWindow window = FloatingWindow.showFloatingWindow(banner, R.drawable.placeholder_pic, activity,
                new FloatingWindow.OnFloatingADListener() {
                    @Override
                    public void onShow(BannerInfo bannerInfo) {
                    }

                    @Override
                    public void onClick(BannerInfo bannerInfo) {
                        tapped.add(bannerInfo);
                        // as the records tab reports it (MedChartDataAnalyzerHelper.trackBannerClick)
                        AdService.reportBannerClicked(activity, bannerInfo.getBannerId(), 0).subscribe(ok -> { }, Throwable::printStackTrace);
                    }
                });
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        window.findViewById(R.id.guide_img).performClick();
        assertEquals(1, tapped.size());
        assertFalse(popup.isShowing());
        await(() -> server.store("ad-clicks").size() == 1);
        JsonObject click = server.<JsonObject>store("ad-clicks").get("1");
        assertEquals(31, click.get("bannerId").getAsInt());
        // a ONCE ad is recorded as shown when it is dismissed
        assertFalse(AdService.isBanerShowed(activity, 31));
        assertTrue(AdService.isBanerShowed(activity, 32));
    }
}
