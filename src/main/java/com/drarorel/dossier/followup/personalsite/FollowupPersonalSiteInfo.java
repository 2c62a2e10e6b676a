/*
 * Serializable holder that pairs a doctor's basic profile with their list of visit times, with no
 * logic beyond the accessors.
 */
package com.drarorel.dossier.followup.personalsite;

import com.drarorel.dossier.followup.domain.VisitsTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生的个人信息
 */
public class FollowupPersonalSiteInfo implements Serializable{

	private FollowupPersonalSiteBasicInfo personalInfo;
	private List<VisitsTime> visitTime;

	/**
	 * Builds a starting object whose fields are not null: a fresh basic info with status set to 1,
	 * and an empty, mutable visit list.
	 */
	public static FollowupPersonalSiteInfo newInstance() {
		FollowupPersonalSiteInfo info = new FollowupPersonalSiteInfo();
		info.setPersonalInfo(new FollowupPersonalSiteBasicInfo());
		info.getPersonalInfo().setStatus(1);
		info.setVisitTime(new ArrayList<VisitsTime>());
		return info;
	}

	public FollowupPersonalSiteBasicInfo getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(FollowupPersonalSiteBasicInfo personalInfo) {
		this.personalInfo = personalInfo;
	}

	public List<VisitsTime> getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(List<VisitsTime> visitTime) {
		this.visitTime = visitTime;
	}
}
