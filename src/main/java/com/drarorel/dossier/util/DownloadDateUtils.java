/*
 * Serves both as the entry type for pending downloads and as the holder of two process-wide
 * priority queues of those entries, one for multimedia tasks and one for file tasks. The
 * three-argument constructor builds a multimedia entry and the four-argument one builds a file
 * entry; callers add them through the matching static Add method. Each queue orders by its own
 * priority field, so an entry must go into the queue whose priority it set.
 */
package com.drarorel.dossier.util;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public class DownloadDateUtils {
	/** 多媒体下载优先级队列  */
	private String mddownuid;
	private int mddownpriority;
	private String mddownver; 
	/** 多媒体下载排序优先级队列  */
	public static Comparator<DownloadDateUtils> mddownOrderIsdn = new Comparator<DownloadDateUtils>(){    
		@Override    
		public int compare(DownloadDateUtils o1, DownloadDateUtils o2) {
			int numbera = o1.getMddownpriority();    
			int numberb = o2.getMddownpriority();
			// Ascending: the smallest priority number sits at the head. For priorities 3 and 1,
			// 3-1=2>0, so the entry with 1 is polled first.
			return numbera-numberb;    
		}    
	}; 
	/**
	 * 11 is PriorityQueue's default initial capacity; the queue grows past it as needed.
	 */
	public static Queue<DownloadDateUtils> mddownpriorityQueue=new PriorityQueue<DownloadDateUtils>(11, mddownOrderIsdn);
	/** 文件下载优先级队列 */
	private String filedownuid;
	private String filedownPath;
	private int filedownpriority;
	private String filetype;
	
	/** 文件下载排序优先级队列 */
	public static Comparator<DownloadDateUtils> filedownOrderIsdn = new Comparator<DownloadDateUtils>(){    
		@Override    
		public int compare(DownloadDateUtils o1, DownloadDateUtils o2) {
			int numbera = o1.getFiledownpriority();    
			int numberb = o2.getFiledownpriority();
			return numbera-numberb;    
		}
		
	}; 
	
	public static Queue<DownloadDateUtils> filedownpriorityQueue=new PriorityQueue<DownloadDateUtils>(11, filedownOrderIsdn);
	
	/**
	 * Static counter shared by all callers; within this class only setFildownendsize changes it.
	 */
	public static int fildownendsize=0;
	public static int getFildownendsize() {
		return fildownendsize;
	}
	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public static void setFildownendsize(int downendsize) {
		fildownendsize = downendsize;
	}

	public String getMddownuid() {
		return mddownuid;
	}

	public void setMddownuid(String mddownuid) {
		this.mddownuid = mddownuid;
	}

	public int getMddownpriority() {
		return mddownpriority;
	}

	public void setMddownpriority(int mddownpriority) {
		this.mddownpriority = mddownpriority;
	}

	public String getFiledownuid() {
		return filedownuid;
	}

	public void setFiledownuid(String filedownuid) {
		this.filedownuid = filedownuid;
	}

	public String getFiledownPath() {
		return filedownPath;
	}

	public void setFiledownPath(String filedownPath) {
		this.filedownPath = filedownPath;
	}

	public int getFiledownpriority() {
		return filedownpriority;
	}

	public void setFiledownpriority(int filedownpriority) {
		this.filedownpriority = filedownpriority;
	}

	public String getMddownver() {
		return mddownver;
	}

	public void setMddownver(String mddownver) {
		this.mddownver = mddownver;
	}


	/** 文件下载实体  */
	public DownloadDateUtils(String filedownuid,String filedownPath,String filetype,int filedownpriority) {
		super();
		// The file uid is also copied into the multimedia uid, so getMddownuid returns it for file
		// entries as well.
		this.mddownuid = filedownuid;
		this.filedownuid = filedownuid;
		this.filedownPath=filedownPath;
		this.filedownpriority=filedownpriority;
		this.filetype=filetype;
	}
	
	public DownloadDateUtils(String mddownuid, String mddownver, int mddownpriority) {
		super();
		this.mddownuid = mddownuid;
		this.mddownver = mddownver;
		this.mddownpriority=mddownpriority;
	}
	
	/** 增加多媒体下载任务 */
	public static void AddmduppriorityQueue(DownloadDateUtils itd){	
		mddownpriorityQueue.offer(itd);	
	} 
	
    /** 增加文件下载任务  */
	public static void AddfileuppriorityQueue(DownloadDateUtils itd){	
		filedownpriorityQueue.offer(itd);	
	} 
}
