/*
 * Bundles a single group and a single member with lists of groups, friends and members plus a type
 * string, as one Serializable container. Every object and list field starts non-null, so a freshly
 * built instance returns empty lists and empty records rather than null; setters can still replace
 * them with null.
 */
package com.drarorel.dossier.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonBuddyGroup implements Serializable {

	private static final long serialVersionUID = -4178097067190088942L;
	/**
	 * Starts as an empty BuddyGroup, so getGroup returns null only after setGroup(null).
	 */
	private BuddyGroup group = new BuddyGroup();
	private ArrayList<Friends> friends = new ArrayList<Friends>();
	private ArrayList<BuddyGroup> groups = new ArrayList<BuddyGroup>();
	private String type;

	
	/**
	 * getBuddyGroupMembers returns this same list, so adding to the result changes this container.
	 */
	private ArrayList<BuddyGroupMember> buddyGroupMembers= new ArrayList<BuddyGroupMember>();
	private BuddyGroupMember buddyGroupMember= new BuddyGroupMember();
	
	
	
	public BuddyGroupMember getBuddyGroupMember() {
		return buddyGroupMember;
	}

	public void setBuddyGroupMember(BuddyGroupMember buddyGroupMember) {
		this.buddyGroupMember = buddyGroupMember;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BuddyGroup getGroup() {
		return group;
	}

	public void setGroup(BuddyGroup group) {
		this.group = group;
	}

	/**
	 * Static access to the serialization version number; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public ArrayList<BuddyGroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<BuddyGroup> groups) {
		this.groups = groups;
	}

	public ArrayList<Friends> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friends> friends) {
		this.friends = friends;
	}

	public ArrayList<BuddyGroupMember> getBuddyGroupMembers() {
		return buddyGroupMembers;
	}

	public void setBuddyGroupMembers(ArrayList<BuddyGroupMember> buddyGroupMembers) {
		this.buddyGroupMembers = buddyGroupMembers;
	}

	
	
}
