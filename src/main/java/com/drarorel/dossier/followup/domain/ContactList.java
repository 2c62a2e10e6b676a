package com.drarorel.dossier.followup.domain;

import java.util.List;

/**
 * The server contact list of patients that can be invited.
 */
public class ContactList {
    private List<Contacts> contact_list;

    public List<Contacts> getContact_list() {
        return contact_list;
    }

    public void setContact_list(List<Contacts> contact_list) {
        this.contact_list = contact_list;
    }
}
