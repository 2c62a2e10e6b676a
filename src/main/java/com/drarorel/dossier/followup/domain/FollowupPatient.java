/*
 * Holds one follow-up patient and moves it between a local database cursor, JSON text, Parcels and
 * ContentValues. Patients come in through toList and from, parse or forDemo, and go back out
 * through asContentValues and writeToParcel, which share column names and field order with their
 * readers. The stored last-message JSON is parsed lazily into a cached FollowupLastMessage, and
 * hasText, hasVoice, hasImage, getContent and transformMessage all build on that cached object.
 * The parsed message and the spannable text are not written to the Parcel or the row, so they
 * start null on each new instance and are rebuilt on demand.
 */
package com.drarorel.dossier.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.db.AssertHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.wechatemoji.MoonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访病患domain
 */
public class FollowupPatient implements Parcelable{

    private static final long serialVersionUID = -6470574927972900913L;

    /** A patient name just edited on the contact screens, shown by the contacts screen when it comes back. */
    public static String tempPatientName;
    private String headImgUrl;
    private String id;
    private String patientName;
    private String validateStatus;
    private String medicalRecordUID;
    private String optionName;
    private String lastDateTime;
    private String lastMessage;
    private int noReadMsgCount;
    private boolean check;

    /**
     * Filled by getFollowupLastMessage from lastMessage; never parceled or stored, so it starts
     * null after unparceling.
     */
    private FollowupLastMessage followupLastMessage;
    /**
     * Set only by transformMessage or its setter; never parceled or stored.
     */
    private SpannableString transformedLastMessage;

    public FollowupPatient(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. check travels as one byte, nonzero meaning true.
     */
    protected FollowupPatient(Parcel in) {
        headImgUrl = in.readString();
        id = in.readString();
        patientName = in.readString();
        validateStatus = in.readString();
        medicalRecordUID = in.readString();
        optionName = in.readString();
        lastDateTime = in.readString();
        lastMessage = in.readString();
        noReadMsgCount = in.readInt();
        check = in.readByte() != 0;
    }

    /**
     * Reads from the cursor's current position to its end, one patient per row; it does not close
     * the cursor, and an empty cursor gives an empty list.
     */
    public static ArrayList<FollowupPatient> toList(Cursor cursor){
        ArrayList<FollowupPatient> patients = new ArrayList<>();
        while(cursor.moveToNext()){
            FollowupPatient followupPatient = FollowupPatient.from(cursor);
            patients.add(followupPatient);
        }
        return patients;
    }

    /**
     * Column names must match those written by asContentValues; lastDateTime comes from the
     * CreateTime column. UserId is written there but not read back here, and check is never
     * stored.
     */
    private static FollowupPatient from(Cursor cursor){
        FollowupPatient patient = new FollowupPatient();
        patient.setPatientName(DatabaseUtil.stringValue(cursor, "PatientName"));
        patient.setLastDateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
        patient.setHeadImgUrl(DatabaseUtil.stringValue(cursor, "HeadImgURL"));
        patient.setId(DatabaseUtil.stringValue(cursor, "Id"));
        patient.setValidateStatus(DatabaseUtil.stringValue(cursor, "ValidateStatus"));
        patient.setMedicalRecordUID(DatabaseUtil.stringValue(cursor, "MedicalRecordUID"));
        patient.setOptionName(DatabaseUtil.stringValue(cursor, "OptionName"));
        patient.setLastMessage(DatabaseUtil.stringValue(cursor, "LastMessage"));
        patient.setNoReadMsgCount(DatabaseUtil.intValue(cursor, "NoReadMsgCount"));
        return patient;
    }

    /**
     * On any parse exception the blank instance created first is returned, so callers get an empty
     * patient rather than an exception.
     */
    public static FollowupPatient parse(String json){
        FollowupPatient patient = new FollowupPatient();
        try {
            patient = JSON.parseObject(json, FollowupPatient.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patient;
    }

    /**
     * Loads bundled asset text and unwraps its obj member; the result is null when the asset text
     * is blank or has no obj.
     */
    public static List<FollowupPatient> forDemo() {
        String json = AssertHelper.getStringFromAssert(XSLApplicationLike.getInstance(),
                "followup_demo_data/patient_list");
        // The trailing braces create an anonymous subclass, so HttpJsonResult can read
        // List<FollowupPatient> from its generic superclass and parse obj into that type.
        HttpJsonResult<List<FollowupPatient>> result = new HttpJsonResult<List<FollowupPatient>>(json) {};
        return result.getObj();
    }

    /**
     * 获取最新的消息
     */
    public FollowupLastMessage getFollowupLastMessage() {
        // Returns null for a blank lastMessage; otherwise it parses once and reuses the cached
        // object on later calls. A parse failure is printed and yields null, and the cache stays
        // null, so the next call tries again.
        try {
            if (StringUtils.isBlank(lastMessage)) {
                return null;
            }
            if (null == followupLastMessage) {
                followupLastMessage = FollowupLastMessage.parse(lastMessage);
            }
            return followupLastMessage;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A blank time gives an empty string instead of being passed to TimeUtil.
     */
    public String getLastDateTimeText(){
        if (hasLastDateTime()) {
            return TimeUtil.transformTimeDisplay(getLastDateTime());
        }
        return StringUtils.EMPTY_STRING;
    }

    /**
     * Zero becomes an empty string: 0 gives an empty string, 5 gives "5", and a negative count
     * passes through as text, such as "-1".
     */
    public String getPatientNoReadMessageCount(){
        if("0".equals(String.valueOf(getNoReadMsgCount()))){
            return StringUtils.EMPTY_STRING;
        }else {
            return String.valueOf(getNoReadMsgCount());
        }
    }

    public boolean hasText() {
        // True only when a last message parses and its content is not blank.
        return (getFollowupLastMessage() != null) && StringUtils.isNotBlank(getFollowupLastMessage().getContent());
    }

    public boolean hasVoice() {
        // True when the parsed message has a non-empty voice array or a non-blank original voice
        // value; either one is enough.
        return (getFollowupLastMessage() != null) && ((getFollowupLastMessage().getVoice() != null &&
                getFollowupLastMessage().getVoice().length > 0) || StringUtils.isNotBlank(getFollowupLastMessage().getOriginalVoice()));
    }

    public boolean hasImage(){
        return (getFollowupLastMessage() != null) && (getFollowupLastMessage().getImages() != null
                && getFollowupLastMessage().getImages().length > 0);
    }

    private boolean hasLastDateTime(){
        return StringUtils.isNotBlank(getLastDateTime());
    }

    /**
     * Dereferences the parsed message directly, so callers must first check hasText or a non-null
     * getFollowupLastMessage.
     */
    public String getContent() {
        return getFollowupLastMessage().getContent();
    }

    /**
     * Delegates to Object.equals, so two patients are equal only when they are the same instance,
     * whatever their ids.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getValidateStatus() {
        return validateStatus;
    }

    public void setValidateStatus(String validateStatus) {
        this.validateStatus = validateStatus;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getLastDateTime() {
        return lastDateTime;
    }

    public void setLastDateTime(String lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public SpannableString getTransformedLastMessage() {
        return transformedLastMessage;
    }

    public void setTransformedLastMessage(SpannableString transformedLastMessage) {
        this.transformedLastMessage = transformedLastMessage;
    }

    public int getNoReadMsgCount() {
        return noReadMsgCount;
    }

    public void setNoReadMsgCount(int noReadMsgCount) {
        this.noReadMsgCount = noReadMsgCount;
    }

    /**
     * Builds a row for the table that from(cursor) reads. userId comes from the caller because the
     * object has no such field. lastDateTime is stored under CreateTime, and check and the derived
     * message fields are left out.
     */
    public ContentValues asContentValues(String userId){
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("PatientName", patientName);
        values.put("CreateTime", lastDateTime);
        values.put("HeadImgURL", headImgUrl);
        values.put("UserId", userId);
        values.put("ValidateStatus", validateStatus);
        values.put("MedicalRecordUID", medicalRecordUID);
        values.put("OptionName", optionName);
        values.put("LastMessage", lastMessage);
        values.put("NoReadMsgCount", noReadMsgCount);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headImgUrl);
        dest.writeString(id);
        dest.writeString(patientName);
        dest.writeString(validateStatus);
        dest.writeString(medicalRecordUID);
        dest.writeString(optionName);
        dest.writeString(lastDateTime);
        dest.writeString(lastMessage);
        dest.writeInt(noReadMsgCount);
        dest.writeByte((byte) (check ? 1 : 0));
    }

    public static final Creator<FollowupPatient> CREATOR = new Creator<FollowupPatient>() {
        @Override
        public FollowupPatient createFromParcel(Parcel in) {
            return new FollowupPatient(in);
        }

        @Override
        public FollowupPatient[] newArray(int size) {
            return new FollowupPatient[size];
        }
    };

    /**
     * Acts only when hasText is true; otherwise any earlier transformed text stays unchanged. The
     * spannable is built with the application instance from XSLApplicationLike.
     */
    public void transformMessage() {
        if (hasText()) {
            this.setTransformedLastMessage(MoonUtils.makeSpannableStringTags(XSLApplicationLike.getInstance(),
                    getContent(), 0.6f, 0));
        }
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
