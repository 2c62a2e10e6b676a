package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The review result a course carries (CourseBean parcels it); no caller reads its fields.
 */
public class ReviewResult implements Parcelable {

    public ReviewResult() {
    }

    protected ReviewResult(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReviewResult> CREATOR = new Creator<ReviewResult>() {
        @Override
        public ReviewResult createFromParcel(Parcel in) {
            return new ReviewResult(in);
        }

        @Override
        public ReviewResult[] newArray(int size) {
            return new ReviewResult[size];
        }
    };
}
