package com.drarorel.dossier.model;

/**
 * A diagnosis word the user has used (a row of user_tag); number counts its uses, as text.
 */
public class User_Tag
{
    private String id;
    private String userid;
    private String tagname;
    private String number;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getTagname() { return tagname; }
    public void setTagname(String tagname) { this.tagname = tagname; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
