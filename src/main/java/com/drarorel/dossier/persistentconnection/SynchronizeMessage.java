package com.drarorel.dossier.persistentconnection;

/**
 * The body of a connection message as Gson reads it: the user it is for, and for a sync notice
 * the record (uid) and its version on the server.
 */
public class SynchronizeMessage {

    private String userId;
    private String uid;
    private int version;

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }
}
