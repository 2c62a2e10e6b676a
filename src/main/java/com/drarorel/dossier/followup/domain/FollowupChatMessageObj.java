/*
 * Holds a medical record id, a patient id, an option name and the list of chat message entries for
 * one conversation. forDemo builds an instance from a bundled demo JSON file, read through the
 * application singleton, so it needs that singleton initialised first.
 */
package com.drarorel.dossier.followup.domain;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.List;

public class FollowupChatMessageObj {
    // 病历UID
    private String medicalRecordUID;
    // 病人id
    private String patientId;
    // 选项名称
    private String optionName;
    private List<FollowupChatMessageResult> messageBody;

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public List<FollowupChatMessageResult> getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(List<FollowupChatMessageResult> messageBody) {
        this.messageBody = messageBody;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public static FollowupChatMessageObj forDemo() {
        XSLApplicationLike application = XSLApplicationLike.getInstance();
        String json = AssertHelper.getStringFromAssert(application, "followup_demo_data/chat_list");
        // The empty anonymous subclass keeps FollowupChatMessageObj as a type argument in the
        // class signature, where reflection can read it through getGenericSuperclass.
        HttpJsonResult<FollowupChatMessageObj> result = new HttpJsonResult<FollowupChatMessageObj>(json) {
        };
        return result.getObj();
    }
}
