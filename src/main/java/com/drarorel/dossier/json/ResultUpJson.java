/*
 * Turns a JSON sync reply into a JsonMedicalRecord made of UID/newUID pairs. One pair is for the
 * record itself, under "obj". The rest go into four lists: attachments, timelines, diagnoses and
 * user reminds. getJsontype parses the whole text and fills the four lists from four array fields
 * of "obj". It sets all five parts on the result only at the end. Any JSON error stops parsing and
 * is logged, and the result comes back with none of its parts set.
 */
package com.drarorel.dossier.json;

import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUpJson {
		
	private static final String TAG = "ResultUpJson";	

	/**
	 * Expects an object whose "obj" member carries "UID", "newUID" and the four sync fields. Every
	 * list element needs both keys, or a JSONException ends the whole call.
	 */
	public static JsonMedicalRecord  getJsontype(String jsons){	

		ArrayList<User_Remind> user_Reminds = new ArrayList<User_Remind>();
	    ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
		ArrayList<MedicalRecord_Affix>  medicalRecord_Affixs= new ArrayList<MedicalRecord_Affix>();
		ArrayList<MedicalRecord_Diagnose>  medicalRecord_Diagnoses=new ArrayList<MedicalRecord_Diagnose>();
		// Created before the try, so a value is returned even when parsing fails.
		JsonMedicalRecord jsontypes=new JsonMedicalRecord();;
		
		 JSONObject jsonObject;     
		try {
			jsonObject = new JSONObject(jsons);
			
		 
	          JSONObject jsonObjectObj=jsonObject.getJSONObject("obj");        
	          
	          MedicalRecord medicalRecord= new MedicalRecord();
	          
	          medicalRecord.setUid(jsonObjectObj.getString("UID"));	        
	          medicalRecord.setNewUID(jsonObjectObj.getString("newUID"));
		      
	          
	          // The field is read with getString and then parsed a second time, so its text must
	          // form a JSON array. An empty array "[]" simply yields an empty list.
	          JSONArray jsonArraymedicalRecordAffixList = new JSONArray(jsonObjectObj.getString("syncAttachObj"));
	          for (int i = 0 ; i < jsonArraymedicalRecordAffixList.length() ; i++) {
	           JSONObject jsonObj = (JSONObject)jsonArraymedicalRecordAffixList.opt(i);
	           MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
	           
	          
	           medicalRecord_Affix.setUid(jsonObj.getString("UID"));
	           medicalRecord_Affix.setNewUID(jsonObj.getString("newUID"));
	         
	          
	           medicalRecord_Affixs.add(medicalRecord_Affix);
	          }
	          
	          
	          // Timelines, diagnoses and reminds follow the same two-key pattern as attachments,
	          // each into its own list.
	          JSONArray jsonArraychart_TimelineList = new JSONArray(jsonObjectObj.getString("syncTimelinesObj"));
	          for (int i = 0 ; i <  jsonArraychart_TimelineList.length() ; i++) {
	           JSONObject jsonObj = (JSONObject)jsonArraychart_TimelineList.opt(i);
	           Chart_Timeline chart_Timeline= new Chart_Timeline();
	           
	         
	           chart_Timeline.setUid(jsonObj.getString("UID"));
	           chart_Timeline.setNewUID(jsonObj.getString("newUID"));
	          
	        
	           chart_Timelines.add(chart_Timeline);
	          }
	          
	          
	          JSONArray jsonArraydiagnosisList = new JSONArray(jsonObjectObj.getString("syncDiagnosisObj"));
	          for (int i = 0 ; i <  jsonArraydiagnosisList.length() ; i++) {
	           JSONObject jsonObj = (JSONObject)jsonArraydiagnosisList.opt(i);
	           MedicalRecord_Diagnose medicalRecord_Diagnose= new MedicalRecord_Diagnose();
	           
	          
	           medicalRecord_Diagnose.setUid(jsonObj.getString("UID"));
	           medicalRecord_Diagnose.setNewUID(jsonObj.getString("newUID"));
	           
	           medicalRecord_Diagnoses.add(medicalRecord_Diagnose);;
	          }
	          
	          	          
	          JSONArray jsonArrayuser_Remind_List = new JSONArray(jsonObjectObj.getString("syncUserRemindObj"));
	          for (int i = 0 ; i <  jsonArrayuser_Remind_List.length() ; i++) {
	           JSONObject jsonObj = (JSONObject) jsonArrayuser_Remind_List.opt(i);
	           User_Remind user_Remind= new User_Remind();
	           
	          
	           user_Remind.setUid(jsonObj.getString("UID"));
	           user_Remind.setNewUID(jsonObj.getString("newUID"));
	          
	           user_Reminds.add(user_Remind);;
	          }

	          
	          // These setters run only after every array has parsed, so a failure in any one of
	          // them leaves all five parts unset instead of a partial record.
	          jsontypes.setMedicalRecord(medicalRecord);
	          jsontypes.setMedicalRecord_Affixs(medicalRecord_Affixs);
	          jsontypes.setChart_Timelines(chart_Timelines);
	          jsontypes.setMedicalRecord_Diagnoses(medicalRecord_Diagnoses);
	          jsontypes.setUser_Reminds(user_Reminds);
	          

		} catch (JSONException e) {
			// The error is only logged. The caller receives the fresh JsonMedicalRecord with
			// nothing set, so it should check the parts before use.
			LogUtil.e(TAG, "", e);
		}
		return jsontypes;
	
	}
}
