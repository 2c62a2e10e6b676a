/*
 * Serializable bean for one user's profile and account state: contact and education details,
 * doctor licence data, session key, verification flags, registration progress and a list of
 * specialties. Its fields are package-private and are read and written only through plain getters
 * and setters, so any map from field names (as Gson uses) matches them one to one. The int
 * constants give meaning to the status and usertype fields. Neither field is checked against them
 * here, so any int can be stored.
 */
package com.TeldeRex.VO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息VO
 */
public class UserInfoVO implements Serializable {

	/**
	 * Values for the status field, where a positive value means done and negative values mark
	 * partial steps. An object built with the no-argument constructor starts with status 0, which
	 * equals UNREGISTER.
	 */
	public static final int UNREGISTER=0;//未注册
	public static final int COMPLETE_ALL = 1;//注册完成
	public static final int AFTER_STEP_1 = -1; //完成第一步注册
	public static final int AFTER_STEP_2 = -2; //完成第二部注册 
	
	/**
	 * Values for usertype. The default of 0 matches neither, so usertype has to be set explicitly
	 * before callers can tell the two kinds apart.
	 */
	public static final int STUDENTUSERTYPE = 100;//普通用户类型
	public static final int DOCTORUSERTYPE = 200;//医生用户类型
	
	/**
	 * Fixed response tag strings. This class only declares them; the separate respon field holds
	 * whatever tag arrives.
	 */
	public static final String RESPONSE_DL = "DL";
	public static final String RESPONSE_SJJH = "SJJH";
	public static final String RESPONSE_YXJH = "YXJH";
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	String address;
	String city;
	String degree;
	String deviceid;
	String doctorlicencenum;
	String email;
	String hospital;
	String mediacalspeciality;
	String mobile;
	String position;
	String province;
	String sessionKey;
	String truename;
	String university;
	String universityspeciality;
	String username;
	String userpassword;
	/**
	 * With a field named isAllPropNull, the accessors become isAllPropNull and setAllPropNull,
	 * without a doubled "is".
	 */
	boolean isAllPropNull;
	boolean isChecked;
	boolean authenticateemail;
	boolean authenticatemobile;//是否验证手机
	int id;
	int usertype;
	RegisterdateVO registerdate;
	int status;//注册完成的状态
	/**
	 * Starts as an empty list, so a default-built object never returns null from getSpecialtylist
	 * unless the setter or the full constructor passes null.
	 */
	List<SpecicalityVO> specialtylist=new ArrayList<SpecicalityVO>();
	boolean authenticatedoctorlicence;
	
	String respon;//后台返回提示提示tag
	
	
	public UserInfoVO(){
	}
	
	
	
	/**
	 * The parameter order differs from the field order; in particular usertype, status and
	 * registerdate come in that order, and authenticatemobile sits between authenticateemail and
	 * id. Since many parameters share a type, a swapped positional argument still compiles.
	 */
	public UserInfoVO(String address, String city, String degree,
			String deviceid, String doctorlicencenum, String email,
			String hospital, String mediacalspeciality, String mobile,
			String position, String province, String sessionKey,
			String truename, String university, String universityspeciality,
			String username, String userpassword, boolean isAllPropNull,
			boolean isChecked, boolean authenticateemail,boolean authenticatemobile, int id, 
			int usertype, int status, RegisterdateVO registerdate,
			List<SpecicalityVO> specialtylist,boolean authenticatedoctorlicence,String respon) {
		super();
		this.address = address;
		this.authenticateemail = authenticateemail;
		this.city = city;
		this.degree = degree;
		this.deviceid = deviceid;
		this.doctorlicencenum = doctorlicencenum;
		this.email = email;
		this.hospital = hospital;
		this.id = id;
		this.isAllPropNull = isAllPropNull;
		this.isChecked = isChecked;
		this.mediacalspeciality = mediacalspeciality;
		this.mobile = mobile;
		this.position = position;
		this.province = province;
		this.registerdate = registerdate;
		this.sessionKey = sessionKey;
		this.truename = truename;
		this.university = university;
		this.universityspeciality = universityspeciality;
		this.username = username;
		this.userpassword = userpassword;
		this.usertype = usertype;
		this.status = status;
		this.authenticatemobile = authenticatemobile;
		// Stores the caller's list itself rather than a copy. Later changes to that list show up
		// in this object, and a null argument replaces the empty default.
		this.specialtylist = specialtylist;
		this.authenticatedoctorlicence = authenticatedoctorlicence;
		this.respon=respon;
	}
	
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getDoctorlicencenum() {
		return doctorlicencenum;
	}
	public void setDoctorlicencenum(String doctorlicencenum) {
		this.doctorlicencenum = doctorlicencenum;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getMediacalspeciality() {
		return mediacalspeciality;
	}
	public void setMediacalspeciality(String mediacalspeciality) {
		this.mediacalspeciality = mediacalspeciality;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getUniversity() {
		return university;
	}
	public void setUniversity(String university) {
		this.university = university;
	}
	public String getUniversityspeciality() {
		return universityspeciality;
	}
	public void setUniversityspeciality(String universityspeciality) {
		this.universityspeciality = universityspeciality;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserpassword() {
		return userpassword;
	}
	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}
	public boolean isAllPropNull() {
		return isAllPropNull;
	}
	public void setAllPropNull(boolean isAllPropNull) {
		this.isAllPropNull = isAllPropNull;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public boolean isAuthenticateemail() {
		return authenticateemail;
	}
	public void setAuthenticateemail(boolean authenticateemail) {
		this.authenticateemail = authenticateemail;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public RegisterdateVO getRegisterdate() {
		return registerdate;
	}
	public void setRegisterdate(RegisterdateVO registerdate) {
		this.registerdate = registerdate;
	}



	public boolean isAuthenticatemobile() {
		return authenticatemobile;
	}



	public void setAuthenticatemobile(boolean authenticatemobile) {
		this.authenticatemobile = authenticatemobile;
	}



	public int getStatus() {
		return status;
	}



	public void setStatus(int status) {
		this.status = status;
	}



	public boolean isAuthenticatedoctorlicence() {
		return authenticatedoctorlicence;
	}



	public void setAuthenticatedoctorlicence(boolean authenticatedoctorlicence) {
		this.authenticatedoctorlicence = authenticatedoctorlicence;
	}



	/**
	 * Returns the stored list itself, so callers that add to it change this object.
	 */
	public List<SpecicalityVO> getSpecialtylist() {
		return specialtylist;
	}



	public void setSpecialtylist(List<SpecicalityVO> specialtylist) {
		this.specialtylist = specialtylist;
	}



	public String getRespon() {
		return respon;
	}



	public void setRespon(String respon) {
		this.respon = respon;
	}
	
	

}
