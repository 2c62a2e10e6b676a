/*
 * Converts between the app's model objects and the JSON text of server requests and answers about
 * contacts, buddy requests, groups and shares. The request builders put their arguments into
 * org.json objects under fixed keys and return the text, wrapping any JSONException in a
 * RuntimeException. The hand-written parsers read an answer's "obj" (or "data") section field by
 * field into Friends or relationship beans, report failures and return whatever was built so far.
 * The later parsers hand "obj" to Gson through the shared obj helper, which returns a
 * caller-supplied empty value on failure. All methods are static and share no state beyond the log
 * tag.
 */
package com.drarorel.dossier.json;

import com.drarorel.dossier.model.CooperationRelationship;
import com.drarorel.dossier.model.EmptyFileList;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.model.JsonShareImageMedicalRecordList;
import com.drarorel.dossier.model.JsonShareMessage;
import com.drarorel.dossier.model.JsonTalkMemberBuddyGroup;
import com.drarorel.dossier.model.MessageCotent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarorel.dossier.model.EnterpriseRegistrationEmployee;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.UserMessage;
import com.drarorel.dossier.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class JsonShare {
	
	/**
	 * Log tag for the parsers that report failures through LogUtil.
	 */
	private static final String TAG = "JsonShare";
	
	
	/**
	 * Builds the phonebook upload body: each employee becomes one {"mobile", "phonebookName"}
	 * object in "userPhonebookStoreList", in list order. Two employees give two objects, and an
	 * empty list still yields {"userPhonebookStoreList":[]}.
	 */
	public static String getJsonStr(List<EnterpriseRegistrationEmployee> users){
		JSONObject jsonObjStr = new JSONObject();
		try{
		
		JSONArray userArray = new JSONArray();

		if(users.size()>0){
			for(int i=0;i<users.size();i++){
				JSONObject jsonObj = new JSONObject();
				// Null values become "" so the key is still written; org.json's put with a null
				// value removes the key instead.
				jsonObj.put("mobile", IsNull(users.get(i).getMobileOrEMail()));
				jsonObj.put("phonebookName", IsNull(users.get(i).getFullName()));
				userArray.put(jsonObj);	
			}
		}
		jsonObjStr.put("userPhonebookStoreList", userArray);
	
		}catch(JSONException e){
			throw new RuntimeException(e);
		}
		return jsonObjStr.toString();	
	}
	/**
	 * Builds {"buddyInfo":{"passiveUserID", "remarkName"}}; the first argument is sent under
	 * passiveUserID.
	 */
	public static String getJsonUpdateBuddyRemarkName(String activeUserId,String remarkName){
		JSONObject jsonObjStr = new JSONObject();
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("passiveUserID", IsNull(activeUserId));
			jsonObj.put("remarkName", IsNull(remarkName));
			jsonObjStr.put("buddyInfo",jsonObj);

		}catch(JSONException e){
			throw new RuntimeException(e);
		}
		return jsonObjStr.toString();	
	}
	/**
	 * Parses users from obj.userList. When "obj" is absent or an empty string the result is an
	 * empty list, and a JSONException part-way keeps the users already added.
	 */
	public static ArrayList<Friends> getJsonFriends(String jsonStr){
		ArrayList<Friends> friendsList = new ArrayList<Friends>();
			try {
				
				JSONObject json = new JSONObject(jsonStr);
				// optString gives "" for a missing key, so this check guards the getJSONObject
				// call below, which throws when the key is absent.
				if(!json.optString("obj").equals("")){
				JSONObject object = json.getJSONObject("obj");
				JSONArray jsonArray = new JSONArray(object.getString("userList"));
				for(int i = 0 ; i < jsonArray.length() ; i ++){
					JSONObject obj = (JSONObject)jsonArray.opt(i);
					Friends friends = new Friends();
					// Any non-empty "friend" value gives status "2", otherwise "1": "friend":"yes"
					// gives "2", and a missing key gives "1".
					if(!obj.optString("friend").equals("")){
						friends.setFriendStatus("2");
					}else{
						friends.setFriendStatus("1");
					}
					friends.setFriendMobile(obj.optString("mobile"));
					friends.setUserID(obj.optString("userID"));
					friends.setUniversity(IsNull(obj.optString("university")));
					friends.setTruename(IsNull(obj.optString("truename")));
					friends.setUniversity(IsNull(obj.optString("university")));
					friends.setUniversitySpeciality(IsNull(obj.optString("universitySpeciality")));
					friends.setFriendPic(IsNull(obj.optString("head")));
					friends.setUsername(IsNull(obj.optString("username")));
					friends.setHospital(IsNull(obj.optString("hospital")));
					friends.setMediacalSpeciality(IsNull(obj.optString("mediacalSpeciality")));
					friendsList.add(friends);
				}
				}
			}catch(JSONException e){
				LogUtil.e(TAG, "", e);
			}
			return friendsList;
	}
		/**
		 * Reads data.profile, data.hostpitals and data.schools, and all three must exist. Returns
		 * null if the text or "data" can't be read. If a later section is missing, it returns a
		 * Friends with only status "2" set, because the object is created before those lookups.
		 */
		public static Friends analysisBudyInfo(String str){
			Friends friends =null;
			try {
				JSONObject json = new JSONObject(str);
				JSONObject jsonObject = json.getJSONObject("data");
				friends= new Friends();
				
				friends.setFriendStatus("2");
				
				
				JSONObject profile=jsonObject.getJSONObject("profile");
				JSONObject hostpitals= jsonObject.getJSONObject("hostpitals");
				JSONObject schools =jsonObject.getJSONObject("schools");
				
				
				friends.setUserID(profile.optString("userId"));
				friends.setUsername(profile.optString("fullName"));
				friends.setHospital(hostpitals.optString("hospitalName"));
				friends.setUniversity(schools.optString("schoolName"));
				friends.setUniversitySpeciality(schools.optString("schoolId"));
				// fullName fills both username and truename.
				friends.setTruename(profile.optString("fullName"));
				
			} catch (Exception e) {
				LogUtil.e(TAG,"", e);
			
			}
            return friends;
		}
		/**
		 * Parses search results from obj.buddyUserInfoList. Each entry needs a passiveUser object;
		 * an entry without one ends parsing, and the entries before it are kept.
		 */
		public static ArrayList<Friends> getJsonSearchUser(String jsonStr){
			ArrayList<Friends> friendsList = new ArrayList<Friends>();
				try {
					JSONObject json = new JSONObject(jsonStr);
					JSONObject object = json.getJSONObject("obj");
					JSONArray jsonArray = new JSONArray(object.getString("buddyUserInfoList"));

					for(int i = 0 ; i < jsonArray.length() ; i ++){
						Friends friends = new Friends();
						JSONObject jsonBString = ((JSONObject)jsonArray.opt(i)).optJSONObject("buddyInfo");
						// buddyInfo is optional here: its absence gives status "1", its presence
						// "2".
						if(jsonBString==null){
							friends.setFriendStatus("1");//陌生人
						}else{
							friends.setFriendStatus("2");//联系人
						}
						JSONObject jsonObj = ((JSONObject)jsonArray.opt(i)).getJSONObject("passiveUser");
						friends.setUserID(IsNull(jsonObj.optString("userID")));
						friends.setFriendMobile(IsNull(jsonObj.optString("mobile")));
						friends.setTruename(IsNull(jsonObj.optString("truename")));
						friends.setUniversity(IsNull(jsonObj.optString("university")));
						friends.setUniversitySpeciality(IsNull(jsonObj.optString("universitySpeciality")));
						friends.setFriendPic(IsNull(jsonObj.optString("head")));
						friends.setUsername(IsNull(jsonObj.optString("username")));
						friends.setHospital(IsNull(jsonObj.optString("hospital")));
						friends.setMediacalSpeciality(IsNull(jsonObj.optString("mediacalSpeciality")));
						friendsList.add(friends);
					}
				}catch(JSONException e){
					LogUtil.e(TAG,"", e);
				}
				return friendsList;
		}
	 /**
	  * Like getJsonSearchUser, but for the contact list. Here buddyInfo is required and supplies
	  * remarkName and status, so an entry without it stops parsing. Because this catches
	  * Exception, a non-object array element (ClassCastException) also just ends the list.
	  */
	 public static ArrayList<Friends> getJsonFriendsList(String jsonStr){

		 ArrayList<Friends> friendsList = new ArrayList<Friends>();
		  try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject object = json.getJSONObject("obj");

			JSONArray jsonArray = new JSONArray(object.getString("buddyUserInfoList"));
			for(int i = 0 ; i < jsonArray.length() ; i ++){
				Friends friends = new Friends();
				JSONObject obj = ((JSONObject)jsonArray.opt(i)).getJSONObject("buddyInfo");

				friends.setRemarkName(IsNull(obj.optString("remarkName")));
				friends.setStatus(IsNull(obj.optString("status")));
				JSONObject jsonObj = ((JSONObject)jsonArray.opt(i)).getJSONObject("passiveUser");
				friends.setUserID(IsNull(jsonObj.optString("userID")));
				friends.setFriendMobile(IsNull(jsonObj.optString("mobile")));
				friends.setTruename(IsNull(jsonObj.optString("truename")));
				friends.setUniversity(IsNull(jsonObj.optString("university")));
				friends.setUniversitySpeciality(IsNull(jsonObj.optString("universitySpeciality")));
				friends.setFriendPic(IsNull(jsonObj.optString("head")));
				friends.setUsername(IsNull(jsonObj.optString("username")));
				friends.setHospital(IsNull(jsonObj.optString("hospital")));
				friends.setMediacalSpeciality(IsNull(jsonObj.optString("mediacalSpeciality")));
				friendsList.add(friends);
			}

		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}



	  return friendsList;
	 }
	/**
	 * Parses one user's detail from "obj" and always returns a Friends; on failure the fields set
	 * so far remain. The passiveUser keys here are userId, trueName, userName and
	 * medicalSpeciality. The list parsers spell these userID, truename, username and
	 * mediacalSpeciality, so editing one parser's keys does not carry over to the others.
	 */
	public static Friends getJsonGetBuddyInfo(String jsonStr){
			Friends friends = new Friends();
		try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject jsobj = json.getJSONObject("obj");
				friends.setJoinedGroupsNumber(jsobj.optString("joinedGroupsNumber"));
				friends.setJoinedGroupsUrl(jsobj.optString("joinedGroupsUrl"));
				friends.setShareMedicalsNumber(jsobj.optString("shareMedicalsNumber"));//共享medical数目
				friends.setShareMedicalsUrl(jsobj.optString("shareMedicalsUrl"));//共享medical Url地址
				JSONObject jsobjBuddy = jsobj.optJSONObject("buddyInfo");
				// Without buddyInfo the status is "1"; with it, the status is "2" and its
				// remarkName is copied.
				if (jsobjBuddy==null) {
					friends.setFriendStatus("1");
				}else {
					JSONObject jsonBString = jsobj.getJSONObject("buddyInfo");
					friends.setRemarkName(IsNull(jsonBString.optString("remarkName")));
					friends.setFriendStatus("2");
				}
				JSONObject jsonObj = jsobj.getJSONObject("passiveUser");
				
				friends.setUserID(IsNull(jsonObj.optString("userId")));
				friends.setFriendMobile(IsNull(jsonObj.optString("mobile")));
				friends.setTruename(IsNull(jsonObj.optString("trueName")));
				friends.setUniversity(IsNull(jsonObj.optString("university")));
				friends.setUniversitySpeciality(IsNull(jsonObj.optString("universitySpeciality")));
				
				friends.setUserID(IsNull(jsonObj.optString("userId")));
				friends.setFriendPic(IsNull(jsonObj.optString("head")));
				friends.setUsername(IsNull(jsonObj.optString("userName")));
				friends.setHospital(IsNull(jsonObj.optString("hospital")));
				friends.setMediacalSpeciality(IsNull(jsonObj.optString("medicalSpeciality")));
				friends.setDepartment(IsNull(jsonObj.optString("department")));
			}catch(JSONException e){
				LogUtil.e(TAG,"", e);
			}
			return friends;
	}
	/**
	 * Parses buddy requests from obj.buddyMessagesList into a UserMessage holding two parallel
	 * lists, group names and Friends, with one of each per entry at the same index. A group name
	 * is added before the entry's other fields are read, and setFriends runs only after the loop.
	 * So on a parse error the result keeps the names gathered so far but has no friends list set.
	 */
	public static UserMessage getJsonFriendsMessageList(String jsonStr){
		UserMessage userMessage = new UserMessage();
		ArrayList<Friends> friendsList = new ArrayList<Friends>();
		ArrayList<String> group=new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject obj = json.getJSONObject("obj");
			JSONArray jsonArray = new JSONArray(obj.getString("buddyMessagesList")); 
			for(int i = 0 ; i < jsonArray.length() ; i ++){
				if(((JSONObject)jsonArray.opt(i)).optString("groupName")!=null){
					group.add(((JSONObject)jsonArray.opt(i)).optString("groupName"));
				}else{
					group.add("");
				}
				
				// The same list object is set on every pass, so the UserMessage sees each later
				// addition.
				userMessage.setGroupNames(group);
				Friends friends = new Friends();
				JSONObject jsonBString = ((JSONObject)jsonArray.opt(i)).optJSONObject("buddyInfo");
				// Entries without buddyInfo get status "3", not the "1" used by the other parsers.
				if(jsonBString==null){
					friends.setFriendStatus("3");
				}else{
					friends.setRemarkName(IsNull(((JSONObject)jsonArray.opt(i)).getJSONObject("buddyInfo").optString("remarkName")));
					friends.setFriendStatus("2");
				}
				
				JSONObject buddyMessage = ((JSONObject)jsonArray.opt(i)).getJSONObject("buddyMessage");
				friends.setMessage(IsNull(buddyMessage.optString("message")));
				friends.setMessageType(IsNull(buddyMessage.optString("messageType")));
				friends.setBuddyMessageUID(buddyMessage.optString("buddyMessageUID",""));//一定要防止不传该字段而导致的空指针异常
				friends.setGroupUID(buddyMessage.optString("groupUID",""));//一定要防止不传该字段而导致的空指针异常
				friends.setStatus(IsNull(buddyMessage.optString("status")));
				
				// The sender comes from activeUser, whereas the other parsers read passiveUser.
				JSONObject jsonObj = ((JSONObject)jsonArray.opt(i)).getJSONObject("activeUser");
				friends.setFriendMobile(jsonObj.optString("mobile"));
				friends.setUniversity(IsNull(jsonObj.optString("university")));
				friends.setUniversitySpeciality(IsNull(jsonObj.optString("universitySpeciality")));
				friends.setUserID(IsNull(jsonObj.optString("userID")));
				friends.setFriendPic(IsNull(jsonObj.optString("head")));
				friends.setTruename(IsNull(jsonObj.optString("truename")));
				friends.setUsername(IsNull(jsonObj.optString("username")));
				friends.setHospital(IsNull(jsonObj.optString("hospital")));
				friends.setMediacalSpeciality(IsNull(jsonObj.optString("mediacalSpeciality")));
				friendsList.add(friends);
			}
			userMessage.setFriends(friendsList);
		}catch (JSONException e) {
			LogUtil.e(TAG,"", e);
		}
		return userMessage;
	}
	/**
	 * Maps null to "" and returns any other string unchanged, so bodies and beans hold "" instead
	 * of null.
	 */
	public static String IsNull(String str){
		if(str==null){
			str="";
		}
		return str;
	}
	
	/**
	 * Builds {"buddyMessage":{activeUserID, buddyMessageUID, passiveUserID}}; the requestMessage
	 * argument is the value sent as buddyMessageUID.
	 */
	public static String getJsonInviteBuddy(String activeUserID,String passiveUserID,String requestMessage){
		JSONObject jsonObjStr = new JSONObject();
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("activeUserID", IsNull(activeUserID));
			jsonObj.put("buddyMessageUID", IsNull(requestMessage));
			jsonObj.put("passiveUserID", IsNull(passiveUserID));
			jsonObjStr.put("buddyMessage",jsonObj);

		}catch(JSONException e){
			throw new RuntimeException(e);
		}
		return jsonObjStr.toString();	
	}
	/**
	 * Builds {"buddyMessage":{"buddyMessageUID":...}} from a single id; a null id is sent as "".
	 */
	public static String getJsonAgreeBuddyMessage(String buddyMessageUID){
		JSONObject jsonObjStr = new JSONObject();
		try{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("buddyMessageUID", IsNull(buddyMessageUID));
			jsonObjStr.put("buddyMessage",jsonObj);

		}catch(JSONException e){
			throw new RuntimeException(e);
		}
		return jsonObjStr.toString();	
	}
	 /**
	  * Reads the top-level "obj" array into CooperationRelationship beans. This parser returns
	  * null when the text doesn't parse or "obj" isn't an array, because the list is created only
	  * after that lookup. A bad element later on returns the list of earlier elements.
	  */
	 public static ArrayList<CooperationRelationship> getCooperationRelationship(String str){
			ArrayList<CooperationRelationship> cooper=null;
			
			try {
	    	 JSONObject json = new JSONObject(str);
	    	 JSONArray array = json.getJSONArray("obj");
	    	 cooper=new ArrayList<CooperationRelationship>();
	    	 for (int i = 0; i < array.length(); i++) {
	    		 JSONObject jsobj=array.getJSONObject(i);
	    		 CooperationRelationship cooperationShip=new CooperationRelationship();
	    		 cooperationShip.setMedicalRecordUid(jsobj.optString("medicalRecordUid"));
	    		 cooperationShip.setHolderUserId(jsobj.optString("holderUserId"));
	    		 cooperationShip.setShareUserId(jsobj.optString("shareUserId"));
	    		 // status is numeric in the answer and stored as text: 2 becomes "2", and a
	    		 // missing or non-numeric value becomes "0", optInt's default.
	    		 cooperationShip.setStatus("" + jsobj.optInt("status"));
	    		 cooperationShip.setServerCreateTime(jsobj.optString("createTime"));
				 cooperationShip.setServerUpdateTime(jsobj.optString("updateTime"));
	    				 
	    		 cooper.add(cooperationShip);

	    	} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	 return cooper;
		}

	// The answers of the older share calls (HttpSetShare): "obj" holds the beans under their field
	// names. An answer that doesn't parse gives an empty result.

	public static JsonBuddyGroup getJsonGroupList(String jsonStr){
		// Each wrapper passes a fresh empty bean or list, so none of these methods returns null.
		return obj(jsonStr, JsonBuddyGroup.class, new JsonBuddyGroup());
	}

	public static JsonBuddyGroup getJsonGroupInfo(String jsonStr){
		return obj(jsonStr, JsonBuddyGroup.class, new JsonBuddyGroup());
	}

	public static JsonTalkMemberBuddyGroup getJsonGetTalkMember(String jsonStr){
		return obj(jsonStr, JsonTalkMemberBuddyGroup.class, new JsonTalkMemberBuddyGroup());
	}

	public static JsonShareMessage getJsonGetShareMessageList(String jsonStr){
		return obj(jsonStr, JsonShareMessage.class, new JsonShareMessage());
	}

	public static MessageCotent getJsonGetUnReadMessageCount(String jsonStr){
		return obj(jsonStr, MessageCotent.class, new MessageCotent());
	}

	public static ArrayList<JsonShareImageMedicalRecordList> getJsonShareList(String jsonStr){
		// The TypeToken keeps the element type past erasure, so Gson builds
		// JsonShareImageMedicalRecordList items and not maps.
		return obj(jsonStr, new TypeToken<ArrayList<JsonShareImageMedicalRecordList>>(){}.getType(),
				new ArrayList<JsonShareImageMedicalRecordList>());
	}

	public static ArrayList<EmptyFileList> getJsonEmptyFileList(String jsonStr){
		return obj(jsonStr, new TypeToken<ArrayList<EmptyFileList>>(){}.getType(), new ArrayList<EmptyFileList>());
	}

	/** A page of a share's older comments (obj: shareComment, friends). */
	public static JsonShareImageMedicalRecordList getJsonMoreComment(String jsonStr){
		return obj(jsonStr, JsonShareImageMedicalRecordList.class, new JsonShareImageMedicalRecordList());
	}

	/** A share's details with its comments and their peers. */
	public static JsonShareImageMedicalRecordList getJsonGetShareDetail(String jsonStr){
		return obj(jsonStr, JsonShareImageMedicalRecordList.class, new JsonShareImageMedicalRecordList());
	}

	/** The message type ("msgType") of a push message's custom content, "" when it has none. */
	public static String getBaiduMessage(String jsonStr){
		// msgType is read from the top level of the text, not from "obj"; a missing key also gives
		// "" through optString.
		try {
			return new JSONObject(jsonStr).optString("msgType");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Takes the "obj" value with get, which throws when the key is absent, writes it back to text
	 * and lets Gson bind it to type. The empty default is returned on any exception, and also when
	 * Gson yields null, as it does for "obj":null. The result is not checked against T, so type
	 * must describe T.
	 */
	private static <T> T obj(String jsonStr, Type type, T empty){
		try {
			T parsed = new Gson().fromJson(new JSONObject(jsonStr).get("obj").toString(), type);
			return parsed == null ? empty : parsed;
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
			return empty;
		}
	}
}
