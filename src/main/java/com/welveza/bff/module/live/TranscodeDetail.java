/*
 * Holds the outcome of transcoding an uploaded courseware file: the converted document address,
 * page count and resolution, a thumbnail with its own resolution, and an error code and message.
 * It is Parcelable, and the parcel constructor and writeToParcel agree on one fixed order:
 * document URL, page count, document resolution, thumbnail URL, thumbnail resolution, error code,
 * error message. CREATOR exposes the constructor to the platform.
 */
package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传课件转码详情
 */

public class TranscodeDetail implements Parcelable {
    private String documentUrl;
    /**
     * Primitive int, so it is 0 when never set, and it is parcelled with writeInt and readInt
     * rather than as a string.
     */
    private int documentPages;
    private String documentResolution;
    private String thumbnailUrl;
    /**
     * Separate from documentResolution, so the thumbnail and the full document can report
     * different sizes.
     */
    private String thumbnailResolution;
    /**
     * The class holds both success and error fields at once and does not decide which outcome
     * applies; that follows only from which values were filled.
     */
    private String errorCode;
    private String errorMessage;

    public TranscodeDetail() {
    }

    /**
     * Reads one int between strings; swapping it with a neighbouring string read would misplace
     * every value after it.
     */
    protected TranscodeDetail(Parcel in) {
        this.documentUrl = in.readString();
        this.documentPages = in.readInt();
        this.documentResolution = in.readString();
        this.thumbnailUrl = in.readString();
        this.thumbnailResolution = in.readString();
        this.errorCode = in.readString();
        this.errorMessage = in.readString();
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public int getDocumentPages() {
        return documentPages;
    }

    public void setDocumentPages(int documentPages) {
        this.documentPages = documentPages;
    }

    public String getDocumentResolution() {
        return documentResolution;
    }

    public void setDocumentResolution(String documentResolution) {
        this.documentResolution = documentResolution;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailResolution() {
        return thumbnailResolution;
    }

    public void setThumbnailResolution(String thumbnailResolution) {
        this.thumbnailResolution = thumbnailResolution;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "TranscodeDetail{" +
                "documentUrl='" + documentUrl + '\'' +
                ", documentPages=" + documentPages +
                ", documentResolution='" + documentResolution + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", thumbnailResolution='" + thumbnailResolution + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.documentUrl);
        dest.writeInt(this.documentPages);
        dest.writeString(this.documentResolution);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.thumbnailResolution);
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMessage);
    }

    @Override
    public int describeContents() {
        // Returns 0 since only strings and an int are written, none of them file descriptors.
        return 0;
    }

    public static final Creator<TranscodeDetail> CREATOR = new Creator<TranscodeDetail>() {
        @Override
        public TranscodeDetail createFromParcel(Parcel source) {
            return new TranscodeDetail(source);
        }

        @Override
        public TranscodeDetail[] newArray(int size) {
            return new TranscodeDetail[size];
        }
    };
}
