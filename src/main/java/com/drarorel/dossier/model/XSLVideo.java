package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded video clip: its file path and its length in whole seconds. The recorder hands the
 * clips back to the note editor as a Parcelable list.
 */
public class XSLVideo implements Parcelable
{
    private String videoPath;
    private int recordTime;

    public XSLVideo()
    {
    }

    protected XSLVideo(Parcel in)
    {
        videoPath = in.readString();
        recordTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(videoPath);
        dest.writeInt(recordTime);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<XSLVideo> CREATOR = new Creator<XSLVideo>()
    {
        @Override
        public XSLVideo createFromParcel(Parcel in)
        {
            return new XSLVideo(in);
        }

        @Override
        public XSLVideo[] newArray(int size)
        {
            return new XSLVideo[size];
        }
    };

    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public int getRecordTime() { return recordTime; }
    public void setRecordTime(int recordTime) { this.recordTime = recordTime; }
}
