package com.drarorel.dossier.followup.personalsite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text of the personal page handed to the edit screen: its title, the current content and
 * the request code the edit screen is started for.
 */
public class FollowupPersonalSiteInfoItem implements Parcelable {
    private String title;
    private String content;
    private int requestCode;

    public FollowupPersonalSiteInfoItem() {
    }

    protected FollowupPersonalSiteInfoItem(Parcel in) {
        title = in.readString();
        content = in.readString();
        requestCode = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(requestCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowupPersonalSiteInfoItem> CREATOR = new Creator<FollowupPersonalSiteInfoItem>() {
        @Override
        public FollowupPersonalSiteInfoItem createFromParcel(Parcel in) {
            return new FollowupPersonalSiteInfoItem(in);
        }

        @Override
        public FollowupPersonalSiteInfoItem[] newArray(int size) {
            return new FollowupPersonalSiteInfoItem[size];
        }
    };
}
