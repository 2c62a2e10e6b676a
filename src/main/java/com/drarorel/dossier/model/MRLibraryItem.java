package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * One case of the record library list. It travels to the detail screen as a Parcelable (new
 * screens) and as a Serializable (old screens).
 */
public class MRLibraryItem implements Parcelable, Serializable
{
    private String ID;
    private String medicalName;
    private String authorUnit;
    private Date createDate;
    private String picUrl;
    private boolean selected;

    public MRLibraryItem()
    {
    }

    protected MRLibraryItem(Parcel in)
    {
        ID = in.readString();
        medicalName = in.readString();
        authorUnit = in.readString();
        long time = in.readLong();
        createDate = time == -1 ? null : new Date(time);
        picUrl = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(ID);
        dest.writeString(medicalName);
        dest.writeString(authorUnit);
        dest.writeLong(createDate == null ? -1 : createDate.getTime());
        dest.writeString(picUrl);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<MRLibraryItem> CREATOR = new Creator<MRLibraryItem>()
    {
        @Override
        public MRLibraryItem createFromParcel(Parcel in)
        {
            return new MRLibraryItem(in);
        }

        @Override
        public MRLibraryItem[] newArray(int size)
        {
            return new MRLibraryItem[size];
        }
    };

    public String getID() { return ID; }
    public void setID(String ID) { this.ID = ID; }
    public String getMedicalName() { return medicalName; }
    public void setMedicalName(String medicalName) { this.medicalName = medicalName; }
    public String getAuthorUnit() { return authorUnit; }
    public void setAuthorUnit(String authorUnit) { this.authorUnit = authorUnit; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(Date createDate) { this.createDate = createDate; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
