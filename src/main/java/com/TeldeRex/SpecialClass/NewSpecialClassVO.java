/*
 * Serializable model of one specialty group: a display name, weight, logo image, a checked flag
 * and the items in the group. SpecialClassUtil fills it with a default Gson, which matches JSON
 * keys to these field names, so renaming a field changes which key it reads.
 */
package com.TeldeRex.SpecialClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewSpecialClassVO implements Serializable
{
	/**
	 * Keep this fixed so objects serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 1L;
	String medialName;
	/**
	 * Starts empty, so a group whose server data lacks the key has no items instead of a null list.
	 */
	List<NewSpecialClassItemVO> specialties = new ArrayList<NewSpecialClassItemVO>();
	int weight;
	String logoImg;
	/**
	 * Group checkbox state; SpecialClassLayout sets it true only when every item in specialties is
	 * checked, and clicking the group copies its new value to all items.
	 */
	boolean isChecked;

	public boolean isChecked()
	{
		return isChecked;
	}

	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
	}

	public String getMedialName()
	{
		return medialName;
	}

	public void setMedialName(String medialName)
	{
		this.medialName = medialName;
	}

	public List<NewSpecialClassItemVO> getSpecialties()
	{
		return specialties;
	}

	public void setSpecialties(List<NewSpecialClassItemVO> specialties)
	{
		this.specialties = specialties;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public String getLogoImg()
	{
		return logoImg;
	}

	public void setLogoImg(String logoImg)
	{
		this.logoImg = logoImg;
	}
}
