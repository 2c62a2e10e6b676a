package com.drarorel.dossier.model;

import java.util.ArrayList;

/**
 * The buddy messages of a message list response: the sender of each message as a Friends entry,
 * and the group name of each message at the same index.
 */
public class UserMessage
{
    private ArrayList<Friends> friends = new ArrayList<Friends>();
    private ArrayList<String> groupNames = new ArrayList<String>();

    public ArrayList<Friends> getFriends() { return friends; }
    public void setFriends(ArrayList<Friends> friends) { this.friends = friends; }
    public ArrayList<String> getGroupNames() { return groupNames; }
    public void setGroupNames(ArrayList<String> groupNames) { this.groupNames = groupNames; }
}
