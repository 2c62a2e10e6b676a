package com.drarorel.dossier.followup;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.AddPatientResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.Patient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The follow-up settings screen's calls (FollowupSettingActivity): adding a record's patient with
 * the contacts to follow up, through the service's add call (HttpServese.checkStatusAndAddPatientStatus),
 * and keeping the added patient on the device.
 */
public class FollowupHttpOperation {
    private static final String TAG = "FollowupHttpOperation";
    private static final FollowupHttpOperation INSTANCE = new FollowupHttpOperation();

    private String patientName;
    private String medicalRecordUid;

    public static FollowupHttpOperation getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the patient. The answer: "result" 1 with "patient" (a Patient as JSON text) once added,
     * else 0 (the service refused, or already follows the record's patient).
     *
     * @throws HttpSendException when the service gave no answer
     */
    public JSONObject postAddFollowupPatientInfo(String patientName, List<PatientContact> contacts,
                                                 MedicalRecord medicalRecord, Transition transition, Object extra)
            throws HttpSendException {
        this.patientName = patientName;
        this.medicalRecordUid = medicalRecord == null ? "" : medicalRecord.getUid();
        String response = HttpServese.checkStatusAndAddPatientStatus(contacts, patientName, true, medicalRecordUid);
        if (response == null) {
            throw new HttpSendException("no answer to the add-patient request");
        }
        AddPatientResult added = new HttpJsonResult<AddPatientResult>(response) {
        }.getObj();
        JSONObject out = new JSONObject();
        try {
            if (added != null && added.isResult()) {
                Patient patient = new Patient();
                patient.patientID = added.getPatientGroupId();
                out.put("result", 1);
                out.put("patient", JSON.toJSONString(patient));
            } else {
                out.put("result", 0);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "answer not written", e);
        }
        return out;
    }

    /** Keeps the added patient in the follow-up patients of the device, and logs the outcome. */
    public void confirmLocalPatient(FollowupHttpOperation operation, Patient patient, String success, String failure) {
        if (patient == null || patient.patientID == null) {
            LogUtil.w(TAG, failure);
            return;
        }
        FollowupPatient followupPatient = new FollowupPatient();
        followupPatient.setId(patient.patientID);
        followupPatient.setPatientName(operation.patientName);
        followupPatient.setMedicalRecordUID(operation.medicalRecordUid);
        followupPatient.setValidateStatus("1");
        FollowupDao.getInstance().insertOrUpdatePatients(Collections.singletonList(followupPatient));
        LogUtil.i(TAG, success);
    }
}
