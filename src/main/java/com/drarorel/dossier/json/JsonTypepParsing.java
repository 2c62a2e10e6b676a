/*
 * Parses server JSON replies made of numRows plus an obj array into lists of Jsontype. One variant
 * reads status, uid and ver per element. The other reads UID, a trimmed caseGroup and three time
 * fields cut to their first seven characters. Both parse the text twice, once for the count and
 * once for the array. A JSONException ends parsing, is logged, and the method returns whatever
 * elements were already added.
 */
package com.drarorel.dossier.json;

import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.model.Jsontype;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTypepParsing {

	private static final String TAG="JsonTypepParsing";
	/**
	 * numRows only gates the loop; the number of elements read comes from the array length. A
	 * numRows of zero or less returns an empty list without touching obj. A missing status, uid or
	 * ver throws and stops at that element.
	 */
	public static ArrayList<Jsontype> getJsontype(String jsonstr)
	{
		 ArrayList<Jsontype> jsontypes = new  ArrayList<Jsontype>();

		 try {
			 int numRows=new JSONObject(jsonstr).getInt("numRows");//获取该list的元素个数
			 if(numRows>0){
					JSONArray jsonArray = new JSONObject(jsonstr).getJSONArray("obj");// 得到存放数据的JSON数组

					for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					Jsontype jsontype=new  Jsontype();
					jsontype.setStatus(jsonObj.getString("status"));
					jsontype.setUid(jsonObj.getString("uid"));
					jsontype.setVer(jsonObj.getString("ver"));
					jsontypes.add(jsontype);
					}
				}
			} catch (JSONException e) {
					Log.e(TAG, "", e);
			}

		 return jsontypes;
	}
	public static ArrayList<Jsontype> getJsonGroup(String jsonstr)
	{
		 ArrayList<Jsontype> jsontypes = new  ArrayList<Jsontype>();

		 try {
			 int numRows=new JSONObject(jsonstr).getInt("numRows");//获取该list的元素个数
			 if(numRows>0){
					JSONArray jsonArray = new JSONObject(jsonstr).getJSONArray("obj");// 得到存放数据的JSON数组

					for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					Jsontype jsontype=new  Jsontype();
					
					// UID is required and throws if absent, while caseGroup and the times use opt
					// lookups and fall back to empty text.
					jsontype.setUid(jsonObj.getString("UID"));
					jsontype.setCaseGroup(StringUtils.nullSafeTrim(jsonObj.optString("caseGroup")));
				
				  String createTime= extractDateSafely(jsonObj, "createTime");
					jsontype.setCreatetimetag(createTime);
					
					 String updateTime= extractDateSafely(jsonObj, "updateTime");
					jsontype.setUpdatetimetag(updateTime);
					
					 String encounterTime= extractDateSafely(jsonObj, "encounterTime");
					jsontype.setEncountertimetag(encounterTime);
					
					jsontypes.add(jsontype);
					}
				}
			} catch (JSONException e) {
					Log.e(TAG, "", e);
			}

		 return jsontypes;
	}
    
    /**
     * Keeps at most the first seven characters, so "2015-02-04 10:00" becomes "2015-02" and "2015"
     * stays as is. A blank value gives StringUtils.EMPTY_STRING.
     */
    private static String extractDateSafely(JSONObject jsonObj, String key){
        String timeString = jsonObj.optString(key);
        return StringUtils.isBlank(timeString) ? StringUtils.EMPTY_STRING : timeString.substring(0, Math.min(7, timeString.length()));
    }
}
