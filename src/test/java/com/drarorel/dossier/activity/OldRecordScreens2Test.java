package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.list.MedicalRecordsListFragment;
import com.drarorel.dossier.list.PinnedSectionListView;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.SplashVideoFragment;
import com.drarorel.dossier.views.SplashVideoView;
import com.drarorel.dossier.xinshulinutil.EpLoginBroadcastReceiver;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.TeldeRex.QuickLoginActivity;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.Util.IntentToUserManageActUtil;

import com.welveza.discussioncircle.photo.ShareImageGridViewActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The older record screens (second part): groups of a record, web page, splash, list, login receiver. */
@RunWith(RobolectricTestRunner.class)
public class OldRecordScreens2Test {

    @Before
    public void runTasksInPlace() {
        // the screens' AsyncTasks run where they are started; their results come through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        com.drarorel.dossier.dao.UserDataBaseUpdateTool.changeUserDatabase();   // DAO singletons: this test's databases
    }

    @org.junit.After
    public void closeDaos() {
        com.drarorel.dossier.dao.UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static void signIn(int userId) {
        Profile profile = new Profile("Li Lei");
        profile.setUserId(userId);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "j-token");
    }

    private static View firstButton(View v) {
        if (v instanceof android.widget.Button) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = firstButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInUserDeletesTheShownAttachment() {
        signIn(2001);
        for (String uid : new String[]{"d1", "d2"}) {
            MedicalRecord_Affix affix = new MedicalRecord_Affix();
            affix.setUid(uid);
            affix.setUserid("2001");
            affix.setFilepath("/p/" + uid + ".jpg");
            affix.setFiledescription("");
            affix.setAttachtag("");
            affix.setAttachtype("");
            affix.setStatus("1");
            MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.drarorel.dossier.activity.share.AttachViewPagerActivity.class)
                .putExtra("affixuid", ",d1,d2").putExtra("uid", "/p/d2.jpg");
        Activity a = Robolectric.buildActivity(com.drarorel.dossier.activity.share.AttachViewPagerActivity.class, i).setup().get();
        idle();
        a.findViewById(R.id.delete_img).performClick();
        idle();
        assertEquals(null, MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("d2"));
        assertNotNull(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix("d1"));
    }

    @Test
    public void recordGroupPickerPutsTheRecordInTheTappedGroup() {
        String user = Util.getCurrentUserId();
        MedicalRecord record = new MedicalRecord();
        record.setUid("g-rec");
        record.setUserID(user);
        record.setPatientName("王五");
        record.setStatus("1");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecord_Group group = new MedicalRecord_Group();
        group.setUid("g-1");
        group.setUserid(user);
        group.setGroupname("随访");
        group.setPriority("1");
        group.setStatus("1");
        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);

        // as the old record page opens it: the group's name, the record's uid and the record
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectedGroupActivity.class)
                .putExtra("checked_groupname", (String) null).putExtra("uid", "g-rec")
                .putExtra("MedicalRecord", MedicalRecordDao.getInstance().findMedicalRecord("g-rec"));
        SelectedGroupActivity a = Robolectric.buildActivity(SelectedGroupActivity.class, i).setup().get();
        idle();
        ListView list = a.findViewById(R.id.choose_group_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("g-1", MedicalRecordDao.getInstance().findMedicalRecord("g-rec").getGroupid());
        assertEquals("g-1", GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs("g-rec")[0]);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1001, shadowOf(a).getResultCode());
        assertEquals("随访", shadowOf(a).getResultIntent().getStringExtra("groupName"));
    }

    @Test
    public void webPageLoadsTheAddressWithTheSessionAndItsFeedbackClosesIt() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), URLBrowserByTitleActivity.class)
                .putExtra(URLBrowserByTitleActivity.INTENT_TITLE, "活动").putExtra(URLBrowserByTitleActivity.INTENT_URL, "http://127.0.0.1:9/a?x=1")
                .putExtra(URLBrowserByTitleActivity.INTENT_SessionKey, "sk1").putExtra(URLBrowserByTitleActivity.INTENT_ReferInfo, "r")
                .putExtra(URLBrowserByTitleActivity.INTENT_WebData, "a@b");
        URLBrowserByTitleActivity a = Robolectric.buildActivity(URLBrowserByTitleActivity.class, i).setup().get();
        idle();
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.common_basemain_main_layout)).getChildAt(0);
        assertEquals("http://127.0.0.1:9/a?x=1&sessionKey=sk1&info=r&email=a@b", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("userInfoJS");
        bridge.getClass().getMethod("getSuccessFeedBack", String.class).invoke(bridge, "提交成功");
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        firstButton(dialog.getWindow().getDecorView()).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPagesFeedbackCalledOnTheBridgesOwnThreadShowsItsDialog() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), URLBrowserByTitleActivity.class)
                .putExtra(URLBrowserByTitleActivity.INTENT_URL, "http://127.0.0.1:9/a");
        URLBrowserByTitleActivity a = Robolectric.buildActivity(URLBrowserByTitleActivity.class, i).setup().get();
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.common_basemain_main_layout)).getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface("userInfoJS");
        Throwable[] failed = new Throwable[1];
        Thread javaBridge = new Thread(() -> {   // a page's calls come on the web view's own thread
            try {
                bridge.getClass().getMethod("getFailureFeedBack", String.class).invoke(bridge, "提交失败");
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        idle();
        assertEquals(null, failed[0]);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提交失败", ((android.widget.TextView) dialog.findViewById(R.id.common_dialog_txt_view)).getText().toString());
    }

    @Test
    public void splashPageSetsItsRawVideo() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        SplashVideoFragment page = new SplashVideoFragment();
        Bundle args = new Bundle();
        args.putInt(SplashVideoFragment.SPLASH_VIDEO_RAW_ID, R.raw.app);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        SplashVideoView video = page.getView().findViewById(R.id.splash_video_view);
        assertEquals("android.resource://" + host.getPackageName() + "/" + R.raw.app,
                shadowOf(video).getVideoURIString());
    }

    @Test
    public void recordsListPinsTheSectionOfTheTopRow() {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        MedicalRecordsListFragment list = new MedicalRecordsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        PinnedSectionListView view = list.getView().findViewById(R.id.medical_records_list);
        view.layout(0, 0, 480, 800);
        assertEquals(20, view.getAdapter().getCount());
        view.setSelection(12);
        view.layout(0, 0, 480, 800);
        idle();
        assertEquals(10, view.getPinnedPosition());
    }

    @Test
    public void loginReceiverTurnsOcrOnWhenTheQuickLoginAnnouncesALogin() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentToUserManageActUtil.IntentToSSOLoginAct(from, new UserInfoVO(), new EpLoginBroadcastReceiver());
        Robolectric.buildActivity(QuickLoginActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.Aprocotforest.LoginAction"));
        idle();
        assertEquals("OCR已开启", RuntimeEnvironment.getApplication().getSharedPreferences("mycasessp", 0).getString("ocr", null));
    }

    @Test
    public void albumPicksBecomeAttachmentsOfTheRecord() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the album picker test's media store, with this one picture in "Camera"
        java.lang.reflect.Field rows = ShareImageGridViewActivityTest.class.getDeclaredField("IMAGES");
        rows.setAccessible(true);
        @SuppressWarnings("unchecked") java.util.List<String[]> images = (java.util.List<String[]>) rows.get(null);
        images.clear();
        images.add(new String[]{"1", "1", "Camera", file.getPath()});
        Robolectric.setupContentProvider(ShareImageGridViewActivityTest.Media.class, android.provider.MediaStore.AUTHORITY);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageGridViewActivity.class)
                .putExtra("uid", "rec-album").putExtra("event_uid", "ev-album");
        ImageGridViewActivity a = Robolectric.buildActivity(ImageGridViewActivity.class, i).setup().get();
        idle();
        android.widget.GridView grid = a.findViewById(R.id.imageGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        a.findViewById(R.id.quit).performClick();
        idle();
        java.util.List<MedicalRecord_Affix> saved = MedicalRecord_AffixDao.getInstance().loadAllAttachments("rec-album");
        assertEquals(1, saved.size());
        assertEquals("image", saved.get(0).getFiletype());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void guidePageShowsTheIntroductionAndAnyLinkGoesToTheOldMainScreen() {
        GuideWebViewActivity a = Robolectric.buildActivity(GuideWebViewActivity.class).setup().get();
        WebView web = a.findViewById(R.id.common_web_main_web_context);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://enter");
        assertEquals(com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), GuideWebViewActivity.class).putExtra("loding", "");
        GuideWebViewActivity b = Robolectric.buildActivity(GuideWebViewActivity.class, fromLogin).setup().get();
        assertEquals("file:///android_asset/indexBoth.html",
                shadowOf((WebView) b.findViewById(R.id.common_web_main_web_context)).getLastLoadedUrl());
        assertEquals(View.GONE, b.findViewById(R.id.relative_layout01).getVisibility());
    }
}
