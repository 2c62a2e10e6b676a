package com.drarorel.dossier.model;

/**
 * A keyword in the old keyword picker: id is blank for a word not saved yet, checked marks it as
 * chosen for the record.
 */
public class Tag
{
    private String id;
    private String tagname;
    private boolean checked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTagname() { return tagname; }
    public void setTagname(String tagname) { this.tagname = tagname; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
