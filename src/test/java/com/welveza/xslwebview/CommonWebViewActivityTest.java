package com.welveza.xslwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.xslwebview.cookie.Domains;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.welveza.xslwebview.util.FileHelper;
import com.welveza.xslwebview.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StandInServer;

/** The web engine as its screens run it: page, JS object `xslwebview`, plugins, cookies, grants. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private <T extends Activity> T open(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("url", url)).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    private static String call(ShadowWebView shadow, String module, String method, String params, String callback) {
        ((XSLWebViewBridge) shadow.getJavascriptInterface("xslwebview")).exec(module, method, params, callback);
        ShadowLooper.idleMainLooper();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void loadsTheUrlAndAnswersJsCallsThroughTheXslwebviewObject() {
        String url = server.baseUrl("pages") + "page.html";
        CommonWebViewActivity activity = open(CommonWebViewActivity.class, url);
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        String js = call(shadow, "XSLNoSuchPlugin", "run", "{}", "cb1");
        assertTrue(js, js.startsWith("window.callbackFromNative(\"cb1\",false,") && js.contains("510"));
        // a default plugin: logged out, the user-system plugin shows the login dialog and sends nothing
        assertEquals(js, call(shadow, "XSLUserSystemPlugin", "revenue", "{}", "cb2"));

        // the page's own scheme reaches the screen's url-override plugin, which opens the login screen
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "welveza-medchart://goLoginPage");
        ShadowLooper.idleMainLooper();
        assertEquals(XslReactNativeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        for (String domain : Domains.getDomains()) {
            String cookies = CookieManager.getInstance().getCookie(domain);
            assertTrue(domain + ": " + cookies, cookies != null && cookies.contains("X-User-Token=")
                    && cookies.contains("X-User-Agent=") && cookies.contains("featureList="));
        }
    }

    @Test
    public void everyFileThePagesFileInputPicksReachesThePage() {
        CommonWebViewActivity activity = open(CommonWebViewActivity.class, server.baseUrl("pages") + "page.html");
        WebView webView = webView(activity);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        Uri first = Uri.parse("content://media/external/file/1");
        Uri second = Uri.parse("content://media/external/file/2");
        ClipData picked = ClipData.newRawUri("", first);
        picked.addItem(new ClipData.Item(second));
        Intent result = new Intent().setData(first);
        result.setClipData(picked);   // as a picker answers a multiple pick
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{first, second}, answers.get(0));
    }

    @Test
    public void aPhoneLinkOnADeviceWithoutADialerLeavesThePageOpen() {
        CommonWebViewActivity activity = open(CommonWebViewActivity.class, server.baseUrl("pages") + "page.html");
        WebView webView = webView(activity);
        shadowOf(app).checkActivities(true);   // as on a tablet: nothing handles the dial intent
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000000000"));
    }

    @Test
    public void communityScriptsAreServedFromTheLocalAssetCopy() throws Exception {
        CommonWebViewActivity activity = open(CommonWebViewActivity.class, server.baseUrl("pages") + "page.html");
        WebView webView = webView(activity);
        FileHelper.write(new ByteArrayInputStream("var local = 1;".getBytes("UTF-8")),
                FileHelper.getAssetDirPath(activity) + "/js/app.js");
        String base = "https://" + URLHelper.QUAN_WELVEZA_COM;

        WebResourceResponse local = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(base + "/js/app.js"));
        assertEquals("application/x-javascript", local.getMimeType());
        assertEquals("var local = 1;", new Scanner(local.getData(), "UTF-8").useDelimiter("\\A").next());
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(base + "/js/none.js")));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void navigationPluginPutsThePagesButtonsInTheTitleBarAndCallsThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewInterface engine = XSLWebViewEngine.create(activity);
        activity.setContentView(engine.getXSLWebView());
        engine.enablePlugins(Collections.singletonList(new XSLNavigationPlugin(engine) {
            public void closeCurrentWebView() {
            }

            public void openNewWebView(String callbackId, String params) {
            }
        }));
        ShadowWebView shadow = shadowOf(webView(activity));
        call(shadow, "XSLNavigationPlugin", "setRightButtons",
                "{\"buttons\":[{\"title\":\"Edit\",\"titleColor\":\"#f5b923\",\"click\":\"editAlbum\"}]}", "n1");

        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_right_theme_button).getVisibility());
        TextView button = activity.findViewById(R.id.back_title_right_text);
        assertEquals("Edit", button.getText().toString());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("window.callHandler(\"editAlbum\",\"\")", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void aPageMayHideItsRightButtonsWithoutListingAny() {
        UmbrellaWebViewActivity page = open(UmbrellaWebViewActivity.class, server.baseUrl("pages") + "page.html");
        call(shadowOf(webView(page)), "XSLNavigationPlugin", "setRightButtons", "{\"rightTheme\":\"none\"}", "n1");
        assertEquals(android.view.View.GONE, page.findViewById(R.id.back_title_menu_img).getVisibility());
    }

    @Test
    public void creditMarketLetsAPageCallOnlyTheModulesAndMethodsGrantedToItsHost() throws Exception {
        Map<String, Object> router = new LinkedHashMap<>();
        router.put("name", "XSLRouterPlugin");
        router.put("methods", Collections.singletonList("open"));
        server.<List<Map<String, Object>>>store("web-plugin-grants").put("127.0.0.1", Arrays.asList(router));

        CreditMarketWebViewActivity activity = open(CreditMarketWebViewActivity.class, server.baseUrl("pages") + "mall");
        ShadowWebView shadow = shadowOf(webView(activity));
        // until the gateway's grants have arrived, the manager lets every module through and the
        // router ignores an unknown method; once they are set, the method is refused with 520
        String refused = "";
        for (int i = 0; i < 500 && !refused.contains("\"a2\""); i++) {
            Thread.sleep(10);
            refused = String.valueOf(call(shadow, "XSLRouterPlugin", "close", "{}", "a2"));
        }
        assertTrue(refused, refused.contains("520"));
        assertTrue(call(shadow, "XSLAuthPlugin", "openPhone", "{}", "a1").contains("510"));
        call(shadow, "XSLRouterPlugin", "open", "{\"url\":\"https://127.0.0.1:9/detail\"}", "a3");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://127.0.0.1:9/detail", opened.getDataString());
    }
}
