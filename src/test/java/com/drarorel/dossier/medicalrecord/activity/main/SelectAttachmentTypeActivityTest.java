package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.UserSystemUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Choosing an attachment's type: the preset types, then the user's own usable ones (parent 4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class SelectAttachmentTypeActivityTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static UserTemplateField field(String uid, String name, int parent, int usable) {
        UserTemplateField field = new UserTemplateField();
        field.setTemplateFieldUid(uid);
        field.setTemplateFieldName(name);
        field.setTemplateFieldParentID(parent);
        field.setTemplateFieldUseableStatus(usable);
        field.setUserId(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        return field;
    }

    @Test
    public void userTypesFollowThePresetsAndTheTappedTypeIsReturned() {
        UserTemplateFieldsDao.getInstance().insertNew(Arrays.asList(field("f1", "心电图", 4, 1),
                field("f2", "停用的", 4, 0), field("f3", "既往史", 1, 1)));
        String[] presets = org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.record_attachement_type);
        Intent intent = new Intent().putExtra("selectedType", "心电图");
        Activity activity = Robolectric.buildActivity(SelectAttachmentTypeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.attachment_type_list);
        assertEquals(presets.length + 1, list.getAdapter().getCount());
        assertEquals("心电图", list.getAdapter().getItem(presets.length));
        assertEquals(presets.length, list.getCheckedItemPosition());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(presets[0], shadowOf(activity).getResultIntent().getStringExtra("type"));
    }
}
