/*
 * Parses an OCR reply in JSON into a JsonOcrMedicalRecord. Each entry of the top-level "obj" array
 * becomes a JsonMedicalRecord. That record holds a MedicalRecord built from "baseInfo", a
 * diagnosis list from the "diagnosis" strings, and an attachment list from "ocrAffixInfoList".
 * String fields go through isnull, which turns a missing key or a JSON null into "". A
 * JSONException is printed and swallowed, and the object created at the start is returned without
 * its record list being set.
 */
package com.drarorel.dossier.json;

import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.JsonOcrMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.util.IOUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析ocr返回的值
 */
public class OcrJson {


	public static JsonOcrMedicalRecord getJsontype(String jsontype) {
		JsonOcrMedicalRecord JsonOcrMedicalRecordlist=new JsonOcrMedicalRecord();
		ArrayList<JsonMedicalRecord> ocrMedicalReCords=null;
		ocrMedicalReCords=new ArrayList<JsonMedicalRecord>();
		try {
			JSONObject json = new JSONObject(jsontype);
			// getJSONArray throws if "obj" is missing or is not an array, which lands in the
			// catch, and no record list is set on the result.
			JSONArray objarray=json.getJSONArray("obj");
			
			for (int m = 0; m < objarray.length(); m++) {	
			JsonMedicalRecord JsonMedicalRecord=new JsonMedicalRecord();	
			// Each array element is cast straight to JSONObject, so the reply is expected to hold
			// objects only.
			JSONObject childjson=(JSONObject) objarray.opt(m);	
				// 解析baseinfo
				if (childjson.optJSONObject("baseInfo")!=null) {
					// When baseInfo is missing or not an object, setMedicalRecord is never called
					// for this entry.
					JSONObject jsonobject = childjson.optJSONObject("baseInfo");
					MedicalRecord MedicalRecord=new MedicalRecord();
					MedicalRecord.setUid(isnull(jsonobject,"medicalRecordUID"));
					MedicalRecord.setEncounterTime(isnull(jsonobject,"encounterTime"));
					MedicalRecord.setCaseCode(isnull(jsonobject,"caseCode"));
					MedicalRecord.setCaseCodeType(isnull(jsonobject,"caseCodeType"));
					MedicalRecord.setDepartment(isnull(jsonobject,"department"));
					MedicalRecord.setPatientName(isnull(jsonobject,"patientName"));
					MedicalRecord.setGender(isnull(jsonobject,"gender"));
					MedicalRecord.setAgeunit(isnull(jsonobject,"ageUnit"));
					MedicalRecord.setAge(isnull(jsonobject,"age"));
					MedicalRecord.setBirthday(isnull(jsonobject,"patientBirthday"));
					MedicalRecord.setBasicInformation(isnull(jsonobject,"basicInformation"));
					MedicalRecord.setContactPersonName(isnull(jsonobject,"contactPersonName"));
					MedicalRecord.setCell(isnull(jsonobject,"cell"));
					MedicalRecord.setPatientOccupation(isnull(jsonobject,"patientOccupation"));
					MedicalRecord.setIntroducer(isnull(jsonobject,"introducer"));
					MedicalRecord.setAddress(isnull(jsonobject,"address"));
					MedicalRecord.setEmail(isnull(jsonobject,"email"));
					MedicalRecord.setTel(isnull(jsonobject,"tel"));
					MedicalRecord.setOtherMemo(isnull(jsonobject,"otherMemo"));
					MedicalRecord.setOtherCaseCodeType(isnull(jsonobject,"otherCaseCodeType"));
					MedicalRecord.setOtherCaseCode(isnull(jsonobject,"otherCaseCode"));
					JsonMedicalRecord.setMedicalRecord(MedicalRecord);
					
				}
			
				
				//diagnosis	
				ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoseslist= new ArrayList<MedicalRecord_Diagnose>();
				if (childjson.optJSONArray("diagnosis")!=null) {
					// The optJSONArray check above means this getJSONArray call cannot fail for a
					// missing key.
					JSONArray diagnosislist=childjson.getJSONArray("diagnosis");
					for (int i = 0; i < diagnosislist.length(); i++) {
						MedicalRecord_Diagnose MedicalRecord_Diagnose=new MedicalRecord_Diagnose();
						// Entries are stored through toString, so a number such as 12 becomes "12"
						// rather than causing an error.
						MedicalRecord_Diagnose.setDiagnose(diagnosislist.get(i).toString());
						medicalRecord_Diagnoseslist.add(MedicalRecord_Diagnose);			
					}
				}
				
				//affix
				ArrayList<MedicalRecord_Affix> medicalRecord_Affixslist=new ArrayList<MedicalRecord_Affix>();		
				if (childjson.optJSONArray("ocrAffixInfoList")!=null) {
					JSONArray ocrAffixInfolist=childjson.getJSONArray("ocrAffixInfoList");
					for (int i = 0; i < ocrAffixInfolist.length(); i++) {
						// Attachment text and type are kept as plain strings, and missing fields
						// become "" through isnull.
						JSONObject ocrAffixInfojson =(JSONObject) ocrAffixInfolist.opt(i);
						MedicalRecord_Affix medicalRecord_Affix=new MedicalRecord_Affix();
						medicalRecord_Affix.setFiledescription(isnull(ocrAffixInfojson,"text"));
						medicalRecord_Affix.setFiletype(isnull(ocrAffixInfojson,"type"));
						medicalRecord_Affix.setUid(isnull(ocrAffixInfojson,"medicalRecordAffixUID"));
						medicalRecord_Affix.setUserid(isnull(ocrAffixInfojson,"userID"));
						medicalRecord_Affix.setMedicalrecorduid(isnull(ocrAffixInfojson,"medicalRecordUID"));
						medicalRecord_Affix.setStatus(isnull(ocrAffixInfojson,"status"));	
						medicalRecord_Affix.setOcrstatus(isnull(ocrAffixInfojson,"affixOcrStatus"));	
						medicalRecord_Affix.setOcrreason(isnull(ocrAffixInfojson,"affixOcrReason"));	
						medicalRecord_Affixslist.add(medicalRecord_Affix);
					}
				}
		
				
				
				//存病历和病历uid
				JsonMedicalRecord.setMedicalRecordUID(childjson.optString("medicalRecordUID", ""));
				// The entry-level medicalRecordUID, defaulting to "", is stored apart from the one
				// in baseInfo. Diagnosis and attachment lists are set even when they are empty.
				JsonMedicalRecord.setMedicalRecord_Diagnoses(medicalRecord_Diagnoseslist);
				JsonMedicalRecord.setMedicalRecord_Affixs(medicalRecord_Affixslist);
				ocrMedicalReCords.add(JsonMedicalRecord);
				
			}
			// This is reached only if every entry parsed; any earlier exception skips it.
			JsonOcrMedicalRecordlist.setJsonMedicalRecords(ocrMedicalReCords);;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return JsonOcrMedicalRecordlist;
	}

	/**
	 * 看是否为null
	 * @param jsonobject 上级json对象
	 * @param string 需要判断的json的值
	 * @return
	 * @throws JSONException
	 */
	public static String isnull(JSONObject jsonobject, String string) throws JSONException{
		
		// JSONObject.isNull is true both for an absent key and for an explicit JSON null, and both
		// map to "".
		if(jsonobject.isNull(string)){
			return "";
		}else{
		if(string.equals("filePath")){
				// A "filePath" value is turned into a local path. For example, "a.jpg" becomes the
				// external record directory followed by "/a.jpg".
				return  IOUtils.getExternalDirForRecord().toString()+"/"+jsonobject.getString(string);
			}else{
				// getString converts a non-string value to text, so a numeric age of 35 comes back
				// as "35".
				return jsonobject.getString(string);
			}	
		}
		
		
	}
	

}
