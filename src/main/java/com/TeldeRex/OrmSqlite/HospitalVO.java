/*
 * Holds one hospital row (id, city id, name and an alternate name) together with string constants
 * for the table name and its column names. The constructor sets only the id and name, so cityId
 * stays 0 and the alternate name stays null until their setters are called.
 */
package com.TeldeRex.OrmSqlite;

public class HospitalVO
{
	String OtherHospitalName;
	int _id;
	int cityId;
	String hospitalName;
	public static final String HOSPITAL_ID = "_id";
	public static final String HOSPITAL_CITYID = "cityId";
	/**
	 * The name column constant is "tagName", not the field name hospitalName, so queries must use
	 * this constant rather than the field name.
	 */
	public static final String HOSPITAL_NAME = "tagName";
	public static final String HOSPITAL_OTHERNAME = "OtherHospitalName";
	public static final String HOSPITAL_TABLE = "hospital";

	public int get_id()
	{
		return _id;
	}

	public void set_id(int _id)
	{
		this._id = _id;
	}

	public int getCityId()
	{
		return cityId;
	}

	public void setCityId(int cityId)
	{
		this.cityId = cityId;
	}

	public String getHospitalName()
	{
		return hospitalName;
	}

	public void setHospitalName(String hospitalName)
	{
		this.hospitalName = hospitalName;
	}

	/**
	 * @return the otherHospitalName
	 */
	public String getOtherHospitalName()
	{
		return OtherHospitalName;
	}

	/**
	 * @param otherHospitalName the otherHospitalName to set
	 */
	public void setOtherHospitalName(String otherHospitalName)
	{
		OtherHospitalName = otherHospitalName;
	}

	public HospitalVO(int _id, String hospitalName)
	{
		super();
		this._id = _id;
		this.hospitalName = hospitalName;
	}

}
