package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.User_TagDao;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.Tag;
import com.drarorel.dossier.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/** The older record screens, started with the extras their callers send. */
@RunWith(RobolectricTestRunner.class)
public class OldRecordScreensTest {

    private static MedicalRecord_Affix affix(String uid, String path, String note) {
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setUid(uid);
        affix.setMedicalrecorduid("r1");
        affix.setFilepath(path);
        affix.setFiledescription(note);
        affix.setAttachtag("");
        affix.setAttachtype("检查");
        affix.setTimetag("2015-02-04");
        affix.setStatus("1");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        return affix;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void attachmentNoteShowsItsNoteKeywordsAndCategory() {
        affix("t1", "/p/t1.jpg", "血常规");
        TxtActivity a = Robolectric.buildActivity(TxtActivity.class, intent(TxtActivity.class).putExtra("uid", "t1")).setup().get();
        assertEquals("备注：血常规", text(a, R.id.filedescription));
        assertEquals("关键词：暂无关键词", text(a, R.id.attachtag));
        assertEquals("分类：检查 日期：2015-02-04", text(a, R.id.attachtype));
    }

    @Test
    public void attachmentPagerOpensAtTheGivenPictureAndCounts() {
        affix("p1", "/p/1.jpg", "");
        affix("p2", "/p/2.jpg", "二");
        Intent i = intent(AttachViewPagerActivity.class).putExtra("affixuid", ",p1,p2,gone").putExtra("uid", "/p/2.jpg");
        AttachViewPagerActivity a = Robolectric.buildActivity(AttachViewPagerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the unknown uid is dropped; the pager stands on the second picture
        assertEquals("2/2", text(a, R.id.img_count));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.awesomepager)).getCurrentItem());
        assertEquals("备注：二", text(a, R.id.filedescription));
    }

    @Test
    public void keywordPickerReturnsTheChosenWordsAndCountsThem() {
        Intent i = intent(TagActivity.class).putExtra("tagname", "胸痛 发热");
        org.robolectric.android.controller.ActivityController<TagActivity> c = Robolectric.buildActivity(TagActivity.class, i).setup();
        TagActivity a = c.get();
        ListView chosen = a.findViewById(R.id.select_diagnosislist);
        assertEquals(2, chosen.getAdapter().getCount());
        assertTrue(((Tag) chosen.getAdapter().getItem(0)).isChecked());
        // typing a word and taking it as it is adds a third, then the first is ticked off
        ((EditText) a.findViewById(R.id.search_editText)).setText("咳嗽");
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.select_tv).performClick();
        shadowOf(chosen).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(" 发热 咳嗽", shadowOf(a).getResultIntent().getStringExtra("tagname"));
        assertEquals("0", User_TagDao.getInstance().findIdorNumber("咳嗽", Util.getUserId(a)).getNumber());
        assertNull(User_TagDao.getInstance().findIdorNumber("胸痛", Util.getUserId(a)));

        // a word with a quote is found again as it was stored
        com.drarorel.dossier.model.User_Tag quoted = new com.drarorel.dossier.model.User_Tag();
        quoted.setUserid(Util.getUserId(a));
        quoted.setNumber("0");
        quoted.setTagname("Crohn's");
        User_TagDao.getInstance().insertUser_Tage(quoted);
        assertEquals("0", User_TagDao.getInstance().findIdorNumber("Crohn's", Util.getUserId(a)).getNumber());
        assertEquals("Crohn's", User_TagDao.getInstance().findTagnameBytag(Util.getUserId(a), "Crohn'").get(0).getTagname());
    }

    /** A context-menu choice on the list row at this position (the header is row 0). */
    private static MenuItem menu(int itemId, int position) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? itemId
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    @Test
    public void groupManagerAddsRenamesMovesAndDeletesGroups() {
        String user = Util.getCurrentUserId();
        MedicalRecord_ManageGroupDao.getInstance().deleteByUser(user);   // the sandbox's database outlives a test
        ManageGroup a = Robolectric.buildActivity(ManageGroup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[]{"心内", "肾内", "心内"}) {   // a name the user has is refused
            ((EditText) a.findViewById(R.id.group_editText)).setText(name);
            a.findViewById(R.id.add_group_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        MedicalRecord_ManageGroupDao dao = MedicalRecord_ManageGroupDao.getInstance();
        ArrayList<MedicalRecord_Group> groups = dao.findAll(user);
        assertEquals(2, groups.size());
        assertEquals("1", groups.get(0).getPriority());
        assertEquals("2", groups.get(1).getPriority());
        assertEquals(3, ((ListView) a.findViewById(R.id.manage_group_list)).getAdapter().getCount());

        // "上移" on the second group: the two trade places
        a.onContextItemSelected(menu(3, 2));
        assertEquals("1", dao.findMedicalRecordGroup(groups.get(1).getUid()).getPriority());
        assertEquals("2", dao.findMedicalRecordGroup(groups.get(0).getUid()).getPriority());

        // "修改" opens the rename screen for that group
        a.onContextItemSelected(menu(1, 1));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(groups.get(0).getUid(), edit.getStringExtra("uid"));
        UpdateManageGroup u = Robolectric.buildActivity(UpdateManageGroup.class, edit).setup().get();
        assertEquals("心内", text(u, R.id.group_editText));
        ((EditText) u.findViewById(R.id.group_editText)).setText("心血管");
        u.findViewById(R.id.add_group_tv).performClick();
        assertTrue(u.isFinishing());
        assertEquals("心血管", dao.findMedicalRecordGroup(groups.get(0).getUid()).getGroupname());

        // "删除", confirmed: the group is marked deleted and leaves the list
        a.onContextItemSelected(menu(2, 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dao.findAll(user).size());
        assertEquals(2, ((ListView) a.findViewById(R.id.manage_group_list)).getAdapter().getCount());
    }

    @Test
    public void groupManagerLeavesItsHeaderRowAloneOnAContextChoice() {
        String user = Util.getCurrentUserId();
        MedicalRecord_ManageGroupDao.getInstance().deleteByUser(user);
        ManageGroup a = Robolectric.buildActivity(ManageGroup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.group_editText)).setText("心内");
        a.findViewById(R.id.add_group_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a long press on the header row (the add box), then "修改": nothing is opened
        a.onContextItemSelected(menu(1, 0));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, MedicalRecord_ManageGroupDao.getInstance().findAll(user).size());
    }

    @Test
    public void recordSearchStartsTwoSecondsAfterTypingWithItsProgressDialog() throws Exception {
        SearchCasesActivity a = Robolectric.buildActivity(SearchCasesActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_editText)).setText("无此人");
        ListView results = a.findViewById(R.id.select_list);
        Thread.sleep(2000);   // the field's timer waits 2000 ms of real time
        for (int i = 0; i < 100 && (results.getAdapter() == null || results.getAdapter().getCount() < 6); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals(6, results.getAdapter().getCount());   // both sections: header, no record, new record
    }

    @Test
    public void textTypedWhileASearchRunsIsSearchedToo() throws Exception {
        com.drarorel.dossier.model.MedicalRecord record = com.drarorel.dossier.model.MedicalRecord.newMedicalRecordWithUid("s1");
        record.setUserID(Util.getCurrentUserId());
        record.setPatientName("王芳");
        record.setStatus("1");
        com.drarorel.dossier.dao.MedicalRecordDao.getInstance().insertMedicalRecord(record);
        SearchCasesActivity a = Robolectric.buildActivity(SearchCasesActivity.class).setup().get();
        EditText field = a.findViewById(R.id.search_editText);
        java.util.List<Runnable> firstSearch = new ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(firstSearch::add);
        field.setText("无此人");
        for (int i = 0; i < 100 && firstSearch.isEmpty(); i++) {
            Thread.sleep(50);   // the first search starts 2 s after typing
            shadowOf(Looper.getMainLooper()).idle();
        }
        field.setText("王芳");   // typed while that search runs
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        firstSearch.forEach(Runnable::run);
        ListView results = a.findViewById(R.id.select_list);
        for (int i = 0; i < 100 && (results.getAdapter() == null || results.getAdapter().getCount() < 2
                || ((com.drarorel.dossier.model.SearchItem) results.getAdapter().getItem(1)).getType() != 4000); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4000, ((com.drarorel.dossier.model.SearchItem) results.getAdapter().getItem(1)).getType());   // the record under its name
    }
}
