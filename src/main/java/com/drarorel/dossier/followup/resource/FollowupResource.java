/*
 * Holds one follow-up resource record and converts it between three forms. The first is a database
 * Cursor row: toList reads every remaining row through readOneResource. The second is
 * ContentValues for writing back, tagged with the current user id, and the third is a Parcel for
 * passing between Android components. Fields are plain mutable state set through setters. The
 * edit-mode flag, formType and formId travel only through the Parcel and are neither read from nor
 * written to database columns. getUseConditionString maps the stored use condition to a display
 * string from an app resource array.
 */
package com.drarorel.dossier.followup.resource;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowupResource implements Parcelable {
    /**
     * TYPE_NEW_JINSHUJU and TYPE_FORM share the value 1, so a contentType of 1 matches either
     * constant.
     */
    public static final int TYPE_NEW_JINSHUJU = 1;
    public static final int STATUS_SELECTED = 1;
    public static final String FORM_TYPE_APRICOT = "apricot";
    public static final int TYPE_FORM = 1;
    public static final int TYPE_PATIENT_EDUCATION = 2;

    private int id;

    private String diseaseName;
    private String resourceName;
    private String source;
    private String link;
    private String introduction;
    /**
     * 使用条件
     */
    private int useCondition;

    private boolean isEditMode;
    /**
     * 解决方案状态
     */
    private int status;

    /**
     * 解决方案内容类型（新·金数据，..）
     */
    private int contentType;

    private String formType;
    private String formId;

    public FollowupResource() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, five strings, three ints,
     * the edit byte, then two strings. Reordering either side without the other shifts every later
     * field.
     */
    protected FollowupResource(Parcel in) {
        id = in.readInt();
        diseaseName = in.readString();
        resourceName = in.readString();
        source = in.readString();
        link = in.readString();
        introduction = in.readString();
        useCondition = in.readInt();
        status = in.readInt();
        contentType = in.readInt();
        isEditMode = in.readByte() != 0;
        formType = in.readString();
        formId = in.readString();
    }

    /**
     * Advances from the cursor's current position until moveToNext returns false, so an empty or
     * already exhausted cursor yields an empty list. The cursor is left at its end and is not
     * closed here.
     */
    public static List<FollowupResource> toList(Cursor cursor) {
        List<FollowupResource> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(readOneResource(cursor));
        }
        return list;
    }

    /**
     * Maps one row by column name, with the SolutionLibraryStatus and ResourceType columns feeding
     * status and contentType. formType and formId are not read and stay null, and edit mode always
     * starts off.
     */
    private static FollowupResource readOneResource(Cursor cursor) {
        FollowupResource resource = new FollowupResource();
        resource.setId(DatabaseUtil.intValue(cursor, "Id"));
        resource.setDiseaseName(DatabaseUtil.stringValue(cursor, "DiseaseName"));
        resource.setSource(DatabaseUtil.stringValue(cursor, "Source"));
        resource.setUseCondition(DatabaseUtil.intValue(cursor, "UseCondition"));
        resource.setIntroduction(DatabaseUtil.stringValue(cursor, "Introduction"));
        resource.setStatus(DatabaseUtil.intValue(cursor, "SolutionLibraryStatus"));
        resource.setResourceName(DatabaseUtil.stringValue(cursor, "ResourceName"));
        resource.setContentType(DatabaseUtil.intValue(cursor, "ResourceType"));
        resource.setLink(DatabaseUtil.stringValue(cursor, "Link"));
        resource.setEditMode(false);
        return resource;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(int useCondition) {
        this.useCondition = useCondition;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Writes the same columns readOneResource reads back, plus UserId from the current user, so
     * column names must stay in step between the two methods; formType, formId and edit mode are
     * not written.
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", UserSystemUtil.getCurrentUserId());
        values.put("Id", this.id);
        values.put("DiseaseName", this.diseaseName);
        values.put("Source", this.source);
        values.put("UseCondition", this.useCondition);
        values.put("Introduction", this.introduction);
        values.put("SolutionLibraryStatus", this.status);
        values.put("ResourceName", this.resourceName);
        values.put("Link", this.link);
        values.put("ResourceType", this.contentType);
        return values;
    }

    /**
     * 获取解决方案使用条件的中文
     */
    public String getUseConditionString() {
        // Stored conditions are 1-based while the array is 0-based: useCondition 3 reads index 2,
        // and 0 or any negative value is clamped to index 0. A value larger than the array length
        // throws ArrayIndexOutOfBoundsException.
        int index = this.getUseCondition() - 1;
        if (index < 0) {
            index = 0;
        }
        // Resources come from the application singleton, so this method needs no Context argument.
        Resources resources = XSLApplicationLike.getInstance().getResources();
        return resources.getStringArray(R.array.followup_solution_use_conditions)[index];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(diseaseName);
        dest.writeString(resourceName);
        dest.writeString(source);
        dest.writeString(link);
        dest.writeString(introduction);
        dest.writeInt(useCondition);
        dest.writeInt(status);
        dest.writeInt(contentType);
        // The boolean is stored as a single byte, 1 or 0, which the Parcel constructor reads back
        // with its != 0 check.
        dest.writeByte((byte) (isEditMode ? 1 : 0));
        dest.writeString(formType);
        dest.writeString(formId);
    }

    /**
     * Required by Parcelable so getParcelableExtra can rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<FollowupResource> CREATOR = new Creator<FollowupResource>() {
        @Override
        public FollowupResource createFromParcel(Parcel in) {
            return new FollowupResource(in);
        }

        @Override
        public FollowupResource[] newArray(int size) {
            return new FollowupResource[size];
        }
    };
}
