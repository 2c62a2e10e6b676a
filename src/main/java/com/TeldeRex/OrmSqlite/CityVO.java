package com.TeldeRex.OrmSqlite;

/** A city of the local hospital database, under its province. */
public class CityVO {

	private int id;
	private int provinceId;
	private String cityName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
