/*
 * Joins a record's non-empty contact and extra fields into one comma-separated string, in the
 * order contact name, cell, tel, email, occupation, introducer, address, other memo.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.util;

import com.drarorel.dossier.model.MedicalRecord;

public class CaseStringUtil {
	public static String getOtherstr(MedicalRecord othermedicalRecord) {

		// Each present field is appended with a comma before it, so any non-empty result starts
		// with a comma: contact "A" and cell "123" alone give ",A,123". A null record, or one
		// whose fields are all null or empty, gives "".
		String otherstr = "";
		
		if (othermedicalRecord != null) {

			if (othermedicalRecord.getContactPersonName() != null
					&& !othermedicalRecord.getContactPersonName().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getContactPersonName();

			if (othermedicalRecord.getCell() != null && !othermedicalRecord.getCell().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getCell();

			if (othermedicalRecord.getTel() != null && !othermedicalRecord.getTel().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getTel();

			if (othermedicalRecord.getEmail() != null && !othermedicalRecord.getEmail().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getEmail();

			if (othermedicalRecord.getPatientOccupation() != null
					&& !othermedicalRecord.getPatientOccupation().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getPatientOccupation();

			if (othermedicalRecord.getIntroducer() != null && !othermedicalRecord.getIntroducer().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getIntroducer();

			if (othermedicalRecord.getAddress() != null && !othermedicalRecord.getAddress().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getAddress();

			if (othermedicalRecord.getOtherMemo() != null && !othermedicalRecord.getOtherMemo().equals(""))

				otherstr = otherstr + "," + othermedicalRecord.getOtherMemo();

		}
		
		return otherstr;
		
	}
}
