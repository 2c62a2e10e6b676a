package com.drarorel.dossier.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.friends.AddShareGroupUserActivity;
import com.drarorel.dossier.activity.friends.ManageShareGruopActivity;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sharing records to peers and groups (the old share screens) through the share service's
 * stand-in (stubserver.ShareRoutes), signed in as doctor 3001, whose peer is doctor 3002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = com.welveza.xslaudiolib.ShadowSpeex.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application", "com.welveza.xslaudiolib"})
public class ShareScreensTest {

    private Map<String, String> shares;

    @Before
    public void signInWithAPeer() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInApplication.server.<String>store("tokens").put("j-share", "3001");
        Map<String, String> users = StandInApplication.server.store("share.users");
        users.put("3001", "{\"userID\":\"3001\",\"truename\":\"李医生\",\"hospital\":\"协和\"}");
        users.put("3002", "{\"userID\":\"3002\",\"truename\":\"张医生\",\"hospital\":\"同仁\",\"mobile\":\"13800000002\"}");
        StandInApplication.server.<String>store("share.buddies").put("3001:3002", "{\"remarkName\":\"老张\",\"status\":\"1\"}");
        shares = StandInApplication.server.store("share.shares");
        Profile profile = new Profile("李医生");
        profile.setUserId(3001);
        NewUserInfoSharedPreference.saveProfile(RuntimeEnvironment.getApplication(), profile);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "j-share");
    }

    /** A kept, uploaded record of doctor 3001 (as the record list shows them). */
    private static void record(String uid, String patient) {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(uid);   // as the app makes one (no null fields)
        record.setUserID("3001");
        record.setPatientName(patient);
        record.setCaseCode("");
        record.setCaseCodeType("");
        record.setStatus("1");
        record.setUploadStatus("1");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
    }

    /** The one record of the stand-in's store whose object under key has this field value. */
    private static JsonObject only(Map<String, String> store, String key, String field, String value) {
        JsonObject found = null;
        for (String json : store.values()) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (o.has(key) && value.equals(o.getAsJsonObject(key).get(field).getAsString())) {
                assertEquals(null, found);
                found = o;
            }
        }
        assertTrue(found != null);
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecordIsSharedWithTheChosenPeer() {
        // the recipients' picker, as the share screen opens it, lists the peers from the service
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SharetoListActivity.class)
                .putExtra("ckfriends", new ArrayList<Friends>()).putExtra("ckgroups", new ArrayList<BuddyGroup>());
        SharetoListActivity picker = Robolectric.buildActivity(SharetoListActivity.class, pick).setup().get();
        idle();
        ListView peers = picker.findViewById(R.id.fglistView01);
        assertEquals(1, peers.getAdapter().getCount());
        shadowOf(peers).performItemClick(0);
        idle();
        picker.findViewById(R.id.add_fg_tv).performClick();
        assertEquals(3, shadowOf(picker).getResultCode());
        ArrayList<Friends> chosen = (ArrayList<Friends>) shadowOf(picker).getResultIntent().getSerializableExtra("ckfriends");
        assertEquals("3002", chosen.get(0).getUserID());

        record("rec-s", "赵六");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), NewShare.class)
                .putExtra("ckfriends", chosen).putExtra("ckgroups", new ArrayList<BuddyGroup>()).putExtra("uid", "rec-s");
        NewShare screen = Robolectric.buildActivity(NewShare.class, share).setup().get();
        ((EditText) screen.findViewById(R.id.comment)).setText("请会诊");
        screen.findViewById(R.id.add_fg_tv).performClick();
        idle();
        assertTrue(screen.isFinishing());
        JsonObject sent = only(shares, "shareComment", "Comment", "请会诊");
        assertEquals("3001", sent.get("sender").getAsString());
        assertEquals("3002", sent.getAsJsonArray("userIDs").get(0).getAsString());
        assertEquals("rec-s", sent.getAsJsonArray("shareInfoDetails").get(0).getAsJsonObject().get("MedicalRecordUID").getAsString());
        assertEquals("请会诊", sent.getAsJsonObject("shareComment").get("Comment").getAsString());
    }

    @Test
    public void aShareWithoutRecipientsIsNotSentAndARefusedOneSaysSo() {
        record("rec-r", "孙八");
        Intent none = new Intent(RuntimeEnvironment.getApplication(), NewShare.class)
                .putExtra("ckfriends", new ArrayList<Friends>()).putExtra("ckgroups", new ArrayList<BuddyGroup>()).putExtra("uid", "rec-r");
        NewShare empty = Robolectric.buildActivity(NewShare.class, none).setup().get();
        empty.findViewById(R.id.add_fg_tv).performClick();
        assertTrue(!empty.isFinishing());
        assertEquals(empty.getString(R.string.share_person_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        Friends peer = new Friends();
        peer.setUserID("3002");
        ArrayList<Friends> to = new ArrayList<>();
        to.add(peer);
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "expired");   // the service refuses it
        Intent share = new Intent(RuntimeEnvironment.getApplication(), NewShare.class)
                .putExtra("ckfriends", to).putExtra("ckgroups", new ArrayList<BuddyGroup>()).putExtra("uid", "rec-r");
        NewShare refused = Robolectric.buildActivity(NewShare.class, share).setup().get();
        ((EditText) refused.findViewById(R.id.comment)).setText("被拒");
        refused.findViewById(R.id.add_fg_tv).performClick();
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        for (String json : shares.values()) {
            assertTrue(!json.contains("被拒"));
        }
    }

    @Test
    public void chosenPicturesStayAfterTheScreenIsRecreated() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "p1.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Friends peer = new Friends();
        peer.setUserID("3002");
        ArrayList<Friends> to = new ArrayList<>();
        to.add(peer);
        Intent share = new Intent(RuntimeEnvironment.getApplication(), NewShare.class)
                .putExtra("ckfriends", to).putExtra("ckgroups", new ArrayList<BuddyGroup>());
        org.robolectric.android.controller.ActivityController<NewShare> controller = Robolectric.buildActivity(NewShare.class, share).setup();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        controller.get().findViewById(R.id.share_picture).performClick();   // picked from the album
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), 2,
                new Intent().putExtra("picpaths", chosen));
        idle();
        NewShare screen = controller.recreate().get();   // e.g. the screen turned
        idle();
        screen.findViewById(R.id.add_fg_tv).performClick();
        idle();
        assertTrue(!screen.getString(R.string.please_add_a_medical_record_or_picture).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMembersOfAShareAreListedByGroup() {
        StandInApplication.server.<String>store("share.groups").put("grp-1",
                "{\"group\":{\"GroupUID\":\"grp-1\",\"GroupName\":\"心内群\",\"UserID\":\"3001\"},\"members\":[{\"GroupUID\":\"grp-1\",\"UserID\":\"3002\"}]}");
        shares.put("sh-1", "{\"shareInfo\":{\"ShareUID\":\"sh-1\"},\"sender\":\"3001\",\"userIDs\":[\"3002\"],\"groupUIDs\":[\"grp-1\"]}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckToUser.class).putExtra("ShareUID", "sh-1");
        CheckToUser screen = Robolectric.buildActivity(CheckToUser.class, i).setup().get();
        idle();
        ExpandableListView list = screen.findViewById(R.id.group_elv);
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 1);
        assertEquals("心内群", ((com.drarorel.dossier.model.JsonBuddyGroup) list.getExpandableListAdapter().getGroup(0)).getGroup().getGroupName());
    }

    @Test
    public void aFailedMembersRequestClosesTheWaitDialog() {
        NewUserInfoSharedPreference.saveUserToken(RuntimeEnvironment.getApplication(), "");   // the request can't go
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckToUser.class).putExtra("ShareUID", "sh-1");
        CheckToUser screen = Robolectric.buildActivity(CheckToUser.class, i).setup().get();
        idle();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.group_elv)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void thePeersCardShowsTheServicesProfileAndSavesMyRemark() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareUserDetailed.class).putExtra("userid", "3002");
        ShareUserDetailed screen = Robolectric.buildActivity(ShareUserDetailed.class, i).setup().get();
        idle();
        assertEquals("张医生", ((TextView) screen.findViewById(R.id.contact_hospital)).getText().toString());
        assertEquals("老张", ((EditText) screen.findViewById(R.id.remark_et)).getText().toString());
        // a changed remark is saved with the service when the card closes
        ((EditText) screen.findViewById(R.id.remark_et)).setText("张主任");
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(screen.isFinishing());
        assertTrue(StandInApplication.server.<String>store("share.buddies").get("3001:3002").contains("张主任"));
    }

    @Test
    public void theRecordListReturnsTheTappedRecord() {
        record("rec-l", "钱七");
        ShareMedicalListActivity screen = Robolectric.buildActivity(ShareMedicalListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.fglistView01);
        int at = -1;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if ("rec-l".equals(((MedicalRecord) list.getAdapter().getItem(p)).getUid())) {
                at = p;
            }
        }
        assertTrue(at >= 0);
        list.performItemClick(null, at, at);
        assertEquals("rec-l", shadowOf(screen).getResultIntent().getStringExtra("uid"));
        assertEquals("钱七", shadowOf(screen).getResultIntent().getStringExtra("patientName"));
    }

    @Test
    public void aRecordWithACaseNumberButNoNumberTypeIsListed() {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid("rec-n");
        record.setUserID("3001");
        record.setPatientName("周九");
        record.setCaseCode("A-17");
        record.setCaseCodeType(null);   // a case number kept without its type
        record.setStatus("1");
        record.setUploadStatus("1");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        ShareMedicalListActivity screen = Robolectric.buildActivity(ShareMedicalListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.fglistView01);
        int at = -1;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if ("rec-n".equals(((MedicalRecord) list.getAdapter().getItem(p)).getUid())) {
                at = p;
            }
        }
        assertTrue(at >= 0);
        android.view.View row = list.getAdapter().getView(at, null, list);
        assertEquals("周九", ((TextView) row.findViewById(R.id.patientNam)).getText().toString());
        assertEquals("病历号无", ((TextView) row.findViewById(R.id.caseCode)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picturesPickedInTwoAlbumsAreAllHandedBack() throws Exception {
        // the album picker test's media store: one picture in "Camera", one in "Screenshots"
        java.lang.reflect.Field rows = com.welveza.discussioncircle.photo.ShareImageGridViewActivityTest.class.getDeclaredField("IMAGES");
        rows.setAccessible(true);
        java.util.List<String[]> images = (java.util.List<String[]>) rows.get(null);
        images.clear();
        for (String[] album : new String[][]{{"1", "Camera"}, {"2", "Screenshots"}}) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + album[0] + ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(new String[]{album[0], album[0], album[1], file.getPath()});
        }
        Robolectric.setupContentProvider(com.welveza.discussioncircle.photo.ShareImageGridViewActivityTest.Media.class,
                android.provider.MediaStore.AUTHORITY);
        ShareImageGridViewActivity picker = Robolectric.buildActivity(ShareImageGridViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareImageGridViewActivity.class)).setup().get();
        idle();
        android.widget.GridView grid = picker.findViewById(R.id.imageGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // the second album, from the folder dialog
        picker.findViewById(R.id.back_title_right_img).performClick();
        ListView albums = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.pplistview);
        albums.performItemClick(null, 1, 1);
        idle();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        picker.findViewById(R.id.quit).performClick();
        idle();

        assertEquals(2, shadowOf(picker).getResultCode());
        java.util.List<String> paths = (java.util.List<String>) shadowOf(picker).getResultIntent().getSerializableExtra("picpaths");
        assertEquals(2, paths.size());
    }

    @Test
    public void sharedAttachmentsArePagedWithTheirNote() {
        ArrayList<MedicalRecord_Affix> affixes = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            MedicalRecord_Affix affix = new MedicalRecord_Affix();
            affix.setUid(name);
            affix.setUserid("3002");
            affix.setFilepath(name);
            affix.setFiletype("img");
            affixes.add(affix);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareAttachViewPagerActivity.class)
                .putExtra("eventuid", "ev").putExtra("itemcontent", "术后复查").putExtra("itemtype", "检查")
                .putExtra("itemtag", "2015-02-04").putExtra("ShareUID", "sh-2").putExtra("medicalRecord_Affixs", affixes);
        ShareAttachViewPagerActivity screen = Robolectric.buildActivity(ShareAttachViewPagerActivity.class, i).setup().get();
        idle();
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.img_count)).getText().toString());
        assertEquals("备注：术后复查", ((TextView) screen.findViewById(R.id.filedescription)).getText().toString());
        // the note starts on one line: a tap on the expand icon shows it whole, a second folds it again
        screen.findViewById(R.id.img_expand).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.scroll).getVisibility());
        screen.findViewById(R.id.img_expand).performClick();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.scroll).getVisibility());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.awesomepager)).getAdapter().getCount());

        ArrayList<ShareInfoDetail> details = new ArrayList<>();
        for (String name : new String[]{"c.jpg", "d.jpg"}) {
            ShareInfoDetail detail = new ShareInfoDetail();
            detail.setFilePath(name);
            details.add(detail);
        }
        // the shown picture isn't in the record folder yet: it comes from the share service
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        StandInApplication.server.<byte[]>store("share.files").put("sh-2/d.jpg", jpeg.toByteArray());
        Intent pictures = new Intent(RuntimeEnvironment.getApplication(), ShareViewPagerActivity.class)
                .putExtra("FilePath", "d.jpg").putExtra("shareInfoDetails", details).putExtra("UserID", "3002").putExtra("ShareUID", "sh-2");
        ShareViewPagerActivity pager = Robolectric.buildActivity(ShareViewPagerActivity.class, pictures).setup().get();
        idle();
        androidx.viewpager.widget.ViewPager pages = pager.findViewById(R.id.awesomepager);
        assertEquals(1, pages.getCurrentItem());
        java.io.File fetched = new java.io.File(com.drarorel.dossier.util.IOUtils.getExternalDirForRecord(), "d.jpg");
        assertTrue(fetched.exists());
        boolean shown = false;
        for (int p = 0; p < pages.getChildCount(); p++) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) pages.getChildAt(p)).getDrawable();
            shown |= d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() == 20;
        }
        assertTrue(shown);
    }

    @Test
    public void aVoiceNotePlayedAgainAfterAStopRunsItsWholeLength() throws Exception {
        MedicalRecord_Affix voice = new MedicalRecord_Affix();
        voice.setFilepath("v.spx");
        voice.setFiletype("record");
        voice.setTimelength("4");
        ArrayList<MedicalRecord_Affix> affixes = new ArrayList<>();
        affixes.add(voice);
        new java.io.File(com.drarorel.dossier.util.IOUtils.getExternalDirForRecord(), "v.spx").createNewFile();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareAttachViewPagerActivity.class)
                .putExtra("eventuid", "ev").putExtra("ShareUID", "sh-3").putExtra("medicalRecord_Affixs", affixes);
        ShareAttachViewPagerActivity screen = Robolectric.buildActivity(ShareAttachViewPagerActivity.class, i).setup().get();
        idle();
        android.widget.ImageView button = screen.findViewById(R.id.voice_list);
        button.performClick();   // play, stop, play again
        button.performClick();
        button.performClick();
        Thread.sleep(2500);   // the note's 1 s ticks, a bit past half of its 4 s
        idle();
        assertEquals(R.drawable.stopbtn, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();   // stopped, so no timer outlives the test
    }

    @Test
    public void aVoiceNotePlayedToItsEndPlaysAgainOnTheNextTap() throws Exception {
        MedicalRecord_Affix voice = new MedicalRecord_Affix();
        voice.setFilepath("v1.spx");
        voice.setFiletype("record");
        voice.setTimelength("1");
        ArrayList<MedicalRecord_Affix> affixes = new ArrayList<>();
        affixes.add(voice);
        new java.io.File(com.drarorel.dossier.util.IOUtils.getExternalDirForRecord(), "v1.spx").createNewFile();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareAttachViewPagerActivity.class)
                .putExtra("eventuid", "ev").putExtra("ShareUID", "sh-4").putExtra("medicalRecord_Affixs", affixes);
        ShareAttachViewPagerActivity screen = Robolectric.buildActivity(ShareAttachViewPagerActivity.class, i).setup().get();
        idle();
        android.widget.ImageView button = screen.findViewById(R.id.voice_list);
        button.performClick();
        Thread.sleep(1500);   // past the note's 1 s
        idle();
        assertEquals(R.drawable.playbtn, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();   // plays again
        assertEquals(R.drawable.stopbtn, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();   // stopped, so no timer outlives the test
    }

    @Test
    public void aGroupIsCreatedWithThePickedPeer() {
        Friends peer = new Friends();
        peer.setUserID("3002");
        peer.setMyID("3001");
        peer.setTruename("张医生");
        peer.setFriendStatus("2");
        peer.setStatus("1");
        FriendsDao.getInstance().insertFriends(peer);
        ManageShareGruopActivity screen = Robolectric.buildActivity(ManageShareGruopActivity.class).setup().get();
        idle();
        // the grid's "添加" slot, after the user's own, opens the peer picker
        ViewGroup grid = screen.findViewById(R.id.ll_groupmanage_index);
        lastSlot(grid).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddShareGroupUserActivity.class.getName(), open.getComponent().getClassName());
        AddShareGroupUserActivity picker = Robolectric.buildActivity(AddShareGroupUserActivity.class, open).setup().get();
        ListView peers = picker.findViewById(R.id.fglistView01);
        peers.performItemClick(null, 0, 0);
        picker.findViewById(R.id.add_fg_tv).performClick();
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) screen.findViewById(R.id.group_name_et)).setText("心内会诊");
        screen.findViewById(R.id.add_fg_tv).performClick();
        idle();
        JsonObject group = only(StandInApplication.server.store("share.groups"), "group", "GroupName", "心内会诊");
        assertEquals(2, group.getAsJsonArray("members").size());
        assertEquals("3002", group.getAsJsonArray("members").get(1).getAsJsonObject().get("UserID").getAsString());
    }

    /** The grid's last slot with a click listener: the add button, after the members. */
    public static android.view.View lastSlot(android.view.View v) {
        android.view.View found = v.hasOnClickListeners() ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.view.View inner = lastSlot(((ViewGroup) v).getChildAt(i));
            found = inner != null ? inner : found;
        }
        return found;
    }
}
