/*
 * Builds a view model for one chart-timeline note: init collects the note, its attachments from
 * the affix DAO and its template field values, and marks the model as a collaboration when the
 * record is shared by others and owned by someone else. Outside collaboration it also loads the
 * template field definitions that match the collected values. The getters expose these results,
 * and isCheck is the only field changed after init, through setCheck.
 */
package com.welveza.medchart.detail.model;

import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

public class PatientNoteModel {
    private ChartTimeline note;

    private ArrayList<MedicalRecord_Affix> affixList;
    private ArrayList<UserTemplateFieldValue> templateFieldValues;
    private boolean isCollaboration;
    private ArrayList<UserTemplateField> templateFields;
    /**
     * Selection flag held only for callers; init leaves it false.
     */
    private boolean isCheck;


    /**
     * Chooses the value query by ownership: collaboration notes are queried by both record uid and
     * note uid, and own notes by note uid alone. templateFields is filled only on the own-note
     * path and only when values exist, so it stays null otherwise.
     */
    public static PatientNoteModel init(ChartTimeline chartTimeline,MedicalRecord record) {
        PatientNoteModel noteModel = new PatientNoteModel();
        String userId = UserSystemUtil.getCurrentUserId();
        noteModel.note = chartTimeline;
        noteModel.affixList = MedicalRecord_AffixDao.getInstance().findAllAffixInEa(
                chartTimeline.getUid(),
                chartTimeline.getMedicalrecorduid());

        if (isCooperationMedicalRecordFromOut(record, userId)) {
            noteModel.isCollaboration = true;
    noteModel.templateFieldValues = UserTemplateFieldValueDao.getInstance()
    .getChartTimeLineTemplateValues(chartTimeline.getMedicalrecorduid(), chartTimeline.getUid());
        } else {
            noteModel.isCollaboration = false;
            noteModel.templateFieldValues = UserTemplateFieldValueDao.getInstance()
                    .getChartTimelineTemplateValues(chartTimeline.getUid());
            // Null or empty values skip the field lookup, leaving templateFields null.
            if (noteModel.templateFieldValues != null
                    && noteModel.templateFieldValues.size() > 0) {
                // Field uids keep the order of the values, e.g. values for fields A, B, A give {A,
                // B, A}; duplicates are passed through unchanged.
                String[] templateFieldUids = new String[noteModel.templateFieldValues.size()];
                for (int j = 0; j < noteModel.templateFieldValues.size(); j++) {
                    templateFieldUids[j] = noteModel.templateFieldValues.get(j)
                            .getTemplateFieldUid();
                }
                noteModel.templateFields = UserTemplateFieldsDao.getInstance()
                        .getChartTimelineTemplates(templateFieldUids);
            }
        }
        return noteModel;
    }

    /**
     * Returns true only when the record is collaborated by others and its owner id differs from
     * the current user id; a null record counts as not collaborative.
     */
    private static boolean isCooperationMedicalRecordFromOut(MedicalRecord medicalRecord, String userId) {
        if (medicalRecord == null){
            return false;
        }
        return medicalRecord.isCollaboratedByOthers() && !medicalRecord.getUserID().equals(userId);
    }

    public ChartTimeline getNote() {
        return note;
    }

    public ArrayList<MedicalRecord_Affix> getAffixList() {
        return affixList;
    }

    public ArrayList<UserTemplateFieldValue> getTemplateFieldValues() {
        return templateFieldValues;
    }

    public boolean isCollaboration() {
        return isCollaboration;
    }

    public ArrayList<UserTemplateField> getTemplateFields() {
        return templateFields;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
