package com.drarorel.dossier.model;

/**
 * A diagnosis name of the shipped diagnosis table (Diagnose) or of the user's own words, as the old
 * diagnosis picker lists it; checked marks it as chosen.
 */
public class Diagnose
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
