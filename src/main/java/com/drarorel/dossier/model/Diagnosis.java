package com.drarorel.dossier.model;

/**
 * A diagnosis in the diagnosis editor: id is the diagnosis row's uid ("" for one not saved yet),
 * checked marks it as chosen for the record.
 */
public class Diagnosis
{
    private String id;
    private String tagName;
    private boolean checked;

    public Diagnosis(String id, String tagName, boolean checked)
    {
        this.id = id;
        this.tagName = tagName;
        this.checked = checked;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTagName() { return tagName; }
    public void setTagName(String tagName) { this.tagName = tagName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
