package com.welveza.medchart.medtag;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.EditTagActivity;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTagActivity;
import com.drarorel.dossier.medicalrecord.activity.main.TagListActivity;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

/** Tags: a record's tags from its page, the records tab's tag filter, and tag management. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class TagJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void recordPageTagRowSavesTagsAgainAndAgain() throws Exception {
        String uid = saveRecord("Li Lei");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the second save found the database locked while the first left its transaction open
        assertEquals("[flu]", tagRecord(main, uid, "flu"));
        assertEquals("[asthma, flu]", tagRecord(main, uid, "asthma"));
    }

    @Test
    public void backWithATypedTagAsksAndTheAnswerSaveKeepsAndUploadsIt() throws Exception {
        signIn();
        String uid = saveRecord("Li Lei");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");
        Activity page = next(main, MedicalRecordDetailActivity.class).get();
        page.findViewById(R.id.tag_layout).performClick();
        TagListActivity tags = next(page, TagListActivity.class).get();
        ViewGroup current = tags.findViewById(R.id.tag_list_current_tags);
        ((EditText) current.getChildAt(current.getChildCount() - 1)).setText("flu");
        tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the screen stays while it asks whether to save", tags.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();   // save
        for (int i = 0; i < 20 && !StandInApplication.server.store("record-tags").containsKey("1001"); i++) {
            idle();
        }
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertEquals("flu", MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(uid).get(0).getGroupname());
        assertTrue("the tags go up as the save button sends them",
                String.valueOf(StandInApplication.server.store("record-tags").get("1001")).contains("flu"));
    }

    @Test
    public void tagsButtonFiltersTheRecordsByTag() throws Exception {
        String tagged = saveRecord("Han Meimei");
        saveRecord("Zhang San");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tagRecord(main, tagged, "flu");
        idle();
        main.findViewById(R.id.tags_button).performClick();
        TagSelectActivity select = next(main, TagSelectActivity.class).get();
        ViewGroup allTags = select.findViewById(R.id.tag_list_all_tags);
        assertEquals("flu 1", ((TextView) allTags.getChildAt(0)).getText().toString());
        allTags.getChildAt(0).performClick();
        idle();
        select.findViewById(R.id.edit_save).performClick();
        MedicalRecordQueryResultActivity result = next(select, MedicalRecordQueryResultActivity.class).get();
        RecyclerView list = result.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(((TextView) result.findViewById(R.id.tag_names)).getText().toString().contains("Tags: flu"));
    }

    @Test
    public void manageTagsCreatesRenamesAndDeletes() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        main.findViewById(R.id.tags_button).performClick();
        TagSelectActivity select = next(main, TagSelectActivity.class).get();
        select.findViewById(com.obleren.R.id.back_title_right_text).performClick();
        ActivityController<ManageTagActivity> manage = next(select, ManageTagActivity.class);

        manage.get().findViewById(R.id.manage_createtag).performClick();
        EditTagActivity create = next(manage.get(), EditTagActivity.class).get();
        ((EditText) create.findViewById(R.id.edit_tag)).setText("cough");
        create.findViewById(R.id.edit_tag_save).performClick();
        assertTrue(create.isFinishing());
        ListView list = reload(manage);
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).performClick();
        EditTagActivity rename = next(manage.get(), EditTagActivity.class).get();
        EditText name = rename.findViewById(R.id.edit_tag);
        assertEquals("cough", name.getText().toString());
        name.setText("fever");
        rename.findViewById(R.id.edit_tag_save).performClick();
        list = reload(manage);
        assertEquals("fever", ((MedicalRecord_Group) list.getAdapter().getItem(0)).getGroupname());

        list.getAdapter().getView(0, null, list).performClick();
        EditTagActivity delete = next(manage.get(), EditTagActivity.class).get();
        ((TopBarView) delete.findViewById(R.id.edit_tag_top_bar)).getRightImageView().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(delete.isFinishing());
        assertEquals(0, reload(manage).getAdapter().getCount());
    }

    /** Opens the record's page from the list, its tag row, adds the tag, saves; the names of the record's tags then. */
    private static String tagRecord(MainTabActivity main, String uid, String tag) throws Exception {
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");   // as the list's gotoDetails
        Activity page = next(main, MedicalRecordDetailActivity.class).get();
        page.findViewById(R.id.tag_layout).performClick();
        TagListActivity tags = next(page, TagListActivity.class).get();
        ViewGroup current = tags.findViewById(R.id.tag_list_current_tags);
        ((EditText) current.getChildAt(current.getChildCount() - 1)).setText(tag);
        tags.findViewById(R.id.edit_save).performClick();
        idle();
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        Set<String> names = new TreeSet<>();
        for (MedicalRecord_Group group : MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(uid)) {
            names.add(group.getGroupname());
        }
        return names.toString();
    }

    private static ListView reload(ActivityController<ManageTagActivity> manage) throws InterruptedException {
        manage.pause().resume();
        idle();
        return manage.get().findViewById(R.id.manage_taglist);
    }
}
