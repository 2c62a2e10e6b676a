/*
 * Groups one system message with lists of share messages, friends, OCR messages and access
 * messages, each readable and replaceable through a getter and setter. All fields start non-null,
 * as an empty SystemMessage and empty lists, and getters return the live objects.
 */
package com.drarorel.dossier.model;

import java.util.ArrayList;

public class JsonShareMessage {

	private SystemMessage systemMessage = new SystemMessage();
	private ArrayList<ShareMessage> shareMessages = new ArrayList<ShareMessage>();
	private ArrayList<Friends> friends = new ArrayList<Friends>();
	private ArrayList<OcrMessages> ocrMessages = new ArrayList<OcrMessages>();
	/**
	 * Package-private rather than private, so classes in this package can reach the list directly
	 * as well as through getAccessMessages.
	 */
	ArrayList<AccessMessages> accessMessages = new ArrayList<AccessMessages>();

	public ArrayList<ShareMessage> getShareMessages() {
		return shareMessages;
	}

	public void setShareMessages(ArrayList<ShareMessage> shareMessages) {
		this.shareMessages = shareMessages;
	}

	public ArrayList<Friends> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friends> friends) {
		this.friends = friends;
	}

	public SystemMessage getSystemMessage() {
		return systemMessage;
	}

	public void setSystemMessage(SystemMessage systemMessage) {
		this.systemMessage = systemMessage;
	}

	public ArrayList<OcrMessages> getOcrMessages() {
		return ocrMessages;
	}

	public void setOcrMessages(ArrayList<OcrMessages> ocrMessages) {
		this.ocrMessages = ocrMessages;
	}

	public ArrayList<AccessMessages> getAccessMessages() {
		return accessMessages;
	}

	public void setAccessMessages(ArrayList<AccessMessages> accessMessages) {
		this.accessMessages = accessMessages;
	}

}
