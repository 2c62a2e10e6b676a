/*
 * Holds an untyped list and a file path string, exposed through plain getters and setters with no
 * checks or copying.
 */
package com.CyviLia.VO;

import java.util.List;

public class StatisticExtandVO {
	List extandList;
	String extandFilePath;
	public List getExtandList() {
		return extandList;
	}
	public void setExtandList(List extandList) {
		this.extandList = extandList;
	}
	public String getExtandFilePath() {
		return extandFilePath;
	}
	public void setExtandFilePath(String extandFilePath) {
		this.extandFilePath = extandFilePath;
	}

}
