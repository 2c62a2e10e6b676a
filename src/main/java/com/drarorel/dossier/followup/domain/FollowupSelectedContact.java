package com.drarorel.dossier.followup.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts picked on the contact-list screen, handed to the team follow-up settings screen.
 */
public class FollowupSelectedContact implements Parcelable {
    private List<Contacts> contactsList = new ArrayList<>();

    public FollowupSelectedContact() {
    }

    @SuppressWarnings("unchecked")
    protected FollowupSelectedContact(Parcel in) {
        contactsList = (List<Contacts>) in.readSerializable();
    }

    public List<Contacts> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<Contacts> contactsList) {
        this.contactsList = contactsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(new ArrayList<>(contactsList));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowupSelectedContact> CREATOR = new Creator<FollowupSelectedContact>() {
        @Override
        public FollowupSelectedContact createFromParcel(Parcel in) {
            return new FollowupSelectedContact(in);
        }

        @Override
        public FollowupSelectedContact[] newArray(int size) {
            return new FollowupSelectedContact[size];
        }
    };
}
