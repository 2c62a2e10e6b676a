/*
 * Serializable specialty record with an id, a name and a selection status stored as an int, which
 * Gson fills by field name.
 */
package com.TeldeRex.SpecialClass;

import java.io.Serializable;

public class SpecialClassVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	//用户选中状态
	public final static int SELECT_STATE = 1;
	//用户未选中状态
	public final static int UNSELECT_STATE = 0;
	
	int id;
	/**
	 * Holds SELECT_STATE (1) or UNSELECT_STATE (0); the default 0 means unselected.
	 */
	int mystatus;
	String specialtyname;
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getMystatus()
	{
		return mystatus;
	}
	public void setMystatus(int mystatus)
	{
		this.mystatus = mystatus;
	}
	public String getSpecialtyname()
	{
		return specialtyname;
	}
	public void setSpecialtyname(String specialtyname)
	{
		this.specialtyname = specialtyname;
	}	
}
