package com.welveza.medchart.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.google.gson.JsonObject;
import com.welveza.ad.AdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The banner over the records list (tab 0 of the main screen): a tap is reported and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MedicalRecordsBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        com.drarorel.dossier.dao.UserDataBaseUpdateTool.changeUserDatabase();   // DAO singletons: this test's databases
        server = StandInServer.startForApp(app);
        // the client as AdServiceHttpClient builds it, on this run's settings (ApiUrls reads them once per process)
        ReflectionHelpers.setStaticField(com.welveza.ad.network.AdServiceHttpClient.class, "adSystemService",
                com.welveza.ad.network.ServiceGenerator.createRxService(app, com.welveza.ad.network.service.AdSystemService.class,
                        com.obleren.base.utils.PropertyUtils.getAdUrl()));
        int id = 41;
        {
            JsonObject ad = new JsonObject();
            ad.addProperty("bannerId", id);
            ad.addProperty("location", AdService.BANNER_LOCATION_MEDICAL_RECORD_HOME);
            ad.addProperty("title", "ad " + id);
            ad.addProperty("picUrl", server.baseUrl("files") + id + ".png");
            ad.addProperty("action", AdService.ActionType.URL_INNER);
            ad.addProperty("actionParam", "https://example.invalid/" + id);
            server.<JsonObject>store("ads").put(String.valueOf(id), ad);
        }
    }

    @After
    public void tearDown() throws Exception {
        com.drarorel.dossier.dao.UserDataBaseUpdateTool.changeUserDatabase();
        server.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The banner's page (it holds the ad's click listener). */
    private static ImageView page(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = page(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tapOnTheRecordsBannerIsReportedAndOpensItsPage() throws Exception {
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View container = main.findViewById(R.id.banner_container);
        await(() -> container.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, container.getVisibility());

        ImageView first = page(main.findViewById(R.id.medical_records_banner));
        assertNotNull(first);
        first.performClick();
        await(() -> server.store("ad-clicks").size() == 1);

        JsonObject click = server.<JsonObject>store("ad-clicks").get("1");
        assertEquals(41, click.get("bannerId").getAsInt());
        assertEquals(0, click.get("rank").getAsInt());
        await(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.invalid/41", opened.getStringExtra("url"));
    }
}
