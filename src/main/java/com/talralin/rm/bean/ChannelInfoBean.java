/*
 * Carries one channel session's data as plain string properties: the signing key, server time,
 * channel id, doctor details, and the channel user's identity, contact and avatar fields. Every
 * field starts as an empty string, so a getter returns "" rather than null until its setter is
 * called. The setters store whatever they receive, null included. The class is Serializable and
 * has no logic beyond these accessors.
 */
package com.talralin.rm.bean;

import java.io.Serializable;

public class ChannelInfoBean implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 接口密钥
	 */
	private String signKey = "";

	/**
	 * 服务器当前时间
	 */
	private String serverTime = "";

	/**
	 * 申请接入方id
	 */
	private String channelId = "";
	
	/**
	 * 医生用户id
	 */
	private String doctorId = "";
	
	/**
	 * 医生真实姓名
	 */
	private String doctorName = "";
	
	/**
	 * 医生手机号码
	 */
	private String doctorTel = "";
	
	/**
	 * 医生认证等级
	 */
	private String doctorApproveStatus = "";
	
	/**
	 * channelPatientId 申请接入方，用户ID
	 */
	private String channelPatientId = "";

	/**
	 * <b>申请接入方，用户，AppID</b><br/>
	 * 例：微信公众号AppID
	 */
	private String publicNo = "";

	/**
	 * channelPatientId 在平台生成的用户ID
	 */
	private String patientQlkId = "";

	/**
	 * channelPatientName 申请接入方，用户姓名
	 */
	private String patientName = "";

	/**
	 * <b>申请接入方，用户，昵称</b><br/>
	 * 例：微信昵称，头像见下个字段
	 */
	private String patientNickName = "";

	/**
	 * <b>申请接入方，用户所在城市的代码</b>
	 */
	private String patientCityId = "";

	/**
	 * channelPatientMobiel 申请接入方，用户，手机号码
	 */
	private String patientPhone = "";

	/**
	 * 微信头像
	 */
	private String patientWeiXinHeadUrl = "";

	public String getSignKey() {
		return signKey;
	}

	/**
	 * No validation or trimming is done here: null or blank keys are kept as given, so readers of
	 * getSignKey must handle both.
	 */
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorTel() {
		return doctorTel;
	}

	public void setDoctorTel(String doctorTel) {
		this.doctorTel = doctorTel;
	}

	public String getDoctorApproveStatus() {
		return doctorApproveStatus;
	}

	public void setDoctorApproveStatus(String doctorApproveStatus) {
		this.doctorApproveStatus = doctorApproveStatus;
	}

	/**
	 * This is the channel's own user id; patientQlkId is set separately to the id the platform
	 * issued for that user, and nothing here keeps the two consistent.
	 */
	public String getChannelPatientId() {
		return channelPatientId;
	}

	public void setChannelPatientId(String channelPatientId) {
		this.channelPatientId = channelPatientId;
	}

	public String getPublicNo() {
		return publicNo;
	}

	public void setPublicNo(String publicNo) {
		this.publicNo = publicNo;
	}

	public String getPatientQlkId() {
		return patientQlkId;
	}

	public void setPatientQlkId(String patientQlkId) {
		this.patientQlkId = patientQlkId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientNickName() {
		return patientNickName;
	}

	public void setPatientNickName(String patientNickName) {
		this.patientNickName = patientNickName;
	}

	public String getPatientCityId() {
		return patientCityId;
	}

	public void setPatientCityId(String patientCityId) {
		this.patientCityId = patientCityId;
	}

	public String getPatientPhone() {
		return patientPhone;
	}

	public void setPatientPhone(String patientPhone) {
		this.patientPhone = patientPhone;
	}

	/**
	 * The avatar address is held as a plain string; no URL parsing or checking is done.
	 */
	public String getPatientWeiXinHeadUrl() {
		return patientWeiXinHeadUrl;
	}

	public void setPatientWeiXinHeadUrl(String patientWeiXinHeadUrl) {
		this.patientWeiXinHeadUrl = patientWeiXinHeadUrl;
	}

	/**
	 * serverTime is kept as an unparsed string, so its format is whatever the caller stores.
	 */
	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

}
