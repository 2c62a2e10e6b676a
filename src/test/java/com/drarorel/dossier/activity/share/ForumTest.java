package com.drarorel.dossier.activity.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.messge.PushMessageReceiver;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonShareImageMedicalRecordList;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The forum (the old main screen's Forum row, share.ShareListActivity) and a share's details
 * (ShareDetailsActivity) of doctor 1001, signed in through the app's login, after doctor 3001 shared
 * records with NewShare to him and to a group he is in (stand-in stubserver.ShareRoutes), and pictures that his
 * sync start uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class ForumTest {

    @Before
    public void sharesOfAPeer() throws Exception {
        Map<String, String> users = StandInApplication.server.store("share.users");
        users.put("1001", "{\"userID\":\"1001\",\"truename\":\"Li Lei\"}");
        users.put("3001", "{\"userID\":\"3001\",\"truename\":\"李医生\"}");
        users.put("3002", "{\"userID\":\"3002\",\"truename\":\"张医生\"}");
        StandInApplication.server.<String>store("share.buddies").put("3001:1001", "{\"remarkName\":\"\",\"status\":\"1\"}");
        StandInApplication.server.<String>store("share.groups").put("grp-1", "{\"group\":{\"GroupUID\":\"grp-1\",\"GroupName\":\"心内\","
                + "\"UserID\":\"3001\"},\"members\":[{\"GroupUID\":\"grp-1\",\"UserID\":\"1001\"},{\"GroupUID\":\"grp-1\",\"UserID\":\"3002\"}]}");
        onTheDeviceOf3001();
        share("rec-a", "冠心病", peer("1001"), new ArrayList<>(), "请会诊");
        BuddyGroup group = new BuddyGroup();
        group.setGroupUID("grp-1");
        ArrayList<BuddyGroup> groups = new ArrayList<>();
        groups.add(group);
        share("rec-b", "肺炎", new ArrayList<>(), groups, "请看片");
        share("rec-c", "胃炎", peer("3002"), new ArrayList<>(), "不给1001");

        new OldMainScreenTest().signIn();   // as doctor 1001 with a hospital, as the old main screen's tests do
    }

    @Test
    public void sharesToMeAndMyGroupShowOnTheForumAndOpenTheirDetails() throws Exception {
        SlidingActivity main = forum();
        List<JsonShareImageMedicalRecordList> rows = rows(main);
        assertEquals(2, rows.size());   // newest first; not the share to another doctor
        assertEquals("肺炎", rows.get(0).getMedicalRecord_Diagnoses().get(0).getDiagnose());
        assertEquals("冠心病", rows.get(1).getMedicalRecord_Diagnoses().get(0).getDiagnose());

        ShareDetailsActivity group = details(main, 0);
        waitFor(() -> "分享给:心内群".equals(text(group, R.id.share_gruopname)));   // the service's answer after the list's copy
        assertEquals("李医生", text(group, R.id.ative_user_name));
        ShareDetailsActivity mine = details(main, 1);
        waitFor(() -> "分享给:1人".equals(text(mine, R.id.share_gruopname)));
        assertEquals("冠心病", text(mine, R.id.diagnoses));
        assertEquals("胸痛 rec-a", text(mine, R.id.basicInformation));
        assertTrue(comments(mine).get(0).startsWith("李医生: 请会诊"));
    }

    @Test
    public void aCommentSentShowsAndOlderCommentsLoad() throws Exception {
        ShareDetailsActivity details = details(forum(), 1);
        for (int i = 1; i <= 21; i++) {
            ((EditText) details.findViewById(R.id.editContent)).setText("意见" + i);
            details.findViewById(R.id.btnSend).performClick();
            waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        assertTrue(comments(details).get(21).startsWith("Li Lei: 意见21"));

        details.findViewById(R.id.navigation_refresh).performClick();   // the service's newest 20
        waitFor(() -> comments(details).size() == 20);
        assertTrue(comments(details).get(0).startsWith("Li Lei: 意见2"));
        View more = details.findViewById(R.id.moreComment_ll);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitFor(() -> comments(details).size() == 22);
        assertTrue(comments(details).get(0).startsWith("李医生: 请会诊"));
        assertTrue(comments(details).get(1).startsWith("Li Lei: 意见1 "));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void olderSharesLoadBelowTheLastRow() throws Exception {
        for (int i = 0; i < 20; i++) {   // 20 newer shares of my own, as NewShare sends them: a full first page
            ShareInfo info = new ShareInfo();
            info.setShareUID("mine-" + i);
            info.setShareType("1");
            ShareInfoDetail detail = new ShareInfoDetail();
            detail.setMedicalRecordUID("gone-" + i);
            ArrayList<ShareInfoDetail> details = new ArrayList<>();
            details.add(detail);
            assertTrue(HttpSetShare.SynchronizationShare(RuntimeEnvironment.getApplication(), new ArrayList<>(), new ShareComment(),
                    info, details, peer("3001"), new ArrayList<>()) != null);
        }
        SlidingActivity main = forum();
        waitFor(() -> rows(main).size() == 20);
        ListView list = list(main);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();   // the footer row
        waitFor(() -> rows(main).size() == 22);
        assertEquals("mine-0", rows(main).get(19).getShareInfo().getShareUID());
        assertEquals("肺炎", rows(main).get(20).getMedicalRecord_Diagnoses().get(0).getDiagnose());
        assertEquals("冠心病", rows(main).get(21).getMedicalRecord_Diagnoses().get(0).getDiagnose());
    }

    @Test
    public void aRecordSharedWithThePatientHiddenShowsNeitherNameNorPersonalFieldsInItsDetails() throws Exception {
        onTheDeviceOf3001();
        share("rec-d", "高血压", peer("1001"), new ArrayList<>(), "患者不可见");   // the privacy row as NewShare opens: hidden
        send("rec-d", peer("1001"), new ArrayList<>(), "患者可见", true);
        new OldMainScreenTest().signIn();
        SlidingActivity main = forum();
        ShareDetailsActivity shown = details(main, 0);
        ShareDetailsActivity hidden = details(main, 1);
        assertEquals("赵六", text(shown, R.id.patient_name));
        for (int row : new int[] {R.id.patient_name, R.id.idcard_number_cell, R.id.patient_contact, R.id.patient_cell, R.id.patient_tel}) {
            assertEquals(View.VISIBLE, shown.findViewById(row).getVisibility());
            assertEquals(View.GONE, hidden.findViewById(row).getVisibility());
        }
    }

    @Test
    public void picturesOfAPeerShowOnTheForumTheDetailsAndThePagerAfterHisUpload() throws Exception {
        // doctor 3001 takes two pictures with NewShare's camera for 1001; the sync start of his main screen uploads them
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // a missing file decodes to nothing, as on a device
        onTheDeviceOf3001();
        Application app = RuntimeEnvironment.getApplication();
        NewShare screen = Robolectric.buildActivity(NewShare.class, new Intent(app, NewShare.class)
                .putExtra("ckfriends", peer("1001")).putExtra("ckgroups", new ArrayList<BuddyGroup>())).setup().get();
        screen.findViewById(R.id.share_photograph).performClick();
        ActivityController<ShareContinuousCaptureActivity> camera = RecordJobs.next(screen, ShareContinuousCaptureActivity.class);
        for (int width : new int[]{160, 200}) {   // the shutter, and the camera hands over its picture
            camera.get().findViewById(R.id.camera_btn).performClick();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(width, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            camera.get().onCameraCaptured(jpeg.toByteArray());
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        camera.get().findViewById(R.id.quit).performClick();
        waitFor(camera.get()::isFinishing);
        Intent taken = shadowOf(camera.get()).getResultIntent();
        shadowOf(screen).receiveResult(camera.getIntent(), 1, taken);
        ((EditText) screen.findViewById(R.id.comment)).setText("请看图");
        screen.findViewById(R.id.add_fg_tv).performClick();
        waitFor(screen::isFinishing);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));   // he syncs on Wi-Fi
        shadowOf(app).clearNextStartedActivities();
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"5\"}");
        Robolectric.buildActivity(SlidingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> StandInApplication.server.store("share.files").size() == 4);   // each picture with its c_ copy

        new OldMainScreenTest().signIn();
        SlidingActivity main = forum();
        String picture = ((List<?>) taken.getSerializableExtra("picpaths")).get(0).toString();
        String path = rows(main).get(0).getShareInfoDetails().get(0).getFilePath();
        ListView list = list(main);
        ImageView row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.sharelist_photo);
        waitFor(() -> width(row) > 0);   // his first picture, fetched as its c_ copy
        assertArrayEquals(Files.readAllBytes(Paths.get(picture)), Files.readAllBytes(new File(IOUtils.getExternalDirForRecord(), "c_" + path).toPath()));
        ShareDetailsActivity details = details(main, 0);
        Callable<ImageView> cell = () -> ((ViewGroup) ((ViewGroup) details.findViewById(R.id.img_ll)).getChildAt(0)).getChildAt(0).findViewById(R.id.img_user_icon);
        waitFor(() -> width(cell.call()) > 0);
        cell.call().performClick();
        ShareViewPagerActivity pager = RecordJobs.next(details, ShareViewPagerActivity.class).get();
        ViewGroup pages = pager.findViewById(R.id.awesomepager);
        waitFor(() -> pages.getChildCount() > 0 && width((ImageView) pages.getChildAt(0)) == 160);
        assertArrayEquals(Files.readAllBytes(Paths.get(picture)), Files.readAllBytes(new File(IOUtils.getExternalDirForRecord(), path).toPath()));
    }

    /** Doctor 3001 on his device: his profile and token are kept (his files go to his folder). */
    private static void onTheDeviceOf3001() {
        StandInApplication.server.<String>store("tokens").put("t-3001", "3001");
        Profile sender = new Profile("李医生");
        sender.setUserId(3001);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), sender);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "t-3001");
    }

    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Doctor 3001 shares his synced record (with this diagnosis) and a comment with NewShare. */
    private static void share(String uid, String diagnosis, ArrayList<Friends> to, ArrayList<BuddyGroup> groups, String comment) throws Exception {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(uid);
        record.setUserID("3001");
        record.setPatientName("赵六");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        JsonObject synced = JsonParser.parseString("{\"medicalRecord\":{\"uid\":\"" + uid + "\",\"userId\":\"3001\",\"patientName\":\"赵六\","
                + "\"gender\":\"男\",\"age\":\"60\",\"ageUnit\":\"岁\",\"basicInformation\":\"胸痛 " + uid + "\","
                + "\"idCardNumber\":\"110101196501011234\",\"contactPersonName\":\"赵妻\",\"cell\":\"13900000001\",\"tel\":\"010-66660000\"},"
                + "\"diagnosis\":[{\"uid\":\"d-" + uid + "\",\"medicalRecordUID\":\"" + uid + "\",\"diagnosis\":\"" + diagnosis + "\"}]}").getAsJsonObject();
        StandInApplication.server.<JsonObject>store("record-sync").put(uid, synced);
        send(uid, to, groups, comment, false);
    }

    /** Doctor 3001 shares that record with NewShare, the patient hidden (as the privacy row opens) or shown (the row tapped). */
    private static void send(String uid, ArrayList<Friends> to, ArrayList<BuddyGroup> groups, String comment, boolean patientShown) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewShare.class)
                .putExtra("ckfriends", to).putExtra("ckgroups", groups).putExtra("uid", uid);
        NewShare screen = Robolectric.buildActivity(NewShare.class, intent).setup().get();
        if (patientShown) {
            screen.findViewById(R.id.patient_privacy_states).performClick();
        }
        ((EditText) screen.findViewById(R.id.comment)).setText(comment);
        screen.findViewById(R.id.add_fg_tv).performClick();
        waitFor(screen::isFinishing);
    }

    private static ArrayList<Friends> peer(String id) {
        Friends peer = new Friends();
        peer.setUserID(id);
        ArrayList<Friends> list = new ArrayList<>();
        list.add(peer);
        return list;
    }

    /** The old main screen as the push of message type 5 opens it, on its forum page. */
    private static SlidingActivity forum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();   // the login's
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"5\"}");
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("followuppatientfragment") != null);
        ((ListView) main.findViewById(R.id.more_list)).performItemClick(null, 2, 2);
        waitFor(() -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("shareActivity");
            return page != null && page.isAdded() && !page.isHidden() && rows(main).size() > 0;
        });
        return main;
    }

    private static List<JsonShareImageMedicalRecordList> rows(SlidingActivity main) {
        List<JsonShareImageMedicalRecordList> rows = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof JsonShareImageMedicalRecordList) {
                rows.add((JsonShareImageMedicalRecordList) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** The forum's list, null before the page shows. */
    private static ListView list(SlidingActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("shareActivity");
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.index_list);
    }

    /** The details that the comment count of this row opens. */
    private static ShareDetailsActivity details(SlidingActivity main, int row) throws Exception {
        ListView list = list(main);
        int at = list.getHeaderViewsCount() + row;
        list.getAdapter().getView(at, null, list).findViewById(R.id.sharelist_comment_count).performClick();
        ShareDetailsActivity details = RecordJobs.next(main, ShareDetailsActivity.class).get();
        waitFor(() -> comments(details).size() > 0);
        return details;
    }

    /** The text of each comment row (writer: comment [time]). */
    private static List<String> comments(ShareDetailsActivity details) {
        List<String> rows = new ArrayList<>();
        ListView list = details.findViewById(R.id.sharedetails_list);
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment_user)).getText().toString());
        }
        return rows;
    }

    private static String text(ShareDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
