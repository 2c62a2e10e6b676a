package com.drarorel.dossier.model;

import com.drarorel.dossier.followup.domain.FollowupPatient;

/**
 * One row of a search result list: a group header (type and count of hits for searchText), a hit
 * (a record or a follow-up patient), or the row that creates a record from the searched text.
 */
public class SearchItem
{
    private int type;
    private int searchType;
    private String searchText;
    private int count;
    private MedicalRecord medicalRecord;
    private FollowupPatient followupPatient;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getSearchType() { return searchType; }
    public void setSearchType(int searchType) { this.searchType = searchType; }
    public String getSearchText() { return searchText; }
    public void setSearchText(String searchText) { this.searchText = searchText; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public MedicalRecord getMedicalRecord() { return medicalRecord; }
    public void setMedicalRecord(MedicalRecord medicalRecord) { this.medicalRecord = medicalRecord; }
    public FollowupPatient getFollowupPatient() { return followupPatient; }
    public void setFollowupPatient(FollowupPatient followupPatient) { this.followupPatient = followupPatient; }
}
