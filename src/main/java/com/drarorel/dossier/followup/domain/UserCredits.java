package com.drarorel.dossier.followup.domain;

/**
 * 用户剩余的积分
 */
public class UserCredits {

	/**
	 * The credit count is held as a String, not as a number.
	 */
	private String credits;
	
	/**
	 * @return the credits
	 */
	public String getCredits() {
		return credits;
	}

	/**
	 * @param credits the credits to set
	 */
	public void setCredits(String credits) {
		this.credits = credits;
	}
}
