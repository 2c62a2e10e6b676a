package com.drarorel.dossier.medicalrecord.activity.main;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.views.TemplateFieldView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

/** A signed-in doctor's record templates: downloaded from the record service, a field added and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class TemplateJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void templatesComeDownAndAnAddedFieldGoesUp() throws Exception {
        signIn();
        JsonObject field = new JsonObject();   // a field the doctor made on another device
        field.addProperty("fieldUid", "field-allergy");
        field.addProperty("fieldName", "Allergy");
        field.addProperty("fieldFormat", 0);
        field.addProperty("fieldSort", 1);
        field.addProperty("fieldType", 2);
        field.addProperty("status", 1);
        field.addProperty("userId", 1001);
        field.addProperty("createTime", "2026-01-01");
        field.addProperty("updateTime", "2026-01-01");
        JsonArray fields = new JsonArray();
        fields.add(field);
        StandInApplication.server.<JsonArray>store("record-templates").put("1001", fields);

        String uid = saveRecord("Lin Tao");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");   // as the list's gotoDetails
        MedicalRecordDetailActivity page = next(main, MedicalRecordDetailActivity.class).get();
        page.findViewById(R.id.basic_info_layout).performClick();
        BaseInformationActivity info = next(page, BaseInformationActivity.class).get();
        info.findViewById(R.id.template_guide).performClick();
        ManageTemplateFieldActivity manage = next(info, ManageTemplateFieldActivity.class).get();
        idle();
        assertEquals("[Allergy]", names());

        manage.findViewById(R.id.medical_record_template).performClick();
        MedicalRecordTemplateFieldActivity template = next(manage, MedicalRecordTemplateFieldActivity.class).get();
        template.findViewById(R.id.add_template_field).performClick();
        Intent addIntent = shadowOf(template).getNextStartedActivityForResult().intent;
        AddTemplateFieldActivity add = Robolectric.buildActivity(AddTemplateFieldActivity.class, addIntent).setup().get();
        TemplateFieldView offered = (TemplateFieldView) ((ViewGroup) add.findViewById(R.id.template_field_root_view)).getChildAt(0);
        String offeredName = offered.getTemplateFieldName();
        offered.findViewById(R.id.template_field_add).performClick();
        assertTrue(add.isFinishing());
        shadowOf(template).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        template.findViewById(R.id.edit_save).performClick();
        for (int i = 0; i < 20 && StandInApplication.server.<JsonArray>store("record-templates").get("1001").size() < 2; i++) {
            idle();
        }

        JsonArray up = StandInApplication.server.<JsonArray>store("record-templates").get("1001");
        Set<String> upNames = new TreeSet<>();
        for (int i = 0; i < up.size(); i++) {
            upNames.add(up.get(i).getAsJsonObject().get("fieldName").getAsString());
        }
        Set<String> want = new TreeSet<>();
        want.add("Allergy");
        want.add(offeredName);
        assertEquals(want, upNames);
        assertEquals(want.toString(), names());
    }

    private static String names() {
        Set<String> names = new TreeSet<>();
        for (UserTemplateField f : UserTemplateFieldsDao.getInstance().getAllUserTemplateFields(1001)) {
            names.add(f.getTemplateFieldName());
        }
        return names.toString();
    }
}
