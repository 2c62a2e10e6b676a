/*
 * Pairs a list of friends with a list of JsonBuddyGroup containers, each holding its own group,
 * members and friends, so group data nests one level deeper here. Both lists start empty and are
 * returned live by their getters.
 */
package com.drarorel.dossier.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonTalkMemberBuddyGroup implements Serializable {

	
	private static final long serialVersionUID = -282627257215564607L;
	private ArrayList<Friends> friends = new ArrayList<Friends>();
	private ArrayList<JsonBuddyGroup> jsonBuddyGroups = new ArrayList<JsonBuddyGroup>();
	public ArrayList<Friends> getFriends() {
		return friends;
	}
	public void setFriends(ArrayList<Friends> friends) {
		this.friends = friends;
	}
	public ArrayList<JsonBuddyGroup> getJsonBuddyGroups() {
		return jsonBuddyGroups;
	}
	public void setJsonBuddyGroups(ArrayList<JsonBuddyGroup> jsonBuddyGroups) {
		this.jsonBuddyGroups = jsonBuddyGroups;
	}
	

	
	
}
