package com.drarorel.dossier.indexlist.model;

/**
 * One record's case code: the record's uid and the code value it is sorted by.
 */
public class MedicalRecordCaseCode {

	private String medicalRecordId;
	private String codeValue;

	public String getMedicalRecordId() {
		return medicalRecordId;
	}

	public void setMedicalRecordId(String medicalRecordId) {
		this.medicalRecordId = medicalRecordId;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}
}
