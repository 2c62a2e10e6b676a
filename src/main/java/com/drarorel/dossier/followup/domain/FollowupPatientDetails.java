/*
 * Carries one patient's follow-up detail: validation state, record UID, registration type, unread
 * count, scale collection figures, form count, solution info and contacts. It can be loaded from
 * bundled demo JSON through HttpJsonResult and passed between components as a Parcelable. The
 * Parcel constructor and writeToParcel share one field order and use a different encoding for each
 * nested object: Parcelable for solutionInfo, Java serialization for the scale info and a Parcel
 * list for contacts.
 */
package com.drarorel.dossier.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.ArrayList;
import java.util.List;

public class FollowupPatientDetails implements Parcelable{

    private String validateStatus;
    private String medicalRecordUID; //病历UID
    private int registerType;
    private int unreadMsgCount;
    private FollowupPatientScaleRecyclingInfo patientScaleRecyclingInfo;
    private int patientFormCount;
    private SolutionInfo solutionInfo;
    private List<PatientContact> contacts;

    public FollowupPatientDetails(){

    }

    /**
     * Must read in the same order writeToParcel writes. solutionInfo comes back through its own
     * creator using its class loader, and the scale info comes back through Java serialization.
     */
    protected FollowupPatientDetails(Parcel in) {
        validateStatus = in.readString();
        medicalRecordUID = in.readString();
        solutionInfo = in.readParcelable(SolutionInfo.class.getClassLoader());
        registerType = in.readInt();
        unreadMsgCount = in.readInt();
        patientScaleRecyclingInfo = (FollowupPatientScaleRecyclingInfo) in.readSerializable();
        patientFormCount = in.readInt();
        // contacts is rebuilt into a new ArrayList, with items read using PatientContact's class
        // loader.
        contacts = new ArrayList<>();
        in.readList(contacts, PatientContact.class.getClassLoader());
    }

    /**
     * The anonymous subclass braces let HttpJsonResult find FollowupPatientDetails as its type
     * argument and parse obj into it. The result is null when the asset text is blank or has no
     * obj.
     */
    public static FollowupPatientDetails forDemo(){
        String json = AssertHelper.getStringFromAssert(XSLApplicationLike.getInstance(),
                "followup_demo_data/patient_details");
        HttpJsonResult<FollowupPatientDetails> result = new HttpJsonResult<FollowupPatientDetails>(json){};
        return result.getObj();
    }

    public SolutionInfo getSolutionInfo() {
        return solutionInfo;
    }

    public void setSolutionInfo(SolutionInfo solutionInfo) {
        this.solutionInfo = solutionInfo;
    }

    public FollowupPatientScaleRecyclingInfo getPatientScaleRecyclingInfo() {
        return patientScaleRecyclingInfo;
    }

    public void setPatientScaleRecyclingInfo(FollowupPatientScaleRecyclingInfo patientScaleRecyclingInfo) {
        this.patientScaleRecyclingInfo = patientScaleRecyclingInfo;
    }

    public int getPatientFormCount() {
        return patientFormCount;
    }

    public void setPatientFormCount(int patientFormCount) {
        this.patientFormCount = patientFormCount;
    }

    public List<PatientContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<PatientContact> contacts) {
        this.contacts = contacts;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public String getValidateStatus() {
        return validateStatus;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(validateStatus);
        dest.writeString(medicalRecordUID);
        dest.writeParcelable(solutionInfo, flags);
        dest.writeInt(registerType);
        dest.writeInt(unreadMsgCount);
        dest.writeSerializable(patientScaleRecyclingInfo);
        dest.writeInt(patientFormCount);
        dest.writeList(contacts);
    }

    public static final Creator<FollowupPatientDetails> CREATOR = new Creator<FollowupPatientDetails>() {
        @Override
        public FollowupPatientDetails createFromParcel(Parcel in) {
            return new FollowupPatientDetails(in);
        }

        @Override
        public FollowupPatientDetails[] newArray(int size) {
            return new FollowupPatientDetails[size];
        }
    };
}
