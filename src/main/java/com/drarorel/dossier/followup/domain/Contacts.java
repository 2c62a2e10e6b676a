/*
 * Contact entry holding a name, a mobile, an id, a spelled name and a UI check flag. It supports
 * search matching, letter-first sorting and equality by mobile plus name. Only patientName and
 * mobile carry @Expose, so a Gson built to require that annotation writes just those two fields.
 */
package com.drarorel.dossier.followup.domain;

import com.drarorel.dossier.util.StringUtils;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Contacts implements Comparable<Contacts>, Serializable {

	@Expose
	private String patientName;
	@Expose
	private String mobile;
	private String id;
	private String nameSpell;
	private boolean isChecked = false;
    
	public void toggle() {
		setIsChecked(!isChecked);
	}
    
	public boolean isChecked() {
		return this.isChecked;
	}

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

	public String getNameSpell() {
		return nameSpell;
	}

	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Case-insensitive substring test over mobile, then patientName, then nameSpell, skipping
	 * blank fields. For example, "ZH" matches nameSpell "zhangsan".
	 */
	public boolean matchString(String matchStr) {
		if (StringUtils.isNotBlank(mobile) && mobile.toLowerCase().contains(matchStr.toLowerCase())) {
			return true;
		}
		if (StringUtils.isNotBlank(patientName) && patientName.toLowerCase().contains(matchStr.toLowerCase())) {
			return true;
		}
		if (StringUtils.isNotBlank(nameSpell) && nameSpell.toLowerCase().contains(matchStr.toLowerCase())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// With a non-null mobile, equality needs both mobile and patientName to match. When this
		// mobile is null, only the same instance is equal.
		if (o != null && o instanceof Contacts && getMobile() != null) {
			return getMobile().equals(((Contacts) o).getMobile())
					&& getPatientName().equals(((Contacts) o).getPatientName());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: mobile and patientName when mobile is set, else identity.
		if (getMobile() != null) {
			return 31 * getMobile().hashCode() + (getPatientName() == null ? 0 : getPatientName().hashCode());
		}
		return super.hashCode();
	}

	@Override
	public int compareTo(Contacts another) {
		// Spellings that start with a letter sort before all others, and two non-letter spellings
		// tie at 0. For example, "li" vs "#abc" gives -1, and "wang" vs "Li" compares "WANG" with
		// "LI" and gives a positive value.
		boolean pre = StringUtils.isLetterStart(getNameSpell());
		boolean next = StringUtils.isLetterStart(another.getNameSpell());
		if (!pre && !next) {
			return 0;
		} else if (pre && !next) {
			return -1;
		} else if (!pre && next) {
			return 1;
		} else {
			return getNameSpell().toUpperCase().compareTo(another.getNameSpell().toUpperCase());
		}
	}

	/**
	 * Section header for the contact list. For example, "zhang" gives "Z", "3a" gives "#", and a
	 * blank spelling gives "".
	 */
	public String getFirstLetter() {
		if (StringUtils.isNotBlank(getNameSpell())) {
			if (StringUtils.isLetterStart(getNameSpell().substring(0, 1).toUpperCase())) {
				return getNameSpell().substring(0, 1).toUpperCase();
			} else {
				return "#";
			}
		} else {
			return "";
		}
	}
}
