package com.TeldeRex.SpecialClass;

import java.io.Serializable;
import java.util.List;

/**
 * A specialty group: its name, its items and the group's checked state.
 */
public class NewSpecialClassVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	String medialName;
	/**
	 * Gson leaves this null when the key is absent, but SpecialClassLayout iterates it without a
	 * null check.
	 */
	List<NewSpecialClassItemVO> specialties;
	int weight;
	String logoImg;
	/**
	 * UI selection state, toggled by SpecialClassLayout rather than read from the server.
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
