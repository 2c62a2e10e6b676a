/*
 * Mutable holder of a raw reason string, a group id string, a boolean result and an int flag,
 * exposed through getters and setters with no logic.
 */
package com.drarorel.dossier.followup.domain;

public class AddPatientResult {
	private String rawReason;
	private String patientGroupId;
	private boolean result;
	private int hasMedical;

	public String getRawReason() {
		return rawReason;
	}

	public void setRawReason(String rawReason) {
		this.rawReason = rawReason;
	}

	public String getPatientGroupId() {
		return patientGroupId;
	}

	public void setPatientGroupId(String patientGroupId) {
		this.patientGroupId = patientGroupId;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getHasMedical() {
		return hasMedical;
	}

	public void setHasMedical(int hasMedical) {
		this.hasMedical = hasMedical;
	}
}
