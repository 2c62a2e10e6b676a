/*
 * Pulls OCR results for the current user from the server and folds them into local medical records
 * that already exist. call downloads and parses the JSON, then doMergeOcr runs once for each
 * record found locally. It writes the non-empty scalar fields, adds diagnoses not yet stored for
 * that record and updates attachments already present locally. It then bumps the record's version,
 * sets the global save flag and finally reports the merged attachment UIDs back to the server.
 * Records and attachments unknown to the local database are skipped, never created.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.OcrJson;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.JsonOcrMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * OCR回来的结果,merge到本地病历
 */

public class DownloadOcrResultsTask implements Callable<Void>, Prioritized {

    @Override
    public Void call() {
        // A null response skips all work, and the task returns null as Callable<Void> requires.
        String jsonResult = HttpServese.downloadOcrDataByUser(XSLApplication.getInstance());

        if (jsonResult != null) {
            JsonOcrMedicalRecord jsonTypeFromOcrJson = OcrJson.getJsontype(jsonResult);
            for (JsonMedicalRecord jsonMedicalRecord : jsonTypeFromOcrJson.getJsonMedicalRecords()) {
                // Only records whose UID is already in the local database are merged; OCR entries
                // for any other UID are ignored rather than inserted.
                if (MedicalRecordRepositories.getInstance().medicalRecordDao
                        .findId(jsonMedicalRecord.getMedicalRecordUID()) != null) {
                    doMergeOcr(jsonMedicalRecord);
                }
            }
        }

        return null;
    }

    @Override
    public int getPriority() {
        // Fixed priority reported through Prioritized.
        return 2;
    }

    private void doMergeOcr(JsonMedicalRecord jsonMedicalRecord) {
        String medicalrecorduid = jsonMedicalRecord.getMedicalRecordUID();
        // Order matters: all field, diagnosis and attachment writes finish before the version is
        // bumped and before the server is told the merge is done.
        mergeRecordFromOcr(jsonMedicalRecord, medicalrecorduid);
        mergeDiagnosesFromOcr(jsonMedicalRecord, medicalrecorduid);
        List<String> mergeedIds = mergeAttachmentsFromOcr
                (jsonMedicalRecord);
        MedicalRecordRepositories.getInstance().medicalRecordDao
                .updateVersion(medicalrecorduid, getNewVersion(medicalrecorduid));
        // This runs for every merged record, even when no field, diagnosis or attachment actually
        // changed.
        Global.setSave(true);

        // The server receives the record UID and only the attachment UIDs that matched local rows;
        // the list is empty when none matched.
        HttpServese.notifyOcrMerged(XSLApplication.getInstance(),
                UserInfoSharedPreference.getLocalSessionKey(XSLApplication.getInstance()), medicalrecorduid, mergeedIds);
    }


    private List<String> mergeAttachmentsFromOcr
            (JsonMedicalRecord jsonMedicalRecord) {
        List<String> mergedIds = new ArrayList<>();
        List<MedicalRecord_Affix> medicalRecord_Affixs = jsonMedicalRecord.getMedicalRecord_Affixs();
        for (int index = 0; index < medicalRecord_Affixs.size(); index++) {
            MedicalRecord_Affix medicalRecord_Affix = medicalRecord_Affixs.get(index);
            // Attachments not found locally are neither inserted nor reported, so mergedIds holds
            // only the UIDs that were updated.
            if (MedicalRecordRepositories.getInstance().medicalRecord_AffixDao
                    .findId(medicalRecord_Affix.getUid()) != null) {
                mergedIds.add(medicalRecord_Affix.getUid());
                MedicalRecordRepositories.getInstance().medicalRecord_AffixDao.updateOcrMedicalRecord_Affix(medicalRecord_Affix,
                        medicalRecord_Affix.getUid());
            }
        }
        return mergedIds;
    }


    private String getNewVersion(String medicalrecorduid) {
        String newVersion;
        try {
            // Worked example: a stored version of "5" becomes "7". If parseInt rejects what
            // findVer returns, such as null or non-numeric text, the catch sets the version to "2"
            // instead.
            int v = Integer.parseInt(MedicalRecordRepositories.getInstance().medicalRecordDao.findVer(medicalrecorduid));
            newVersion = (v + 2) + "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            newVersion = String.valueOf(2);
        }
        return newVersion;
    }

    private void mergeDiagnosesFromOcr
            (JsonMedicalRecord jsonMedicalRecord, String medicalrecorduid) {
        List<MedicalRecord_Diagnose> medicalRecord_Diagnoses = jsonMedicalRecord.getMedicalRecord_Diagnoses();
        for (int index = 0; index < medicalRecord_Diagnoses.size(); index++) {
            MedicalRecord_Diagnose mD = medicalRecord_Diagnoses.get(index);
            String diagnose = mD.getDiagnose();
            // When diagnosesExists reports this text as present for the record, nothing is
            // inserted, so the same diagnosis text is not added twice by this step.
            boolean exists = MedicalRecordRepositories.getInstance().diagnosesDao.diagnosesExists
                    (diagnose, medicalrecorduid);
            if (!exists) {
                // The OCR object is not stored itself. A new row is built that carries only its
                // text, plus a fresh UUID, the current user id as a string, both timestamps from
                // the same helper, an empty diagnosis name and fixed status strings.
                MedicalRecord_Diagnose md_diagnose = new MedicalRecord_Diagnose();
                md_diagnose.setDiagnose(diagnose);
                md_diagnose.setUid(SystemUtils.generateUUID());
                md_diagnose.setUserid(UserInfoUtil.getCurrentUserId(XSLApplication.getInstance()) + "");
                md_diagnose.setMedicalrecorduid(medicalrecorduid);
                md_diagnose.setDiagnosename("");
                md_diagnose.setCreatetime(TimeUtil.gettimeYMDkkms());
                md_diagnose.setUpdatetime(TimeUtil.gettimeYMDkkms());
                md_diagnose.setEditstatus("0");
                md_diagnose.setUploadstatus("0");
                md_diagnose.setStatus("1");
            MedicalRecordRepositories.getInstance().diagnosesDao.insertMedicalRecord_Diagnose(md_diagnose);
            }
        }
    }

    private void mergeRecordFromOcr(JsonMedicalRecord jsonMedicalRecord, String medicalrecorduid) {
        // Keys are the column names handed to updateOcr. Values come from the OCR record, and
        // patient name, contact name, cell, introducer, address and tel are first passed through
        // JsonMedicalRecordParsing.decrypt.
        Map<String, String> map = new HashMap<>();
        MedicalRecord medicalRecord = jsonMedicalRecord.getMedicalRecord();
        map.put("encountertime", medicalRecord.getEncounterTime());
        map.put("casecode", medicalRecord.getCaseCode());
        map.put("casecodetype", medicalRecord.getCaseCodeType());
        map.put("department", medicalRecord.getDepartment());
        map.put("patientname", JsonMedicalRecordParsing.decrypt(medicalRecord.getPatientName()));
        map.put("gender", medicalRecord.getGender());
        map.put("age", medicalRecord.getAge());
        map.put("ageunit", medicalRecord.getAgeunit());
        map.put("birthday", medicalRecord.getBirthday());
        map.put("basicinformation", medicalRecord.getBasicInformation());
        map.put("contactpersonname", JsonMedicalRecordParsing.decrypt(medicalRecord.getContactPersonName()));
        map.put("cell", JsonMedicalRecordParsing.decrypt(medicalRecord.getCell()));
        map.put("patientoccupation", medicalRecord.getPatientOccupation());
        map.put("introducer", JsonMedicalRecordParsing.decrypt(medicalRecord.getIntroducer()));
        map.put("address", JsonMedicalRecordParsing.decrypt(medicalRecord.getAddress()));
        map.put("email", medicalRecord.getEmail());
        map.put("tel", JsonMedicalRecordParsing.decrypt(medicalRecord.getTel()));
        map.put("othermemo", medicalRecord.getOtherMemo());
        map.put("othercasecodetype", medicalRecord.getOtherCaseCodeType());
        map.put("othercasecode", medicalRecord.getOtherCaseCode());

        // HashMap iteration order is unspecified, so each column is updated on its own in no fixed
        // order. Values whose Util.IsNull result is empty are skipped, which leaves the stored
        // column as it was.
        for (String key : map.keySet()) {
            if (!Util.IsNull(map.get(key)).isEmpty()) {
                MedicalRecordRepositories.getInstance().medicalRecordDao
                        .updateOcr(key, map.get(key), medicalrecorduid);
            }
        }
    }
}
