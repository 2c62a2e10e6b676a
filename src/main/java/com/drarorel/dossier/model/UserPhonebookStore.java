package com.drarorel.dossier.model;

/**
 * A phone-book entry kept to upload to the peer service (a row of UserPhonebookStore).
 */
public class UserPhonebookStore
{
    private int id;
    private String MyID;
    private String userName;
    private String mobile;
    private String status;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMyID() { return MyID; }
    public void setMyID(String myID) { MyID = myID; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
