/*
 * Holds process-wide flags, strings, a list and a counter as static fields behind plain getters
 * and setters, so every caller reads and writes the same values. isSynchronizing is derived from
 * the stored last sync time, and the sync-down counter trips once it reaches five.
 */
package com.drarorel.dossier.util;

import java.util.ArrayList;

@Deprecated
public class Global {

	public static ArrayList<String> AsyncTaskSize = new ArrayList<String>();
	private static String manualUP = "";
	private static String manualDOWN = "";
	private static String lastSynchronizeTime = "";
	private static String friendType = "";
	private static ArrayList<String> uploadingList = new ArrayList<String>();
	private static int messageSize;
	private static boolean isShare;

	public static String getManualDOWN() {
		return manualDOWN;
	}

	public static void setManualDOWN(String manualDOWN) {
		Global.manualDOWN = manualDOWN;
	}

	public static String getManualUP() {
		return manualUP;
	}

	public static void setManualUP(String manualUP) {
		Global.manualUP = manualUP;
	}

	public static String getFriendType() {
		return friendType;
	}

	public static void setFriendType(String friendType) {
		Global.friendType = friendType;
	}
	
	public static int getMessageSize() {
		return messageSize;
	}

	public static void setMessageSize(int messageSize) {
		Global.messageSize = messageSize;
	}

	public static boolean isShare() {
		return isShare;
	}

	public static void setIsShare(boolean isShare) {
		Global.isShare = isShare;
	}
	
	public static String getLastSynchronizeTime() {
		return lastSynchronizeTime;
	}

	/**
	 * Whatever the parameter is called, the value becomes the last sync time that isSynchronizing
	 * tests.
	 */
	public static void setLastSynchronizeTime(String uid) {
		Global.lastSynchronizeTime = uid;
	}
	
	public static boolean isSynchronizing() {
		// True for any non-blank stored time, so clearing it to an empty string makes this false.
		return StringUtils.isNotBlank(getLastSynchronizeTime());
	}

    /**
     * 同步间隔计数器
     */
	private static int syncDownTime = 0;
    public static void resetSyncDownTime() {
		syncDownTime = 0;
    }
    
    public static void increaseSyncDownTime() {
    	syncDownTime ++;
    }
    
	/**
	 * Counts increaseSyncDownTime calls since the last reset; e.g. after a reset and five
	 * increases this is true, and after four it is false. It stays true until resetSyncDownTime
	 * runs.
	 */
	public static boolean shouldResetLastSyncTimeStamp() {
		return syncDownTime >= 5;
	}

	public static void removeUidFromUploadList(String medicalRecordUid) {
		// ArrayList.remove removes only the first equal entry; an absent uid leaves the list
		// unchanged.
		uploadingList.remove(medicalRecordUid);
	}

	private static boolean save;
	private static boolean isOnDestroy;
	private static boolean openpw;

	/** Where the old share screens record voice comments. */
	public static final RecordConfig recordConfig = new RecordConfig();

	public static boolean isSave() {
		return save;
	}

	public static void setSave(boolean save) {
		Global.save = save;
	}

	public static boolean isIsOnDestroy() {
		return isOnDestroy;
	}

	public static void setIsOnDestroy(boolean isOnDestroy) {
		Global.isOnDestroy = isOnDestroy;
	}

	public static boolean isOpenpw() {
		return openpw;
	}

	public static void setOpenpw(boolean openpw) {
		Global.openpw = openpw;
	}

	public static class RecordConfig {
		/**
		 * Each call delegates to IOUtils for a new audio file path.
		 */
		public String createNewAudioFilePath() {
			return IOUtils.createNewAudioFilePath();
		}
	}
}
