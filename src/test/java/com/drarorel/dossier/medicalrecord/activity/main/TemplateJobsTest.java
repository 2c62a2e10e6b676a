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
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.views.TemplateFieldView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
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
import org.robolectric.shadows.ShadowToast;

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
        for (int i = 0; i < 50 && StandInApplication.server.<JsonArray>store("record-templates").get("1001").size() < 2; i++) {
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

    @Test
    public void aDownloadThatCannotBeStoredKeepsTheFieldsAndSaysSo() throws Exception {
        signIn();
        StandInApplication.server.<JsonArray>store("record-templates").put("1001", JsonParser.parseString(
                "[{fieldUid:'f1', fieldName:'Allergy', fieldFormat:0, fieldSort:1, fieldType:2, status:1, userId:1001}]").getAsJsonArray());
        ActivityController<ManageTemplateFieldActivity> first = Robolectric.buildActivity(ManageTemplateFieldActivity.class).setup();
        idle();
        assertEquals("[Allergy]", names());
        first.pause().stop().destroy();

        SQLiteDatabase db = DossierBaseHelper.getDossierBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("CREATE TRIGGER full BEFORE INSERT ON user_templatefields BEGIN SELECT RAISE(ABORT, 'full'); END");   // the disk is full from here on
        StandInApplication.server.<JsonArray>store("record-templates").get("1001").get(0).getAsJsonObject().addProperty("fieldName", "Allergies");
        ManageTemplateFieldActivity second = Robolectric.buildActivity(ManageTemplateFieldActivity.class).setup().get();
        idle();
        assertEquals("[Allergy]", names());
        assertEquals(second.getString(R.string.template_field_update_toast_faile),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    private static String names() {
        Set<String> names = new TreeSet<>();
        for (UserTemplateField f : UserTemplateFieldsDao.getInstance().getAllUserTemplateFields(1001)) {
            names.add(f.getTemplateFieldName());
        }
        return names.toString();
    }
}
