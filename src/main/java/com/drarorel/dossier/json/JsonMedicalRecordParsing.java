/*
 * Turns JSON answers from a service into the dossier's model objects: a full medical record with
 * its attachments, timelines, diagnoses, event-attachment links, reminders and custom field
 * values; a timeline-only answer; tag group change lists; user template fields; and upload status
 * codes. Most field reads go through the isnull helpers, which turn missing or JSON-null keys into
 * empty strings and coerce other values to text, and time strings pass through
 * StringUtils.transferToTime. Most entry points catch their own parse failures and return an empty
 * or partly filled result rather than throwing, so callers see problems only as absent data.
 * Record and template answers use org.json, while tag answers use fastjson, and getTagList with
 * getMedicalRecordTag serves both getUpdateTagLists and getJsonGroup.
 */
package com.drarorel.dossier.json;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMedicalRecordParsing {
    // 文件上传成功
    public static int UPLOAD_SUCCESS = 0;
    // 文件重复
    public static int UPLOAD_DUPLICATE = 1003;
    /**
     * Key of the numeric status that checkUploadResult compares against UPLOAD_SUCCESS and
     * UPLOAD_DUPLICATE.
     */
    public static String ERROR_CODE_JSON_TITLE = "errorCode";

    /**
     * Log tag passed to LogUtil when getJsonTime_Lin hits a JSONException.
     */
    private static final String TAG = "JsonMedicalRecordParsing";

    /**
     * Map keys under which getUpdateTagLists files its five tag lists, one key per list of the
     * service answer.
     */
    public static final String KEY_NEW_TAGS = "created";
    public static final String KEY_DELETED_TAGS = "deleted";
    public static final String KEY_MODIFIED_TAGS = "modified";
    public static final String KEY_REPEAT_TAGS = "repeat";
    public static final String KEY_CONFLICT_TAGS = "conflict";

    /**
     * Builds a JsonMedicalRecord from a full record answer whose obj holds a medicalRecord object
     * plus optional sibling arrays. Each child section is read only when its key exists, so an
     * absent section yields an empty list rather than an error. Any Throwable, including a
     * ClassCastException from an array element that is not an object, is printed and swallowed,
     * and the object built so far is returned.
     */
    public static JsonMedicalRecord getJsontype(String jsonString)
    {
        JsonMedicalRecord jsonMedicalRecord = new JsonMedicalRecord();

        try {
            // 获取上传的病历数据
            JSONObject jsonObj = new JSONObject(jsonString).getJSONObject("obj");
            // Only the scalar record fields come from obj.medicalRecord; tags, saveAsRecord and
            // every child array are read from obj itself, next to medicalRecord.
            JSONObject jsonOb = jsonObj.getJSONObject("medicalRecord");

            MedicalRecord medicalRecord = new MedicalRecord();
            medicalRecord.setUid(isnull(jsonOb, "uid"));
            medicalRecord.setUserID(isnull(jsonOb, "userId"));
            medicalRecord.setEncounterTime(isnull(jsonOb, "encounterTime"));
            medicalRecord.setCaseCode(isnull(jsonOb, "caseCode"));
            medicalRecord.setCaseCodeType(isnull(jsonOb, "caseCodeType"));
            medicalRecord.setDepartment(isnull(jsonOb, "department"));
            medicalRecord.setPatientName(isnull(jsonOb, "patientName"));
            medicalRecord.setGender(isnull(jsonOb, "gender"));
            medicalRecord.setAgeunit(isnull(jsonOb, "ageUnit"));
            medicalRecord.setAge(isnull(jsonOb, "age"));
            medicalRecord.setBirthday(StringUtils.transferToTime(isnull(jsonOb, "patientBirthday")));
            medicalRecord.setBasicInformation(isnull(jsonOb, "basicInformation"));
            medicalRecord.setContactPersonName(isnull(jsonOb, "contactPersonName"));
            medicalRecord.setCell(isnull(jsonOb, "cell"));
            medicalRecord.setPatientOccupation(isnull(jsonOb, "patientOccupation"));
            medicalRecord.setIntroducer(isnull(jsonOb, "introducer"));
            medicalRecord.setIDCardNumber(isnull(jsonOb, "idCardNumber"));
            medicalRecord.setAddress(isnull(jsonOb, "address"));
            medicalRecord.setEmail(isnull(jsonOb, "email"));
            medicalRecord.setTel(isnull(jsonOb, "tel"));
            medicalRecord.setOtherMemo(isnull(jsonOb, "otherMemo"));
            medicalRecord.setOtherCaseCodeType(isnull(jsonOb, "otherCaseCodeType"));
            medicalRecord.setOtherCaseCode(isnull(jsonOb, "otherCaseCode"));
            medicalRecord.setCreateTime(StringUtils.transferToTime(isnull(jsonOb,"createTime")));
            medicalRecord.setUpdateTime(StringUtils.transferToTime(isnull(jsonOb,"updateTime")));
            medicalRecord.setGroupid(isnull(jsonOb,"caseGroup"));
            medicalRecord.setVer(isnull(jsonOb,"ver"));
            medicalRecord.setStatus(isnull(jsonOb,"status"));
            medicalRecord.setUploadKey(isnull(jsonOb, "uploadKey"));
            medicalRecord.setClientSource(isnull(jsonOb, "clientSource"));

            medicalRecord.setEditStatus(isnull(jsonOb, "editStatus"));
            medicalRecord.setUploadStatus(isnull(jsonOb, "uploadStatus"));
            // Stores the saveAsRecord object as JSON text, or the empty-string constant when obj
            // has no such object.
            medicalRecord.setTransferInfo(getMedicalRecordSaveAsInfo(jsonObj));
            // optInt falls back to 0 when isShare is missing or not numeric, and the result is
            // kept as text, e.g. a JSON value 1 becomes "1".
            medicalRecord.setIsShare(""+jsonOb.optInt("isShare", 0));
            // Null when obj has no tags array, a zero-length array when the array is empty.
            medicalRecord.setTagUIDs(getTagUIDs(jsonObj));

            // 附件信息列表
            ArrayList<MedicalRecord_Affix> medicalRecordAffixList = new ArrayList<>();
            // Plain attachments from affixs and text attachments from affixTextInfo.affixTexts
            // feed the same list, plain ones first.
            if (jsonObj.has("affixs")){
                JSONArray jsonObjAffix = jsonObj.getJSONArray("affixs");
                analyzeAffix(medicalRecordAffixList, jsonObjAffix);
            }

            // Event-attachment links are collected by attachUID, so two links with the same
            // attachUID keep only the one read last.
            HashMap<String, EventAttachR> eventAttachRHashMap = new HashMap<>();
            if (jsonObj.has("affixTextInfo")) {
                JSONObject jsonAffixTextInfo = jsonObj.getJSONObject("affixTextInfo");
                if (jsonAffixTextInfo.has("affixTexts")) {
                    JSONArray jsonAffixTexts = jsonAffixTextInfo.getJSONArray("affixTexts");
                    analyzeAffix(medicalRecordAffixList, jsonAffixTexts);
                }
                if (jsonAffixTextInfo.has("relations")) {
                    JSONArray jsonAffixRelaions = jsonAffixTextInfo.getJSONArray("relations");
                    // These relations are read before eventAttachs further down, so an
                    // eventAttachs entry with the same attachUID replaces one read here.
                    analyzeRelations(eventAttachRHashMap, jsonAffixRelaions);
                }
            }



            /*
             * 获取children
             * 病程信息
             */
            ArrayList<ChartTimeline> chartTimelineList = new ArrayList<>();
            if (jsonObj.has("timelines")) {
                JSONArray jsonObjchartTimeline = jsonObj.getJSONArray("timelines");
                for (int j = 0; j < jsonObjchartTimeline.length(); j++) {
                    // opt never fails for an index inside the array, but the cast throws if the
                    // element is JSON null or not an object, which aborts the whole parse.
                    JSONObject jsonOb_chartTimeline = (JSONObject) jsonObjchartTimeline.opt(j);
                    ChartTimeline chartTimeline = new ChartTimeline();

                    chartTimeline.setCreatetime(StringUtils.transferToTime(isnull(jsonOb_chartTimeline, "createTime")));
                    chartTimeline.setUpdatetime(StringUtils.transferToTime(isnull(jsonOb_chartTimeline, "updateTime")));
                    chartTimeline.setUid(isnull(jsonOb_chartTimeline, "uid"));
                    chartTimeline.setCreator(isnull(jsonOb_chartTimeline, "creator"));
                    chartTimeline.setUploadstatus(isnull(jsonOb_chartTimeline, "uploadStatus"));
                    chartTimeline.setItemdate(isnull(jsonOb_chartTimeline, "itemDate"));
                    chartTimeline.setItemcontent(isnull(jsonOb_chartTimeline, "itemContent"));
                    chartTimeline.setItemtag(isnull(jsonOb_chartTimeline, "itemTag"));
                    chartTimeline.setItemtype(isnull(jsonOb_chartTimeline, "itemType"));
                    chartTimeline.setMedicalrecorduid(isnull(jsonOb_chartTimeline, "medicalRecordUID"));
                    chartTimeline.setStatus(isnull(jsonOb_chartTimeline, "status"));
                    chartTimeline.setEditstatus(isnull(jsonOb_chartTimeline, "editStatus"));
                    // Uses the three-argument isnull, so a missing, null or empty itemNumOrder
                    // becomes "0" instead of an empty string.
                    chartTimeline.setItemnumorder(isnull(jsonOb_chartTimeline, "itemNumOrder", "0"));

                    chartTimelineList.add(chartTimeline);
                }
            }


            /*
             * medicalRecordDiagnosis
             */
            ArrayList<MedicalRecordDiagnosis> medicalRecordDiagnosisList = new ArrayList<>();
            if (jsonObj.has("diagnosis")) {
                JSONArray jsonObjmedicalRecordDiagnosis = jsonObj.getJSONArray("diagnosis");
                for (int j = 0; j < jsonObjmedicalRecordDiagnosis.length(); j++) {
                    JSONObject jsonOb_medicalRecordDiagnosis = (JSONObject) jsonObjmedicalRecordDiagnosis.opt(j);

                    MedicalRecordDiagnosis medicalRecordDiagnosis = new MedicalRecordDiagnosis();

                    medicalRecordDiagnosis.setEditstatus(isnull(jsonOb_medicalRecordDiagnosis, "editStatus"));
                    medicalRecordDiagnosis.setUpdatetime(StringUtils.transferToTime(isnull(jsonOb_medicalRecordDiagnosis, "updateTime")));
                    medicalRecordDiagnosis.setUid(isnull(jsonOb_medicalRecordDiagnosis, "uid"));
                    medicalRecordDiagnosis.setCreatetime(StringUtils.transferToTime(isnull(jsonOb_medicalRecordDiagnosis, "createTime")));
                    medicalRecordDiagnosis.setUploadstatus(isnull(jsonOb_medicalRecordDiagnosis, "uploadStatus"));
                    medicalRecordDiagnosis.setMedicalrecorduid(isnull(jsonOb_medicalRecordDiagnosis, "medicalRecordUID"));
                    // Inside each diagnosis element the diagnosis text is again under the key
                    // diagnosis, the same name as the array that holds it.
                    medicalRecordDiagnosis.setDiagnose(isnull(jsonOb_medicalRecordDiagnosis, "diagnosis"));
                    medicalRecordDiagnosis.setStatus(isnull(jsonOb_medicalRecordDiagnosis, "status"));

                    medicalRecordDiagnosisList.add(medicalRecordDiagnosis);
                }
            }



            // Links from eventAttachs go into the same map as affixTextInfo.relations and win on a
            // repeated attachUID because they are read later.
            if (jsonObj.has("eventAttachs")) {
                JSONArray jsonAffixRelaions = jsonObj.getJSONArray("eventAttachs");
                analyzeRelations(eventAttachRHashMap, jsonAffixRelaions);
            }
            //提醒
            ArrayList<User_Remind> userRemindList = new ArrayList<>();
            if (jsonObj.has("reminds")) {
                JSONArray jsonObjUserRemind = jsonObj.getJSONArray("reminds");
                for (int j = 0; j < jsonObjUserRemind.length(); j++) {
                    JSONObject jsonObjUser_Remind = (JSONObject) jsonObjUserRemind.opt(j);
                    User_Remind user_Remind = new User_Remind();

                    user_Remind.setUid(isnull(jsonObjUser_Remind, "uid"));
                    user_Remind.setUserid(isnull(jsonObjUser_Remind, "userId"));
                    user_Remind.setRemindtimes(isnull(jsonObjUser_Remind, "remindTimes"));
                    user_Remind.setRemindcontent(isnull(jsonObjUser_Remind, "remindContent"));
                    user_Remind.setReminddatetime(StringUtils.transferToTime(isnull(jsonObjUser_Remind, "remindDateTime")));
                    user_Remind.setRemindinterval(isnull(jsonObjUser_Remind, "remindInterval"));
                    user_Remind.setCreatedate(StringUtils.transferToTime(isnull(jsonObjUser_Remind, "createDate")));
                    user_Remind.setStatus(isnull(jsonObjUser_Remind, "status"));
                    user_Remind.setReminditemid(isnull(jsonObjUser_Remind, "remindItemId"));
                    user_Remind.setUploadstatus(isnull(jsonObjUser_Remind, "uploadStatus"));

                    userRemindList.add(user_Remind);
                }
            }
            // Custom field values use opt reads instead of isnull, so a missing key gives an empty
            // string or 0 and never throws.
            if (jsonObj.has("customFields")) {
                JSONArray customFieldsArray = jsonObj.getJSONArray("customFields");
                ArrayList<UserTemplateFieldValue> userTemplateFieldValueArray = new ArrayList<>();
                for (int k = 0; k < customFieldsArray.length(); k ++) {
                    JSONObject itemJson = (JSONObject)customFieldsArray.opt(k);
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    userTemplateFieldValue.setChartTimelineUid(itemJson.optString("chartTimelineUid"));
                    userTemplateFieldValue.setCreateTime(StringUtils.transferToTime(itemJson.optString("createTime")));
                    userTemplateFieldValue.setTemplateFieldFormat(itemJson.optInt("fieldFormat"));
                    userTemplateFieldValue.setTemplateFieldName(itemJson.optString("fieldName"));
                    userTemplateFieldValue.setTemplateFieldUid(itemJson.optString("fieldUid"));
                    userTemplateFieldValue.setTemplateFieldSort(itemJson.optInt("fieldSort"));
                    userTemplateFieldValue.setTemplateFieldStatus(itemJson.optInt("fieldStatus"));
                    // The numeric fieldType of the answer is what ends up in the value's parent
                    // id.
                    userTemplateFieldValue.setTemplateFieldParentId(itemJson.optInt("fieldType"));
                    userTemplateFieldValue.setTemplateFieldValue(itemJson.optString("fieldValue"));
                    userTemplateFieldValue.setMedicalRecordUid(itemJson.optString("medicalRecordUid"));
                    userTemplateFieldValue.setUpdateTime(StringUtils.transferToTime(itemJson.optString("updateTime")));
                    userTemplateFieldValue.setUserId(itemJson.optInt("userId"));
                    // Every value read from the server is marked with upload status "1", matching
                    // the affix and tag parsers.
                    userTemplateFieldValue.setUploadStatus("1");
                    userTemplateFieldValueArray.add(userTemplateFieldValue);
                }
                // Set only when customFields exists, so records without it keep whatever default
                // JsonMedicalRecord gives this list.
                jsonMedicalRecord.setUserTemplateFieldValues(userTemplateFieldValueArray);
            }

            // The record and its lists are attached only after every section has parsed, so a
            // failure anywhere above leaves them all unset on the returned object.
            jsonMedicalRecord.setMedicalRecord(medicalRecord);
            jsonMedicalRecord.setMedicalRecord_Affixs(medicalRecordAffixList);
            jsonMedicalRecord.setMedicalRecord_Diagnosises(medicalRecordDiagnosisList);
            jsonMedicalRecord.setChart_Timelines(chartTimelineList);
            // The list follows HashMap iteration order, not the order of the links in the answer.
            jsonMedicalRecord.setEvent_Attach_Rs(new ArrayList<>(eventAttachRHashMap.values()));
            jsonMedicalRecord.setUser_Reminds(userRemindList);


        } catch (Throwable e) {
            // Catching Throwable also absorbs casts and runtime errors, not only JSONException.
            e.printStackTrace();
        }
        return jsonMedicalRecord;
    }

    /**
     * Turns each element into an EventAttachR and puts it in the shared map under its attachUID. A
     * link without attachUID is stored under the empty string, so all such links collapse into one
     * entry.
     */
    private static void analyzeRelations(HashMap<String, EventAttachR> eventAttachRHashMap,JSONArray jsonAffixRelaions) throws JSONException {
        for (int i = 0; i < jsonAffixRelaions.length(); i++) {
            JSONObject jsonObjRelations = (JSONObject) jsonAffixRelaions.opt(i);

            EventAttachR eventAttachR = new EventAttachR();
            eventAttachR.setAttachuid(isnull(jsonObjRelations, "attachUID"));
            eventAttachR.setEventuid(isnull(jsonObjRelations, "eventUID"));
            eventAttachR.setMedicalrecorduid(isnull(jsonObjRelations, "medicalRecordUID"));
            eventAttachR.setStatus(isnull(jsonObjRelations, "status"));

            eventAttachRHashMap.put(eventAttachR.getAttachuid(), eventAttachR);
        }
    }

    /**
     * Appends one MedicalRecord_Affix per element to the caller's list, leaving existing entries
     * in place, which is how two source arrays end up in one list.
     */
    private static void analyzeAffix(ArrayList<MedicalRecord_Affix> dataLists, JSONArray jsonAffixRelaions) throws JSONException {
        for (int i = 0; i < jsonAffixRelaions.length(); i++) {

            JSONObject jsonObjAffix = (JSONObject) jsonAffixRelaions.opt(i);
            MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
            medicalRecord_Affix.setCreatetime(StringUtils.transferToTime(isnull(jsonObjAffix, "createTime")));
            medicalRecord_Affix.setUpdatetime(StringUtils.transferToTime(isnull(jsonObjAffix, "updateTime")));
            medicalRecord_Affix.setFiledescription(isnull(jsonObjAffix, "fileDescription"));
            medicalRecord_Affix.setFiletype(isnull(jsonObjAffix, "fileType"));
            medicalRecord_Affix.setAttachtag(isnull(jsonObjAffix, "attachTag"));
            medicalRecord_Affix.setUid(isnull(jsonObjAffix, "uid"));
            medicalRecord_Affix.setUserid(isnull(jsonObjAffix, "userID"));
            medicalRecord_Affix.setFiletitle(isnull(jsonObjAffix, "fileTitle"));
            medicalRecord_Affix.setUploadstatus(isnull(jsonObjAffix, "uploadStatus"));
            medicalRecord_Affix.setFilenumorder(isnull(jsonObjAffix, "fileNumOrder"));
            medicalRecord_Affix.setTimetag(isnull(jsonObjAffix, "timeTag"));
            medicalRecord_Affix.setAttachtype(isnull(jsonObjAffix, "attachType"));
            medicalRecord_Affix.setResolutionsize(isnull(jsonObjAffix, "resolutionSize"));
            medicalRecord_Affix.setMedicalrecorduid(isnull(jsonObjAffix, "medicalRecordUID"));
            medicalRecord_Affix.setTimelength(isnull(jsonObjAffix, "timeLength"));
            medicalRecord_Affix.setStatus(isnull(jsonObjAffix, "status"));
            medicalRecord_Affix.setEditstatus(isnull(jsonObjAffix, "editStatus"));
            // The file size comes from the key aFileSize, not fileSize.
            medicalRecord_Affix.setFilesize(isnull(jsonObjAffix, "aFileSize"));
            medicalRecord_Affix.setFilepath(isnull(jsonObjAffix, "filePath"));
            // ocrType is read as an int with 0 when missing, while the other OCR fields stay text.
            medicalRecord_Affix.setOcrType(jsonObjAffix.optInt("ocrType", 0));
            medicalRecord_Affix.setOcrreason(isnull(jsonObjAffix, "ocrReason"));
            medicalRecord_Affix.setOcrstatus(isnull(jsonObjAffix, "ocrStatus"));
            medicalRecord_Affix.setOcrstatusreadtime(StringUtils.transferToTime(isnull(jsonObjAffix, "ocrStatusReadTime")));
            // Attachment upload status is always set to "1" here, whatever the answer says.
            medicalRecord_Affix.setAttachmentuploadstatus("1");
            medicalRecord_Affix.setOriginalUid(isnull(jsonObjAffix, "originalUID"));


            dataLists.add(medicalRecord_Affix);
        }
    }

    // 获得病历的标签UID列表，没有标签时返回null
    private static String[] getTagUIDs(JSONObject medicalRecordObj) {
        String[] tagUIDs = null;
        try {
            // A missing or non-array tags key makes getJSONArray throw, the catch prints it and
            // null is returned.
            JSONArray jsonArray = medicalRecordObj.getJSONArray("tags");
            tagUIDs = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is stored as its text, so a numeric id 12 becomes "12".
                tagUIDs[i] = jsonArray.get(i).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagUIDs;
    }

    /**
     * Returns the saveAsRecord object of obj as compact JSON text, or StringUtils.EMPTY_STRING
     * when the key is missing or does not hold an object.
     */
    private static String getMedicalRecordSaveAsInfo(JSONObject jsonObj) {

        String result = StringUtils.EMPTY_STRING;
        JSONObject saveAsRecordObj = null;
        try {
            saveAsRecordObj = jsonObj.getJSONObject("saveAsRecord");
        } catch (JSONException e) {
            return result;
        }

        return saveAsRecordObj.toString();
    }

    /**
     * Parses a tag sync answer with fastjson into lists filed under the five KEY_ constants, in
     * the order new, deleted, modified, repeat, conflict. A list absent from obj is stored as an
     * empty list. If parsing fails, for example because result is not JSON or has no obj, the
     * exception is printed and the map holds only the keys stored before the failure, possibly
     * none.
     */
    public static HashMap<String,ArrayList<MedicalRecord_Group>> getUpdateTagLists(String result) {
        HashMap<String,ArrayList<MedicalRecord_Group>> tagGroup = new HashMap<String, ArrayList<MedicalRecord_Group>>();
        try {
            com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(result).getJSONObject("obj");
            ArrayList<MedicalRecord_Group> newTagList = new ArrayList<MedicalRecord_Group>();
            // A key that is present but null gives a null array, which getTagList turns into an
            // empty list through its own catch.
            newTagList = jsonObj.containsKey("newTagList") ? getTagList(jsonObj.getJSONArray("newTagList")) : newTagList;
            tagGroup.put(KEY_NEW_TAGS, newTagList);

            ArrayList<MedicalRecord_Group> deletedGroups = new ArrayList<MedicalRecord_Group>();
            deletedGroups = jsonObj.containsKey("deletedTagList") ? getTagList(jsonObj.getJSONArray("deletedTagList")) : deletedGroups;
            tagGroup.put(KEY_DELETED_TAGS, deletedGroups);

            ArrayList<MedicalRecord_Group> modifiedList = new ArrayList<MedicalRecord_Group>();
            modifiedList = jsonObj.containsKey("modifiedTagList") ? getTagList(jsonObj.getJSONArray("modifiedTagList")) : modifiedList;
            tagGroup.put(KEY_MODIFIED_TAGS, modifiedList);

            ArrayList<MedicalRecord_Group> repeatList = new ArrayList<MedicalRecord_Group>();
            repeatList = jsonObj.containsKey("repeatTagList") ? getTagList(jsonObj.getJSONArray("repeatTagList")) : repeatList;
            tagGroup.put(KEY_REPEAT_TAGS, repeatList);

            ArrayList<MedicalRecord_Group> conflictList = new ArrayList<MedicalRecord_Group>();
            conflictList = jsonObj.containsKey("conflictTagList") ? getTagList(jsonObj.getJSONArray("conflictTagList")) : conflictList;
            tagGroup.put(KEY_CONFLICT_TAGS, conflictList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagGroup;
    }

    /**
     * Reads a timeline-only answer: obj.timeLineList and obj.eventAttachR, both required. A
     * missing key throws JSONException, which is logged, and the returned object then has neither
     * list set because both are attached at the end. A ClassCastException from an element that is
     * not an object is not caught here and reaches the caller.
     */
    public static JsonMedicalRecord getJsonTime_Lin(String jsonResult) {

        JsonMedicalRecord jsonMedicalRecord = new JsonMedicalRecord();
        try {

            JSONObject jsonOb = new JSONObject(jsonResult);
            JSONObject jsonObj = jsonOb.getJSONObject("obj");

            // Both arrays are fetched with getString and parsed again, which accepts either a real
            // JSON array or a string that holds array text.
            ArrayList<ChartTimeline> chartTimelineList = new ArrayList<>();
            /**
             * 获取children
             **/
            JSONArray jsonObjchartTimeline = new JSONArray(jsonObj.getString("timeLineList"));
            for (int i = 0; i < jsonObjchartTimeline.length(); i++) {

                JSONObject jsonOb_chartTimeline = (JSONObject) jsonObjchartTimeline.opt(i);

                ChartTimeline chartTimeline = new ChartTimeline();
                chartTimeline.setCreatetime(StringUtils.transferToTime(isnull(jsonOb_chartTimeline, "createTime")));
                chartTimeline.setUpdatetime(StringUtils.transferToTime(isnull(jsonOb_chartTimeline, "updateTime")));
                // Timeline ids in this answer are read from upper-case UID, unlike the uid key
                // used by getJsontype; itemNumOrder is not read here at all.
                chartTimeline.setUid(isnull(jsonOb_chartTimeline, "UID"));
                chartTimeline.setCreator(isnull(jsonOb_chartTimeline, "creator"));
                chartTimeline.setUploadstatus(isnull(jsonOb_chartTimeline, "uploadStatus"));
                chartTimeline.setItemdate(isnull(jsonOb_chartTimeline, "itemDate"));
                chartTimeline.setItemcontent(isnull(jsonOb_chartTimeline, "itemContent"));
                chartTimeline.setItemtag(isnull(jsonOb_chartTimeline, "itemTag"));
                chartTimeline.setItemtype(isnull(jsonOb_chartTimeline, "itemType"));
                chartTimeline.setMedicalrecorduid(isnull(jsonOb_chartTimeline, "medicalRecordUID"));
                chartTimeline.setStatus(isnull(jsonOb_chartTimeline, "status"));
                chartTimeline.setEditstatus(isnull(jsonOb_chartTimeline, "editStatus"));

                chartTimelineList.add(chartTimeline);
            }

            JSONArray jsonObjEventAttachin = new JSONArray(jsonObj.getString("eventAttachR"));

            // Links are kept in answer order in a plain list, with no merging by attachUID as in
            // getJsontype.
            ArrayList<EventAttachR> eventAttachRList = new ArrayList<>();
            for (int jin = 0; jin < jsonObjEventAttachin.length(); jin++) {

                JSONObject jsonOb_EventAttachin = (JSONObject) jsonObjEventAttachin.opt(jin);
                EventAttachR eventAttachR = new EventAttachR();
                eventAttachR.setAttachuid(isnull(jsonOb_EventAttachin, "attachUID"));
                eventAttachR.setEventuid(isnull(jsonOb_EventAttachin, "eventUID"));
                eventAttachR.setMedicalrecorduid(isnull(jsonOb_EventAttachin, "medicalRecordUID"));
                eventAttachR.setStatus(isnull(jsonOb_EventAttachin, "status"));

                eventAttachRList.add(eventAttachR);
            }
            jsonMedicalRecord.setChart_Timelines(chartTimelineList);
            jsonMedicalRecord.setEvent_Attach_Rs(eventAttachRList);

        } catch (JSONException e) {
            // Only JSONException is logged here; other exceptions propagate.
            LogUtil.e(TAG, "",e);
        }


        return jsonMedicalRecord;
    }

    /**
     * True when the answer's errorCode is UPLOAD_SUCCESS or UPLOAD_DUPLICATE, so a file already on
     * the server counts as uploaded. Null or empty input returns false, and so does text that
     * fails to parse as a JSON object.
     */
    public static Boolean checkUploadResult(String result)
    {
        try {

            if (!TextUtils.isEmpty(result))
            {
                // optInt gives 0 when errorCode is missing, so an answer like {"obj":1} equals
                // UPLOAD_SUCCESS and is reported as a success.
                int code = new JSONObject(result).optInt(ERROR_CODE_JSON_TITLE);
                if (code == UPLOAD_SUCCESS || code == UPLOAD_DUPLICATE) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Builds user template fields from an answer whose obj is an array of field objects. The int
     * fields use getInt, which accepts numeric strings such as "3" but throws on a missing key;
     * the exception ends the loop, so the returned list holds only the fields parsed before the
     * bad one.
     */
    public static ArrayList<UserTemplateField> getJsonUserTemplateField(String jsonString)
    {
        ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<>();
        JSONObject jsonOb = null;

        try {
            jsonOb = new JSONObject(jsonString);
            JSONArray userTemplateFields = jsonOb.getJSONArray("obj");
            for (int index = 0; index < userTemplateFields.length(); index++) {
                JSONObject userTemplateFieldObject = userTemplateFields.getJSONObject(index);
                UserTemplateField userTemplateField = new UserTemplateField();
                userTemplateField.setCreateTime(StringUtils.transferToTime(isnull(userTemplateFieldObject,"createTime")));
                userTemplateField.setTemplateFieldFormat(userTemplateFieldObject.getInt("fieldFormat"));
                userTemplateField.setTemplateFieldName(isnull(userTemplateFieldObject,"fieldName"));
                userTemplateField.setTemplateFieldUid(isnull(userTemplateFieldObject,"fieldUid"));
                userTemplateField.setTemplateFieldSort(userTemplateFieldObject.getInt("fieldSort"));
                userTemplateField.setTemplateFieldParentID(userTemplateFieldObject.getInt("fieldType"));
                // The field's usable status is read from the key status.
                userTemplateField.setTemplateFieldUseableStatus(userTemplateFieldObject.getInt("status"));
                userTemplateField.setUpdateTime(StringUtils.transferToTime(isnull(userTemplateFieldObject,"updateTime")));
                userTemplateField.setUserId(userTemplateFieldObject.getInt("userId"));
                userTemplateFieldList.add(userTemplateField);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTemplateFieldList;
    }

    /**
     * Returns the value under params as text, or an empty string when the key is missing or holds
     * JSON null. getString coerces non-string values, e.g. a number 5 becomes "5" and true becomes
     * "true".
     */
    public static String isnull(JSONObject jsonOb, String params) throws JSONException {
        String value = "";
        if (jsonOb.isNull(params)) {
        } else {
            value = jsonOb.getString(params);
        }
        return value;
    }

    /**
     * Like the two-argument isnull, but also returns defaultValue when the value's text is empty;
     * e.g. with default "0", a missing key, null or "" all give "0", while "7" gives "7".
     */
    public static String isnull(JSONObject jsonOb, String params, String defaultValue) throws JSONException {
        String value = defaultValue;
        if (jsonOb.isNull(params)) {
        } else if (TextUtils.isEmpty(jsonOb.getString(params))) {
        } else {
            value = jsonOb.getString(params);
        }
        return value;
    }

    /**
     * Returns the last segment of filePath after the final slash, or the whole path when it has no
     * slash. A missing filePath is printed and gives an empty string.
     */
    private static String getAffixFileName(JSONObject affixObj) {

        String fileId = "";
        try {
            String path = affixObj.getString("filePath");
            fileId = path;
            if (path.contains("/")) {
                // For "a/b/c.jpg" lastIndexOf gives 3, so the result is "c.jpg"; a path ending in
                // a slash gives an empty string.
                fileId = path.substring(path.lastIndexOf("/") + 1, path.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileId;
    }

    /** The address of a stored file: the obj of a service answer, or the address itself. */
    public static String getQiNiuDownloadUrl(String answer) {
        try {
            // Any parse failure or missing obj falls through to returning the answer text
            // unchanged.
            return new JSONObject(answer).getString("obj");
        } catch (Exception e) {
            return answer;
        }
    }

    /** The groups of the old DownloadMedicalGroup answer (its obj array). */
    public static ArrayList<MedicalRecord_Group> getJsonGroup(String json) {
        try {
            // Any failure, including input that is not JSON or has no obj array, yields an empty
            // list.
            return getTagList(com.alibaba.fastjson.JSON.parseObject(json).getJSONArray("obj"));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Converts each element of a fastjson array into a MedicalRecord_Group in order. A failure on
     * one element stops the loop and keeps the tags already added, and a null array gives an empty
     * list.
     */
    public static ArrayList<MedicalRecord_Group> getTagList(com.alibaba.fastjson.JSONArray jsonArray) {
        ArrayList<MedicalRecord_Group> tagList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                tagList.add(getMedicalRecordTag(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagList;
    }

    /**
     * Builds one tag from a fastjson object. fastjson's getString returns null for a missing key,
     * so absent text fields stay null here rather than becoming empty strings as with isnull.
     */
    private static MedicalRecord_Group getMedicalRecordTag(com.alibaba.fastjson.JSONObject jsonObject) {
        MedicalRecord_Group tag = new MedicalRecord_Group();
        tag.setGroupname(jsonObject.getString("groupName"));
        // A tag carrying newUID is a renamed tag: its uid is taken from oldUID and the replacement
        // id is kept in newUID; otherwise uid is read directly.
        if (jsonObject.containsKey("newUID")) {
            tag.setNewUID(jsonObject.getString("newUID"));
            tag.setUid(jsonObject.getString("oldUID"));
        } else {
            tag.setUid(jsonObject.getString("uid"));
        }
        tag.setUserid(jsonObject.getString("userID"));
        tag.setStatus(jsonObject.getString("status"));
        tag.setQuanPin(jsonObject.getString("quanPin"));
        tag.setJianPin(jsonObject.getString("jianPin"));
        // getIntValue gives 0 when isDefault is missing or null.
        tag.setDefault(jsonObject.getIntValue("isDefault"));
        tag.setCreatetime(jsonObject.getString("createTime"));
        tag.setUpdatetime(jsonObject.getString("updateTime"));
        // Every tag read from the server is marked with upload status "1".
        tag.setUploadstatus("1");
        return tag;
    }

}
