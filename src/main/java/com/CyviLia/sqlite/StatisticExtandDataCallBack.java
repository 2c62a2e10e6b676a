/*
 * Callback supplying a StatisticExtandVO per user ID, then receiving a file name.
 */
package com.CyviLia.sqlite;

import com.CyviLia.VO.StatisticExtandVO;

public interface StatisticExtandDataCallBack {
	StatisticExtandVO extandDataCallBack(String userID);
	void afterStatisticDataCompleted(String fileName);
}
