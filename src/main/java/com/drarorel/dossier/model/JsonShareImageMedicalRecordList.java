/*
 * Gathers the pieces tied to one shared record into a single container: a medical record with
 * diagnoses, affixes, attachment links and timeline entries, share info with tags, details,
 * comments and groups, and the friends, reply friends, buddy groups and members involved. Every
 * list and object field is created at declaration, so a new instance reads as empty lists and
 * empty records rather than null, and readFlag starts true. Getters return the live lists, so
 * callers that add to them change this instance; setters swap in the given reference, null
 * included.
 */
package com.drarorel.dossier.model;

import java.util.ArrayList;

public class JsonShareImageMedicalRecordList {

	/**
	 * Each list is initialised here, so code that fills only some of them can still iterate the
	 * rest without a null check.
	 */
	private ArrayList<Event_Attach_R> event_Attach_Rs = new ArrayList<Event_Attach_R>();
	private ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
	private ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();
	private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs = new ArrayList<MedicalRecord_Affix>();
	private MedicalRecord medicalRecord = new MedicalRecord();
	/**
	 * A single friend, separate from the friends and replyFriends lists below; it starts as an
	 * empty Friends object.
	 */
	private Friends friend = new Friends();
	private ShareInfo shareInfo = new ShareInfo();
	/**
	 * A list of comments under a singular name; its accessors are getShareComment and
	 * setShareComment.
	 */
	private ArrayList<ShareComment> shareComment = new ArrayList<ShareComment>();
	/**
	 * Also a list despite the singular name, reached through getBuddyGroup and setBuddyGroup.
	 */
	private ArrayList<BuddyGroup> buddyGroup = new ArrayList<BuddyGroup>();
	/**
	 * replyFriends and friends are separate lists of the same type; nothing here links a reply
	 * friend to a particular comment.
	 */
	private ArrayList<Friends> replyFriends = new ArrayList<Friends>();
	private ArrayList<Friends> friends = new ArrayList<Friends>();
	private ArrayList<ShareInfoTag> shareInfoTags = new ArrayList<ShareInfoTag>();
	private ArrayList<ShareInfoDetail> shareInfoDetails = new ArrayList<ShareInfoDetail>();
	private ArrayList<BuddyGroupMember> buddyGroupMembers = new ArrayList<BuddyGroupMember>();
	private ArrayList<ShareGroup> shareGroups = new ArrayList<ShareGroup>();
	/**
	 * Starts true, so getReadFlag returns true until setReadFlag(false) is called; the accessor is
	 * getReadFlag, not isReadFlag.
	 */
	private boolean readFlag = true;

	
	
	/**
	 * Both activity strings have no initialiser and stay null until set, unlike the list and
	 * object fields of this class.
	 */
	private String activityExplanation;
	private String activityUrl;
	
	
	public ArrayList<ShareGroup> getShareGroups() {
		return shareGroups;
	}

	public void setShareGroups(ArrayList<ShareGroup> shareGroups) {
		this.shareGroups = shareGroups;
	}

	public ArrayList<BuddyGroupMember> getBuddyGroupMembers() {
		return buddyGroupMembers;
	}

	public void setBuddyGroupMembers(
			ArrayList<BuddyGroupMember> buddyGroupMembers) {
		this.buddyGroupMembers = buddyGroupMembers;
	}

	public ArrayList<Friends> getReplyFriends() {
		return replyFriends;
	}

	public void setReplyFriends(ArrayList<Friends> replyFriends) {
		this.replyFriends = replyFriends;
	}

	public ArrayList<ShareInfoDetail> getShareInfoDetails() {
		return shareInfoDetails;
	}

	public void setShareInfoDetails(ArrayList<ShareInfoDetail> shareInfoDetails) {
		this.shareInfoDetails = shareInfoDetails;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	public ArrayList<ShareInfoTag> getShareInfoTags() {
		return shareInfoTags;
	}

	public void setShareInfoTags(ArrayList<ShareInfoTag> shareInfoTags) {
		this.shareInfoTags = shareInfoTags;
	}

	public Friends getFriend() {
		return friend;
	}

	public void setFriend(Friends friend) {
		this.friend = friend;
	}

	public ArrayList<ShareComment> getShareComment() {
		return shareComment;
	}

	public void setShareComment(ArrayList<ShareComment> shareComment) {
		this.shareComment = shareComment;
	}

	public ArrayList<BuddyGroup> getBuddyGroup() {
		return buddyGroup;
	}

	public void setBuddyGroup(ArrayList<BuddyGroup> buddyGroup) {
		this.buddyGroup = buddyGroup;
	}

	public ArrayList<Friends> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friends> friends) {
		this.friends = friends;
	}

	public ArrayList<Event_Attach_R> getEvent_Attach_Rs() {
		return event_Attach_Rs;
	}

	public void setEvent_Attach_Rs(ArrayList<Event_Attach_R> event_Attach_Rs) {
		this.event_Attach_Rs = event_Attach_Rs;
	}

	public ArrayList<Chart_Timeline> getChart_Timelines() {
		return chart_Timelines;
	}

	public void setChart_Timelines(ArrayList<Chart_Timeline> chart_Timelines) {
		this.chart_Timelines = chart_Timelines;
	}

	public ArrayList<MedicalRecord_Diagnose> getMedicalRecord_Diagnoses() {
		return medicalRecord_Diagnoses;
	}

	public void setMedicalRecord_Diagnoses(
			ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses) {
		this.medicalRecord_Diagnoses = medicalRecord_Diagnoses;
	}

	public ArrayList<MedicalRecord_Affix> getMedicalRecord_Affixs() {
		return medicalRecord_Affixs;
	}

	public void setMedicalRecord_Affixs(
			ArrayList<MedicalRecord_Affix> medicalRecord_Affixs) {
		this.medicalRecord_Affixs = medicalRecord_Affixs;
	}

	public MedicalRecord getMedicalRecord() {
		return medicalRecord;
	}

	public void setMedicalRecord(MedicalRecord medicalRecord) {
		this.medicalRecord = medicalRecord;
	}

	public boolean getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(boolean readFlag) {
		this.readFlag = readFlag;
	}

	public String getActivityExplanation() {
		return activityExplanation;
	}

	public void setActivityExplanation(String activityExplanation) {
		this.activityExplanation = activityExplanation;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	
	

}
