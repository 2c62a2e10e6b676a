/*
 * Holds the sync state of one medical record as reported by a server comparison, and parses that
 * reply. parse reads each entry of obj.compareList into an instance with status, uid and version.
 * It then stores obj.maxTime through Global.setLastSynchronizeTime when that value is not blank.
 * notDeleted and isVersionGreaterThan let callers decide, per record, whether it still exists and
 * whether it is newer.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 病历状态的实体类
 */
public class MedicalRecordStatus {
    private String status;
    private String uid;
    private String encountertimetag;
    private String createtimetag;
    private String updatetimetag;
    private String caseGroup;
    private String ver;
    
    public MedicalRecordStatus(String uid){
    	this.uid = uid;
    }
    
    public MedicalRecordStatus(){
    	
    }
    
    public static ArrayList<MedicalRecordStatus> parse(String json){
    	ArrayList<MedicalRecordStatus> datas =new ArrayList<MedicalRecordStatus>();
    	// Any failure, including a non-object array element, is caught and printed, and the
    	// entries parsed before it are still returned. maxTime is then not saved, because that
    	// step comes after the loop.
    	try {
    		JSONObject obj=new JSONObject(json);
    		obj=obj.getJSONObject("obj");
			JSONArray array=obj.getJSONArray("compareList");
			for(int i=0;i<array.length();i++){
				JSONObject jobj = (JSONObject) array.opt(i);
				// Time tags and caseGroup are not read from the reply, so they stay null on parsed
				// entries.
				MedicalRecordStatus status = new MedicalRecordStatus();
				status.setStatus(jobj.getString("status"));
				status.setUid(jobj.getString("uid"));
				status.setVer(jobj.getString("version"));
				datas.add(status);
			}
	        String maxTime = obj.optString("maxTime","");
	        if(StringUtils.isNotBlank(maxTime)){
	        	Global.setLastSynchronizeTime(maxTime);
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	return datas;
    }

    public String getEncountertimetag() {
        return this.encountertimetag;
    }

    public void setEncountertimetag(String encounterTag) {
        this.encountertimetag = encounterTag;
    }

    public String getCreatetimetag() {
        return this.createtimetag;
    }

    public void setCreatetimetag(String createTag) {
        this.createtimetag = createTag;
    }

    public String getUpdatetimetag() {
        return this.updatetimetag;
    }

    public void setUpdatetimetag(String updateTag) {
        this.updatetimetag = updateTag;
    }

    public String getCaseGroup() {
        return this.caseGroup;
    }

    public void setCaseGroup(String caseGroup) {
        this.caseGroup = caseGroup;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public boolean notDeleted() {
        // A status of "0" means deleted, and a null status throws NullPointerException.
        return !this.getStatus().equals("0");
    }

    /*
     * 判断该份医案的版本是否高于传入的版本ver
     */
    public boolean isVersionGreaterThan(String ver) {
        // Compares numerically, so version 12 beats 9 even though "12" sorts before "9" as text. A
        // non-numeric value on either side throws NumberFormatException.
        return (Integer.parseInt(this.getVer()) > Integer.parseInt(ver));
    }
}
