package com.TeldeRex.OrmSqlite;

/** A province of the local hospital database. */
public class ProvinceVO {

	private int id;
	private String provinceName;

	public ProvinceVO() {
	}

	public ProvinceVO(int id, String provinceName) {
		this.id = id;
		this.provinceName = provinceName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
