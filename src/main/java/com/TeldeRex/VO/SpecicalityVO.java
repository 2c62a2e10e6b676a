/*
 * Serializable bean for one specialty: an id, a status value and a name. UserInfoVO keeps a list
 * of these.
 */
package com.TeldeRex.VO;

import java.io.Serializable;

/**
 * 专科
 */
public class SpecicalityVO implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The fields are boxed Integers, so a value absent from the JSON stays null instead of
	 * becoming 0.
	 */
	Integer id;
	Integer mystatus;
	String specialtyname;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getMystatus() {
		return mystatus;
	}
	public void setMystatus(Integer mystatus) {
		this.mystatus = mystatus;
	}
	public String getSpecialtyname() {
		return specialtyname;
	}
	public void setSpecialtyname(String specialtyname) {
		this.specialtyname = specialtyname;
	}
	
	

}
