package com.drarorel.dossier.webview;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.ShownScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.followup.FollowupBloodGlucoseActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationDetailsActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.util.AppUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The web pages that the "me" tab and the other tabs open ([P3]): their options, headers and bridges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class TabWebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        StandInApplication.server.store("web-pages").clear();
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        ActivityController<T> controller = next(from, screen);
        opened.add(controller);
        return controller.get();
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** What the stand-in answers for the page's address (the WebView of the sandbox loads nothing). */
    static String served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.hasNext() ? all.next() : "";
        }
    }

    @Test
    public void meTabBlogPageKeepsItsOptionsAndAnswersThePagesBridgeCalls() throws Exception {
        signIn();
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup();
        opened.add(tabs);
        MainTabActivity main = tabs.get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        main.findViewById(R.id.usercenter_main_btn_apricot_blog).performClick();
        XSLWebViewActivity blog = open(main, XSLWebViewActivity.class);
        ShadowWebView page = shadowOf(blog.webView);
        assertEquals("https://blog.vendor.example/mobile", page.getLastLoadedUrl());   // no session key
        assertEquals(null, page.getLastAdditionalHttpHeaders());   // not a listed domain: no headers
        assertEquals(blog.getString(R.string.apricot_blog), text(blog, R.id.back_title_title));
        assertEquals(View.GONE, blog.socialShare.getVisibility());
        assertEquals(View.GONE, blog.menu.getVisibility());

        XSLWebViewActivity bridge = (XSLWebViewActivity) page.getJavascriptInterface("androidNative");
        bridge.setNavTitle("医生博客");
        bridge.showNavText("{\"text\":\"编辑\",\"callback\":\"window.edit()\"}");
        bridge.copyTextToClipboard("http://127.0.0.1:9/post/3");
        bridge.browseImage("{\"urls\":[\"http://127.0.0.1:9/a.png\",\"http://127.0.0.1:9/b.png\"],\"index\":1}");
        idle();
        assertEquals("医生博客", text(blog, R.id.back_title_title));
        assertEquals(View.VISIBLE, blog.menuText.getVisibility());
        assertEquals("编辑", blog.menuText.getText().toString());
        blog.menuText.performClick();
        assertEquals("window.edit()", page.getLastEvaluatedJavascript());
        assertEquals("http://127.0.0.1:9/post/3?appName=medchart",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        Intent images = shadowOf(blog).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/b.png", images.getStringArrayListExtra("urls").get(images.getIntExtra("index", 0)));

        bridge.close();
        idle();
        assertTrue(blog.isFinishing());
    }

    @Test
    public void bloodGlucosePageComesFromTheServerAndItsBridgeOpensTheCircleAndEducation() throws Exception {
        signIn();
        StandInApplication.server.<String>store("web-pages").put("url.med_admin/resource/0B32A19FFD464F445900B453B65CFA10",
                "<html><title>血糖</title></html>");
        ActivityController<FollowupBloodGlucoseActivity> glucose = Robolectric.buildActivity(FollowupBloodGlucoseActivity.class).setup();
        opened.add(glucose);
        glucose.get().findViewById(R.id.understand_blood_glucose).performClick();
        BannerContentActivity banner = open(glucose.get(), BannerContentActivity.class);
        String loaded = shadowOf(banner.webView).getLastLoadedUrl();
        assertEquals(AppUrls.BLOOD_GLUCOSE, loaded);
        assertEquals("<html><title>血糖</title></html>", served(loaded));
        assertEquals(banner.getString(R.string.understand_blood_sugar), text(banner, R.id.back_title_title));

        BannerContentActivity bridge = (BannerContentActivity) shadowOf(banner.webView).getJavascriptInterface("androidNative");
        bridge.goGroup("7");
        idle();
        Intent circle = shadowOf(banner).getNextStartedActivity();
        assertEquals(SocialWebViewActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(AppUrls.NEW_MEDICAL_CIRCLE_GROUP + "7", circle.getStringExtra(XSLWebViewActivity.WebViewOptions.EXTRA_WEB_VIEW_URL));
        assertTrue(circle.getBooleanExtra(XSLWebViewActivity.WebViewOptions.EXTRA_SHOW_MENU, false));

        bridge.goPatientEducation("{\"iD\":12,\"resourceName\":\"糖尿病饮食\",\"link\":\"http://127.0.0.1:9/r/12\"}");
        idle();
        Intent education = shadowOf(banner).getNextStartedActivity();
        assertEquals(FollowupPatientEducationDetailsActivity.class.getName(), education.getComponent().getClassName());
        bridge.goCreateCustomSolution();
        idle();
        assertEquals(FollowupUserDefinedSolutionModifyActivity.class.getName(), started(banner));
    }
}
