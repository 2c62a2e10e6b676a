/*
 * Holds a follow-up solution's identifier, name, base date and base-date type, plus a sub-item
 * number, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * protected Parcel constructor are a pair that must stay in step, and CREATOR joins them when the
 * platform rebuilds an instance.
 */
package com.drarorel.dossier.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class SolutionInfo  implements Parcelable {
    private String solutionUID;
    private String baseDateType;
    private String baseDate;
    private String solutionName;

    public String getSolutionName() {
        return solutionName;
    }

    public void setSolutionName(String mSolutionName) {
        this.solutionName = mSolutionName;
    }

    /**
     * Reads the same solutionSubItemID field as getSubItemId, so a value set through either setter
     * pair shows up in both getters.
     */
    public int getSolutionSubItemID() {
        return solutionSubItemID;
    }

    public void setSolutionSubItemID(int mSolutionSubItemID) {
        this.solutionSubItemID = mSolutionSubItemID;
    }


    /**
     * Reads the UID, base-date type, base date, name and then the int sub-item number, in the
     * exact order writeToParcel writes them. A new field must be added at the same position on
     * both sides, or later values shift into the wrong fields.
     */
    protected SolutionInfo(Parcel parcel){
        this.solutionUID = parcel.readString();
        this.baseDateType = parcel.readString();
        this.baseDate = parcel.readString();
        this.solutionName = parcel.readString();
        this.solutionSubItemID = parcel.readInt();
    }
    private int solutionSubItemID;

    public String getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(String baseDate) {
        this.baseDate = baseDate;
    }

    public String getBaseDateType() {
        return baseDateType;
    }

    public void setBaseDateType(String baseDateType) {
        this.baseDateType = baseDateType;
    }

    public SolutionInfo() {
    }

    public String getSolutionUID() {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID) {
        this.solutionUID = solutionUID;
    }

    public int getSubItemId() {
        return solutionSubItemID;
    }

    public void setSubItemId(int subItemId) {
        this.solutionSubItemID = subItemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.solutionUID);
        dest.writeString(this.baseDateType);
        dest.writeString(this.baseDate);
        dest.writeString(this.solutionName);
        dest.writeInt(this.solutionSubItemID);
    }

    public static final Parcelable.Creator<SolutionInfo> CREATOR = new Parcelable.Creator<SolutionInfo>() {
        @Override
        public SolutionInfo createFromParcel(Parcel source) {
            return new SolutionInfo(source);
        }

        @Override
        public SolutionInfo[] newArray(int size) {
            return new SolutionInfo[size];
        }
    };
}
