/*
 * Send-message response that fastjson fills with the inherited status fields plus obj, which
 * getMessageId returns unchanged. parse logs any exception and returns null, so callers must check
 * for null.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

public class ChatSendMessageJsonResult extends BaseJsonResult {
	private String obj;
	private String requestWxOpenID;

	public static ChatSendMessageJsonResult parse(String json) {
		ChatSendMessageJsonResult result = null;
		try {
			result = JSON.parseObject(json, ChatSendMessageJsonResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getMessageId() {
		return obj;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public String getRequestWxOpenID() {
		return requestWxOpenID;
	}

	public void setRequestWxOpenID(String requestWxOpenID) {
		this.requestWxOpenID = requestWxOpenID;
	}

}
