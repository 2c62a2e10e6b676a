/*
 * Describes upload entries, each with uids, an optional file path and priorities, and keeps two
 * shared static priority queues that order them by md priority or by file priority. Entries are
 * offered through AddmduppriorityQueue or AddfileuppriorityQueue, and polling either queue returns
 * the lowest priority value first.
 */
package com.drarorel.dossier.util;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public class UpDateUtils {

	private String mdupuid;
	
	private String fileupuid; // 文件uid
	
	private String fileupPath; //文件路径
	
	private int fileuppriority; // 文件优先级
	
	/**
	 * Static and public, so a single value is shared by every user of the class rather than stored
	 * per entry.
	 */
	public static int  fileupendsize = 0;

	public static int getFileupendsize() {
		return fileupendsize;
	}

	public static void setFileupendsize(int fileupendsize) {
		UpDateUtils.fileupendsize = fileupendsize;
	}

	public String getFileupuid() {
		return fileupuid;
	}

	public void setFileupuid(String fileupuid) {
		this.fileupuid = fileupuid;
	}

	public String getFileupPath() {
		return fileupPath;
	}

	public void setFileupPath(String fileupPath) {
		this.fileupPath = fileupPath;
	}

	public int getFileuppriority() {
		return fileuppriority;
	}

	public void setFileuppriority(int fileuppriority) {
		this.fileuppriority = fileuppriority;
	}

	private int mduppriority;
	
	public UpDateUtils(String mdupuid, int mduppriority) {
		this.mdupuid = mdupuid;
		this.mduppriority = mduppriority;
	}
	
	public UpDateUtils (String mdupuid, String fileupuid, String fileupPath, int fileuppriority){
		this.mdupuid = mdupuid;
		this.fileupuid = fileupuid;
		this.fileupPath = fileupPath;
		this.fileuppriority = fileuppriority;
	}
	
	// 通过meidauid  判断分类上传 
	public String getMdupuid() {
		return mdupuid;
	}

	public void setMdupuid(String mdupuid) {
		this.mdupuid = mdupuid;
	}
	
	public int getMduppriority() {
		return mduppriority;
	}

	public void setMduppriority(int mduppriority) {
		this.mduppriority = mduppriority;
	}
	
	// 分类上传
	public static Comparator<UpDateUtils> mdupOrderIsdn = new Comparator<UpDateUtils>() {

		@Override
		public int compare(UpDateUtils lhs, UpDateUtils rhs) {
			int numbera = lhs.getMduppriority();
			int numberb = rhs.getMduppriority();
			// Ascending order: for priorities 3 and 1 this returns 2, which places the entry with
			// 1 ahead, so poll() takes the lowest value first.
			return numbera - numberb;
		}
	};
	
	public static void AddmduppriorityQueue(UpDateUtils updateUtils) {
		mduppriorityQueue.offer(updateUtils);
	}
	
	/**
	 * Must be declared after mdupOrderIsdn, because static initializers run in textual order and a
	 * null comparator here would make the queue fall back to natural ordering, which UpDateUtils
	 * does not implement.
	 */
	public static Queue<UpDateUtils> mduppriorityQueue = new PriorityQueue<UpDateUtils>(
			11, mdupOrderIsdn);
	
	public static Comparator<UpDateUtils> fileupOrderIsdn = new Comparator<UpDateUtils>() {

		@Override
		public int compare(UpDateUtils lhs, UpDateUtils rhs) {
			int numbera = lhs.getFileuppriority();
			int numberb = rhs.getFileuppriority();
			return numbera - numberb;
		}
	};

	public static void AddfileuppriorityQueue(UpDateUtils updateUtils) {
		fileuppriorityQueue.offer(updateUtils);
	}
	
	public static Queue<UpDateUtils> fileuppriorityQueue = new PriorityQueue<UpDateUtils>(
			11, fileupOrderIsdn);
}
