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
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.activity.share.ShareImageGridViewActivity;
import com.drarorel.dossier.discover.CircleActivity;
import com.drarorel.dossier.discover.DiscussionCircleWebViewFragment;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.followup.FollowupBloodGlucoseActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationDetailsActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationStoreListActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;

import com.welveza.xslaudiolib.ShadowSpeex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The web pages that the "me" tab and the other tabs open: their options, headers and bridges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = ShadowSpeex.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application", "com.welveza.xslaudiolib"})
public class TabWebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Runnable restoreQiniu = () -> { };

    @Before
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        restoreQiniu.run();
        for (String store : new String[] {"web-pages", "circle.discussions", "circle.comments", "qiniu.files", "qiniu.tokens"}) {
            StandInApplication.server.store(store).clear();
        }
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
    private static String served(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return all.hasNext() ? all.next() : "";
        }
    }

    @Test
    public void meTabBlogPageKeepsItsOptionsAndAnswersThePagesBridgeCalls() throws Exception {
        XSLWebViewActivity blog = openBlogPage();
        ShadowWebView page = shadowOf(blog.webView);
        assertEquals("https://blog.vendor.example/mobile", page.getLastLoadedUrl());   // no session key
        assertEquals(null, page.getLastAdditionalHttpHeaders());   // not a listed domain: no headers
        assertEquals(blog.getString(R.string.apricot_blog), text(blog, R.id.back_title_title));
        assertEquals(View.GONE, blog.socialShare.getVisibility());
        assertEquals(View.GONE, blog.menu.getVisibility());
        assertTrue(blog.findViewById(R.id.back_title_title).isShown());
        assertEquals(false, blog.webViewHeaderTextView.isShown());   // only the credits mall shows its header
        android.widget.ProgressBar progress = (android.widget.ProgressBar) com.drarorel.dossier.RecordJobs.find(blog.rootView, android.widget.ProgressBar.class);
        page.getWebChromeClient().onProgressChanged(blog.webView, 40);   // as the page loads
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(blog.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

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

    /** The blood-glucose explainer, as the follow-up's blood-glucose screen opens it. */
    private BannerContentActivity bloodGlucosePage() throws InterruptedException {
        StandInApplication.server.<String>store("web-pages").put("url.med_admin/resource/0B32A19FFD464F445900B453B65CFA10",
                "<html><title>血糖</title></html>");
        ActivityController<FollowupBloodGlucoseActivity> glucose = Robolectric.buildActivity(FollowupBloodGlucoseActivity.class).setup();
        opened.add(glucose);
        glucose.get().findViewById(R.id.understand_blood_glucose).performClick();
        return open(glucose.get(), BannerContentActivity.class);
    }

    @Test
    public void bloodGlucosePageComesFromTheServerAndItsBridgeOpensTheCircleAndEducation() throws Exception {
        signIn();
        BannerContentActivity banner = bloodGlucosePage();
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
        bridge.goPatientEducationList("5");   // a department's education list
        idle();
        Intent list = shadowOf(banner).getNextStartedActivity();
        assertEquals(FollowupPatientEducationStoreListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getIntExtra(FollowupPatientEducationStoreListActivity.PARENT_ID, 0));
        bridge.goCreateCustomSolution();
        idle();
        assertEquals(FollowupUserDefinedSolutionModifyActivity.class.getName(), started(banner));
    }

    /** A picture the album picker hands back, with the thumbnail ("c_" + name) that it writes beside it. */
    private String picture() throws Exception {
        java.io.File file = new java.io.File(app.getCacheDir(), "ward.png");
        for (String name : new String[] {"ward.png", "c_ward.png"}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(app.getCacheDir(), name))) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file.getPath();
    }

    /** Picks the picture in the album picker that the page's call opened, as the picker returns it. */
    private static void pickFromAlbum(Activity page, String picture) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ShareImageGridViewActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals("7", album.intent.getStringExtra("maxImage"));   // 9 less the 2 already chosen
        ArrayList<String> paths = new ArrayList<>(java.util.Collections.singletonList(picture));
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("picpaths", paths));
        idle();
    }

    /** The text of the next toast, waiting for it (as long as the stand-in's answers take). */
    private static String latestToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void circlePageFromATabLinkBrowsesSharesPicturesCommentsByVoiceOpensOuterPagesAndGoesBack() throws Exception {
        signIn();
        String discussion = AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + "42";
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/doc/42", "<html>讨论 42</html>");
        Intent link = new Intent(app, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TAB, 3)
                .putExtra(MainTabActivity.EXTRA_TAB_DATA, discussion);   // as a page's goCircle or a push sends it
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, link).setup();
        opened.add(tabs);
        CircleActivity circle = open(tabs.get(), CircleActivity.class);
        DiscussionCircleWebViewFragment page = (DiscussionCircleWebViewFragment) circle.getSupportFragmentManager()
                .findFragmentByTag(DiscussionCircleWebViewFragment.class.getName());
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(discussion + "?back=goBack", web.getLastLoadedUrl());
        assertEquals("<html>讨论 42</html>", served(web.getLastLoadedUrl()));

        DiscussionCircleWebViewFragment bridge = (DiscussionCircleWebViewFragment) web.getJavascriptInterface("androidNative");
        bridge.browseImage("{\"urls\":[\"http://127.0.0.1:9/x.png\"],\"index\":0}");
        idle();
        assertEquals(BrowseImageActivity.class.getName(), started(circle));
        bridge.profile(3002);   // a member's name on the page opens the member's profile
        idle();
        Intent member = shadowOf(circle).getNextStartedActivity();
        assertEquals(ShareUserDetailed.class.getName(), member.getComponent().getClassName());
        assertEquals("3002", member.getStringExtra("userid"));
        bridge.selectImageFromAlbum(2);
        idle();
        String picture = picture();
        pickFromAlbum(circle, picture);
        assertTrue(web.getLastEvaluatedJavascript().startsWith("previewImages([{\"imageUrl\":\"data:image\\/png;base64,"));
        assertTrue(web.getLastEvaluatedJavascript().endsWith("ward.png\"}])"));   // with the picture's path
        restoreQiniu = routeQiniuHostsToStandIn();   // shared, then a voice comment, as on the banner's circle page
        bridge.shareImages("{\"groupUid\":\"g2\",\"content\":\"病例\",\"imageUrls\":[{\"imagePath\":\"" + picture + "\"}]}");
        assertDiscussionSent(web, "g2", picture);
        bridge.showAudioCommentLayout("{\"discussUid\":\"d1\",\"commentUid\":\"c7\",\"title\":\"按住回复\"}");
        idle();
        recordVoiceComment(circle);

        bridge.pushController("https://news.portal.example/today");   // a listed domain: loaded with the user's headers
        idle();
        XSLWebViewActivity outer = open(circle, XSLWebViewActivity.class);
        ShadowWebView outerWeb = shadowOf(outer.webView);
        assertEquals("https://news.portal.example/today", outerWeb.getLastLoadedUrl());
        assertEquals(com.drarorel.dossier.util.UserSystemUtil.getUserToken(), outerWeb.getLastAdditionalHttpHeaders().get("X-User-Token"));
        assertEquals("外网", text(outer, R.id.back_title_title));
        assertEquals(View.VISIBLE, outer.socialShare.getVisibility());

        bridge.getBack();
        idle();
        assertTrue(circle.isFinishing());
    }

    @Test
    public void bannersCirclePageBrowsesImagesSharesPicturesAndRecordsAVoiceComment() throws Exception {
        signIn();
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/", "<html>诊疗圈</html>");
        BannerContentActivity banner = bloodGlucosePage();
        ((BannerContentActivity) shadowOf(banner.webView).getJavascriptInterface("androidNative")).goSocial();
        idle();
        SocialWebViewActivity circle = open(banner, SocialWebViewActivity.class);
        ShadowWebView web = shadowOf(circle.webView);
        assertEquals(AppUrls.NEW_MEDICAL_CIRCLE, web.getLastLoadedUrl());   // the banner's page adds no session key
        assertEquals("<html>诊疗圈</html>", served(web.getLastLoadedUrl()));
        assertEquals(false, circle.findViewById(R.id.back_title_title).isShown());   // the page has its own title
        String cookies = android.webkit.CookieManager.getInstance().getCookie("medcircle.example");
        assertTrue(cookies, cookies.contains("sessionKey=" + com.drarorel.dossier.util.UserSystemUtil.getUserToken()));
        assertTrue(cookies, cookies.contains("featureList=pureUpload|recordAudio|"));   // the circle's, not the plain page's

        SocialWebViewActivity bridge = (SocialWebViewActivity) web.getJavascriptInterface("androidNative");
        bridge.browseImage("{\"urls\":[\"http://127.0.0.1:9/x.png\",\"http://127.0.0.1:9/y.png\"],\"index\":1}");
        idle();
        Intent images = shadowOf(circle).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(1, images.getIntExtra("index", 0));
        bridge.profile(3002);
        idle();
        Intent profile = shadowOf(circle).getNextStartedActivity();
        assertEquals(ShareUserDetailed.class.getName(), profile.getComponent().getClassName());
        assertEquals("3002", profile.getStringExtra("userid"));

        // share pictures: picked in the album, shown on the page, then uploaded with the storage SDK to the
        // stand-in of its hosts and sent as a discussion of the group
        restoreQiniu = routeQiniuHostsToStandIn();
        bridge.selectImageFromAlbum(2);
        idle();
        String picture = picture();
        pickFromAlbum(circle, picture);
        assertTrue(web.getLastEvaluatedJavascript().startsWith("previewImages([{\"imageUrl\":\"data:image\\/png;base64,"));
        bridge.shareImages("{\"groupUid\":\"g1\",\"content\":\"病例\",\"imageUrls\":[{\"imagePath\":\"" + picture + "\"}]}");
        assertDiscussionSent(web, "g1", picture);

        // comment by voice: the page opens the recorder, a press records until released, then it is sent
        bridge.showAudioCommentLayout("{\"discussUid\":\"d1\",\"commentUid\":\"c7\",\"title\":\"按住回复\"}");
        idle();
        recordVoiceComment(circle);
    }

    @Test
    public void circlePagesShareCalledOnTheBridgesOwnThreadIsSent() throws Exception {
        signIn();
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/", "<html>诊疗圈</html>");
        BannerContentActivity banner = bloodGlucosePage();
        ((BannerContentActivity) shadowOf(banner.webView).getJavascriptInterface("androidNative")).goSocial();
        idle();
        SocialWebViewActivity circle = open(banner, SocialWebViewActivity.class);
        ShadowWebView web = shadowOf(circle.webView);
        SocialWebViewActivity bridge = (SocialWebViewActivity) web.getJavascriptInterface("androidNative");
        restoreQiniu = routeQiniuHostsToStandIn();
        String picture = picture();

        Throwable[] failed = new Throwable[1];
        Thread javaBridge = new Thread(() -> {   // a page's calls come on the web view's own thread
            try {
                bridge.shareImages("{\"groupUid\":\"g1\",\"content\":\"病例\",\"imageUrls\":[{\"imagePath\":\"" + picture + "\"}]}");
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        assertEquals(null, failed[0]);
        assertDiscussionSent(web, "g1", picture);
    }

    /** The discussion of the shared picture reached the page and the service, the picture the storage. */
    private static void assertDiscussionSent(ShadowWebView web, String group, String picture) throws Exception {
        String sent = "onShareImageSuccess(\"" + group + "\")";
        for (int i = 0; i < 100 && !sent.equals(web.getLastEvaluatedJavascript()); i++) {   // the SDK's threads upload
            idle();
        }
        assertEquals(sent, web.getLastEvaluatedJavascript());
        com.google.gson.JsonObject discussion = (com.google.gson.JsonObject) StandInApplication.server
                .store("circle.discussions").values().iterator().next();
        assertEquals("病例", discussion.getAsJsonObject("discussVo").get("description").getAsString());
        String shared = "social/" + com.drarorel.dossier.util.UserSystemUtil.getCurrentUserId() + "/"
                + discussion.getAsJsonObject("discussVo").get("shareUID").getAsString() + "/ward.png";
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(picture).toPath()),
                StandInApplication.server.<byte[]>store("qiniu.files").get(shared)));
    }

    /**
     * Holds the recorder that the page opened for discussion d1's comment c7 (the microphone gives silence), lets
     * go: the clip is uploaded to the storage and sent as the comment.
     */
    private static void recordVoiceComment(Activity screen) throws InterruptedException {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);   // the microphone: 20 ms of silence a read
                return sizeInShorts;
            }
        });
        android.widget.Button record = screen.getWindow().getDecorView().findViewWithTag("audio").findViewById(R.id.btnRecord);
        assertEquals("按住回复", record.getText().toString());
        ShadowToast.reset();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(screen.getString(R.string.release_to_end), record.getText().toString());
        Thread.sleep(1200);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("发送成功", latestToast());   // stopped, uploaded, then sent as the comment
        assertEquals("按住说话", record.getText().toString());
        com.google.gson.JsonObject comment = (com.google.gson.JsonObject) StandInApplication.server
                .store("circle.comments").values().iterator().next();
        assertEquals("d1", comment.get("bizUid").getAsString());
        assertEquals("c7", comment.get("parentId").getAsString());
        assertTrue(StandInApplication.server.store("qiniu.files").containsKey("social/"
                + com.drarorel.dossier.util.UserSystemUtil.getCurrentUserId() + "/d1/" + comment.get("comment").getAsString()));
    }

    /**
     * Routes the storage SDK's hosts (only those) to the stand-in of them, as an HTTP proxy, and trusts its
     * certificate, for a new uploader; marks the SDK's DNS cache as fresh, so that it looks up no host
     * names. Returns what puts all that back.
     */
    private static Runnable routeQiniuHostsToStandIn() throws Exception {
        java.net.ProxySelector before = java.net.ProxySelector.getDefault();
        java.util.List<String> hosts = java.util.Arrays.asList(stubserver.QiniuRoutes.HOSTS);
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return hosts.contains(uri.getHost())
                        ? java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, stubserver.QiniuRoutes.proxy))
                        : before.select(uri);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
                before.connectFailed(uri, address, e);
            }
        });
        String[][] trust = {{"javax.net.ssl.trustStore", stubserver.QiniuRoutes.trustStore().getPath()},
                {"javax.net.ssl.trustStoreType", "PKCS12"}, {"javax.net.ssl.trustStorePassword", "standin"}};
        String[] old = new String[trust.length];
        for (int i = 0; i < trust.length; i++) {
            old[i] = System.setProperty(trust[i][0], trust[i][1]);
        }
        java.lang.reflect.Field uploader = com.welveza.cloud.FileUploader.class.getDeclaredField("instanceQiniu");
        uploader.setAccessible(true);
        uploader.set(null, null);
        java.lang.reflect.Field prefetched = com.qiniu.android.storage.UploadManager.class.getDeclaredField("atomicLocalPrefetch");
        prefetched.setAccessible(true);
        java.util.concurrent.atomic.AtomicBoolean local = (java.util.concurrent.atomic.AtomicBoolean) prefetched.get(null);
        boolean localBefore = local.getAndSet(true);
        java.lang.reflect.Field cacheKey = com.qiniu.android.http.DnsPrefetcher.class.getDeclaredField("mDnsCacheKey");
        cacheKey.setAccessible(true);
        String policy = com.qiniu.android.utils.UrlSafeBase64.encodeToString("{\"scope\":\"social\"}");
        @SuppressWarnings("unchecked") java.util.concurrent.atomic.AtomicReference<Object> key =
                (java.util.concurrent.atomic.AtomicReference<Object>) cacheKey.get(null);
        Object keyBefore = key.getAndSet(new com.qiniu.android.http.custom.DnsCacheKey(String.valueOf(System.currentTimeMillis()),
                com.qiniu.android.utils.AndroidNetwork.getHostIP(),
                com.qiniu.android.utils.StringUtils.getAkAndScope("standin-ak:x:" + policy)));
        return () -> {
            java.net.ProxySelector.setDefault(before);
            for (int i = 0; i < trust.length; i++) {
                if (old[i] == null) {
                    System.clearProperty(trust[i][0]);
                } else {
                    System.setProperty(trust[i][0], old[i]);
                }
            }
            key.set(keyBefore);
            local.set(localBefore);
            try {
                uploader.set(null, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static android.webkit.WebView webViewOf(View view) {
        return (android.webkit.WebView) com.drarorel.dossier.RecordJobs.find(view, android.webkit.WebView.class);
    }

    @Test
    public void schemeLinkOpensTheAppsWebPageWhoseBridgeOpensAnotherAndCloses() throws Exception {
        String group = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + "7";
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/group/7", "<html>小组 7</html>");
        com.welveza.route.SchemeUtils.init();   // as the start does
        Intent intent = com.drarorel.dossier.ShownScreens.sent(from -> com.obleren.xDesign.scheme.XSLScheme.go(from,
                "xsl-medchart://webview/open?url=" + android.net.Uri.encode(group)));
        assertEquals(MedclipsWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MedclipsWebViewActivity> controller = Robolectric.buildActivity(MedclipsWebViewActivity.class, intent).setup();
        opened.add(controller);
        MedclipsWebViewActivity page = controller.get();
        ShadowWebView web = shadowOf(webViewOf(page.getWindow().getDecorView()));
        assertEquals(group, web.getLastLoadedUrl());
        assertEquals("<html>小组 7</html>", served(group));

        com.welveza.xslwebview.XSLWebViewBridge bridge = (com.welveza.xslwebview.XSLWebViewBridge) web.getJavascriptInterface("xslwebview");
        bridge.exec("XSLNavigationPlugin", "newWeb", "{\"url\":\"" + AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + "3\"}", "c1");
        idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + "3", next.getStringExtra("url"));
        bridge.exec("XSLNavigationPlugin", "close", "{}", "c2");
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordPageOpensANotesFormWhoseLeftButtonThePageSets() throws Exception {
        String form = StandInApplication.server.baseUrl("url.form") + "uformfe/9";
        StandInApplication.server.<String>store("web-pages").put("url.form/uformfe/9", "<html>随访表</html>");
        String uid = com.drarorel.dossier.RecordJobs.saveRecord("Lin Wei");
        com.drarorel.dossier.model.MedicalRecord_Affix affix = new com.drarorel.dossier.model.MedicalRecord_Affix();
        affix.setFiletype("form");   // as a note saved with a filled-in form
        affix.setFiletitle("随访表");
        affix.setFilepath(form);
        com.drarorel.dossier.RecordJobs.attachToNewNote(uid, affix);
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        opened.add(tabs);
        com.welveza.medchart.detail.MedicalRecordDetailActivity record = com.drarorel.dossier.RecordJobs.recordPage(tabs.get(), uid);
        View title = com.drarorel.dossier.RecordJobs.inNotes(record, R.id.attachment_form_name);
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        title.performClick();
        com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity page = open(record, com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity.class);
        assertEquals(2, page.getIntent().getIntExtra("menuType", 0));
        ShadowWebView web = shadowOf(webViewOf(page.getWindow().getDecorView()));
        assertEquals(form, web.getLastLoadedUrl());
        assertEquals("<html>随访表</html>", served(form));

        com.welveza.xslwebview.XSLWebViewBridge bridge = (com.welveza.xslwebview.XSLWebViewBridge) web.getJavascriptInterface("xslwebview");
        bridge.exec("XSLNavigationPlugin", "setLeftButton", "{\"click\":\"onLeave\",\"imageTag\":\"close\"}", "c1");
        idle();
        page.findViewById(R.id.back_title_back).performClick();
        assertEquals("window.callHandler(\"onLeave\",\"\")", web.getLastEvaluatedJavascript());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void blogPagesShareWithoutAPictureOpensTheShareBoard() throws Exception {
        XSLWebViewActivity blog = openBlogPage();

        XSLWebViewActivity bridge = (XSLWebViewActivity) shadowOf(blog.webView).getJavascriptInterface("androidNative");
        bridge.share("{\"url\":\"http://127.0.0.1:9/post/3\",\"title\":\"医生博客\",\"content\":\"病例讨论\"}");
        idle();
        android.app.Dialog board = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(board != null && board.isShowing());   // the share board
    }

    @Test
    public void pagesSetTheirLeftButtonWithoutAClickOrAnImage() throws Exception {
        String form = StandInApplication.server.baseUrl("url.form") + "uformfe/9";
        StandInApplication.server.<String>store("web-pages").put("url.form/uformfe/9", "<html>随访表</html>");
        Intent intent = com.drarorel.dossier.ShownScreens.sent(from -> com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity.start(from, form, 2));
        ActivityController<com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity> formPage =
                Robolectric.buildActivity(com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity.class, intent).setup();
        opened.add(formPage);
        ShadowWebView formWeb = shadowOf(webViewOf(formPage.get().getWindow().getDecorView()));
        ((com.welveza.xslwebview.XSLWebViewBridge) formWeb.getJavascriptInterface("xslwebview"))
                .exec("XSLNavigationPlugin", "setLeftButton", "{\"imageTag\":\"close\"}", "c1");
        idle();
        formPage.get().findViewById(R.id.back_title_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(formPage.get()).getResultCode());

        String group = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + "7";
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/group/7", "<html>小组 7</html>");
        com.welveza.route.SchemeUtils.init();   // as the start does
        intent = com.drarorel.dossier.ShownScreens.sent(from -> com.obleren.xDesign.scheme.XSLScheme.go(from,
                "xsl-medchart://webview/open?url=" + android.net.Uri.encode(group)));
        ActivityController<MedclipsWebViewActivity> circlePage = Robolectric.buildActivity(MedclipsWebViewActivity.class, intent).setup();
        opened.add(circlePage);
        ShadowWebView circleWeb = shadowOf(webViewOf(circlePage.get().getWindow().getDecorView()));
        ((com.welveza.xslwebview.XSLWebViewBridge) circleWeb.getJavascriptInterface("xslwebview"))
                .exec("XSLNavigationPlugin", "setLeftButton", "{\"click\":\"onLeave\"}", "c1");
        idle();
        circlePage.get().findViewById(R.id.back_title_back).performClick();
        assertEquals("window.callHandler(\"onLeave\",\"\")", circleWeb.getLastEvaluatedJavascript());
    }

    @Test
    public void appsWebPageAnswersItsFileInputWhenStorageIsRefused() throws Exception {
        String group = AppUrls.NEW_MEDICAL_CIRCLE_GROUP + "7";
        StandInApplication.server.<String>store("web-pages").put("url.medical_circle/group/7", "<html>小组 7</html>");
        com.welveza.route.SchemeUtils.init();   // as the start does
        Intent intent = com.drarorel.dossier.ShownScreens.sent(from -> com.obleren.xDesign.scheme.XSLScheme.go(from,
                "xsl-medchart://webview/open?url=" + android.net.Uri.encode(group)));
        ActivityController<MedclipsWebViewActivity> controller = Robolectric.buildActivity(MedclipsWebViewActivity.class, intent).setup();
        opened.add(controller);
        android.webkit.WebView web = webViewOf(controller.get().getWindow().getDecorView());
        List<android.net.Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);   // the page's file input
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alert_left_button).performClick();   // storage refused
        idle();
        assertEquals(1, answers.size());
        assertEquals(null, answers.get(0));
    }

    /** Signs in and opens the blog page from the "me" tab. */
    private XSLWebViewActivity openBlogPage() throws Exception {
        signIn();
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup();
        opened.add(tabs);
        MainTabActivity main = tabs.get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        main.findViewById(R.id.usercenter_main_btn_apricot_blog).performClick();
        XSLWebViewActivity blog = open(main, XSLWebViewActivity.class);
        return blog;
    }
}
