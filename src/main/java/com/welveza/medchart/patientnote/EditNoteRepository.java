/*
 * Wraps the DAO singletons used by the note editor. It reads notes, attachments, medical records
 * and template fields, and writes notes, attachments, link rows and custom field values.
 * Insert-if-missing helpers let callers store attachments or save a note without knowing whether
 * the note row exists yet. Custom field values are written as one batch per save.
 */
package com.welveza.medchart.patientnote;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.collect.Lists;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditNoteRepository {
    /**
     * Format and parent id written into every custom field value that saveCustomFields stores.
     */
    private final static int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private final static int CHART_TIME_LINE_TEMPLATE_FIELD = 3;

    private UserTemplateFieldsDao userTemplateFieldsDao;
    private final ChartTimelineDao chartTimelineDao;
    private final MedicalRecord_AffixDao medicalRecordAffixDao;
    private final UserTemplateFieldValueDao userTemplateFieldValueDao;
    private final MedicalRecordDao medicalRecordDao;
    private final EventAttachRDao courseAttachmentRelationshipDao;

    public EditNoteRepository() {
        userTemplateFieldsDao = UserTemplateFieldsDao.getInstance();
        chartTimelineDao = ChartTimelineDao.getInstance();
        medicalRecordAffixDao = MedicalRecord_AffixDao.getInstance();
        userTemplateFieldValueDao = UserTemplateFieldValueDao.getInstance();
        medicalRecordDao = MedicalRecordDao.getInstance();
        courseAttachmentRelationshipDao = EventAttachRDao.getInstance();
    }

    /**
     * 得到病程的类别
     */
    public List<String> getAllCourseTypes() {
        //病程页的
        String[] result = XSLApplicationLike.getInstance().getResources().getStringArray(R.array.record_attachement_type);
        // Built-in types from the string resource come first, then the names of the user's enabled
        // template types; built-ins [A, B] plus template [C] give [A, B, C].
        String[] resultTemplates = getTemplateTypes();
        String[] allResult = new String[result.length + resultTemplates.length];
        System.arraycopy(result, 0, allResult, 0, result.length);
        System.arraycopy(resultTemplates, 0, allResult, result.length, resultTemplates.length);
        return Lists.newArrayList(allResult);
    }

    /**
     * 得到对应的病程
     */
    public ChartTimeline getCourseById(String itemUid) {
        // Logged-in and logged-out users read the note through different DAO lookups.
        return UserSystemUtil.hasUserLogin() ? chartTimelineDao.findChartTimeLine(itemUid) :
                chartTimelineDao.noUserFindChartTimeLine(itemUid);
    }

    /**
     * The presenter appends form attachments to this list, so it is returned as a mutable
     * ArrayList.
     */
    public ArrayList<MedicalRecord_Affix> getAttachmentWithoutForm(String eventUid, String recordId) {
        return medicalRecordAffixDao.findAllWithNoForm_in_Ea(eventUid, recordId);
    }

    /**
     * Concatenates the note's form, pdf, word, excel and txt attachments in that order.
     */
    public List<MedicalRecord_Affix> getAllFormAttachments(String eventUid, String recordId) {
        List<MedicalRecord_Affix> result = new ArrayList<>();
        result.addAll(medicalRecordAffixDao.findAttachmentsByType(eventUid, recordId, "form"));
        result.addAll(medicalRecordAffixDao.findAttachmentsByType(eventUid, recordId, "pdf"));
        result.addAll(medicalRecordAffixDao.findAttachmentsByType(eventUid, recordId, "word"));
        result.addAll(medicalRecordAffixDao.findAttachmentsByType(eventUid, recordId, "excel"));
        result.addAll(medicalRecordAffixDao.findAttachmentsByType(eventUid, recordId, "txt"));
        return result;
    }

    /**
     * The DAO takes the record id first and the note id second, the reverse of this method's
     * parameters.
     */
    public HashMap<String, Object> getCustomizedFieldKeyValueParis(String chartTimelineUid, String medicalRecordId) {
        return userTemplateFieldValueDao.getTemplateKeyValuePairs(medicalRecordId, chartTimelineUid);
    }

    public ArrayList<UserTemplateField> getChartTimeLineTemplateFields(int userId) {
        return userTemplateFieldsDao.getChartTimeLineTemplateFields(userId);
    }

    public ArrayList<UserTemplateFieldValue> getChartTimeLineTemplateValues(String medicalUid, String chartTimelineUid) {
        return userTemplateFieldValueDao.getChartTimeLineTemplateValues(medicalUid, chartTimelineUid);
    }

    public MedicalRecord getMedicalRecordById(String medicalRecordId) {
        return medicalRecordDao.findMedicalRecord(medicalRecordId);
    }

    public String findUserId(String medicalRecordId) {
        return medicalRecordDao.findUserId(medicalRecordId);
    }

    public void insertMedicalRecordAffix(MedicalRecord_Affix affix) {
        medicalRecordAffixDao.insertMedicalRecord_Affix(affix);
    }

    public void insertEventAttachRelationship(EventAttachR relationship) {
        courseAttachmentRelationshipDao.insertEventAttachR(relationship);
    }

    /**
     * Inserts only when no row has this uid, so repeated calls for the same note leave a single
     * row.
     */
    public void insertChartTimelineIfNotExist(ChartTimeline chartTimeline) {
        if (chartTimelineDao.findId(chartTimeline.getUid()) == null) {
            chartTimelineDao.insertChartTimeline(chartTimeline);
        }
    }

    public void insertMedicalRecord(MedicalRecord medicalRecord) {
        medicalRecordDao.insertMedicalRecord(medicalRecord);
    }

    public void updateMedicalRecordEditStatus(String medicalRecordId) {
        medicalRecordDao.updateEditStatus(medicalRecordId);
    }

    /**
     * Inserts the note if it has no row yet, then always updates it by uid, so the same call
     * serves new and existing notes.
     */
    public void updatePatientNote(ChartTimeline itemResult, String itemUid) {
        if (chartTimelineDao.findId(itemUid) == null) {
            chartTimelineDao.insertChartTimeline(itemResult);
        }
        chartTimelineDao.updateChartTimeline(itemResult, itemUid);
    }

    /**
     * Keeps only fields with parent id 4 and usable status 1, joins their names with commas, drops
     * the trailing comma and splits again. For example, enabled "A" and "C" with a disabled "B"
     * give "A,C," and then ["A", "C"]. No fields, or no matching fields, give an empty array.
     */
    private String[] getTemplateTypes() {
        ArrayList<UserTemplateField> result = userTemplateFieldsDao.getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        if (result.size() <= 0) {
            return new String[0];
        } else {
            String courseTypeParent = "";
            for (int i = 0; i < result.size(); i++) {
                UserTemplateField value = result.get(i);
                if (value.getTemplateFieldParentID() != 4) {
                    continue;
                }
                if (value.getTemplateFieldUseableStatus() != 1) {
                    continue;
                }
                courseTypeParent += value.getTemplateFieldName() + ",";
            }
            if (courseTypeParent.length() > 0) {
                courseTypeParent = courseTypeParent.substring(0, courseTypeParent.length() - 1);
                return courseTypeParent.split(",");
            }
        }
        return new String[0];
    }

    /**
     * Null or empty input writes nothing and reports success. Each field becomes a text-format
     * value tied to the note and the record, with fresh create and update times, and is marked as
     * not uploaded. The owner is the record's user id parsed as an Integer. The result is whatever
     * the batch save returns.
     */
    public boolean saveCustomFields(List<EditNoteCustomField> customizedFields, String noteId, String medicalRecordId) {
        if (customizedFields == null || customizedFields.size() == 0) {
            return true;
        }
        ArrayList<UserTemplateFieldValue> fields = new ArrayList<>();
        for (EditNoteCustomField field : customizedFields) {
            UserTemplateFieldValue value = new UserTemplateFieldValue();
            value.setChartTimelineUid(noteId);
            value.setTemplateFieldUid(field.getFieldId());
            value.setMedicalRecordUid(medicalRecordId);
            value.setTemplateFieldValue(field.getFieldValue());
            value.setTemplateFieldName(field.getFieldName());
            value.setTemplateFieldFormat(TEMPLATE_FIELD_FORMAT_TEXT);
            value.setTemplateFieldParentId(CHART_TIME_LINE_TEMPLATE_FIELD);
            value.setTemplateFieldStatus(1);
            value.setUpdateTime(TimeUtil.gettimeYMDkkms());
            value.setCreateTime(TimeUtil.gettimeYMDkkms());
            value.setUnUploaded();
            value.setUserId(Integer.valueOf(medicalRecordDao.findUserId(medicalRecordId)));
            fields.add(value);
        }
        return userTemplateFieldValueDao.saveOrUpdateChartTimelineFieldValue(fields);
    }
}
