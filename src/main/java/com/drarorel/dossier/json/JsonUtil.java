/*
 * Turns a medical record and its related rows (custom field values, reminders, event-attachment
 * links, timelines, attachments, diagnoses, tags and metadata) into org.json strings, and parses
 * server responses into lists with fastjson. getMedicalRecordJsonStr fills one top-level object
 * section by section. It hands timelines to setChartTimeLine and attachments to setAffix, which
 * uses isOfficeAffix to pick a bucket and getJsonObject to build each entry. IsNull wraps most
 * string values so a null becomes "" and the key stays in the output. The builders rethrow
 * JSONException as RuntimeException, while the two parsers print any error and return an empty
 * list.
 */
package com.drarorel.dossier.json;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.model.MRLibrarySearchModel;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecordMetaData;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NewReturnDataUtil;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：JSON对象处理
 *
 */
@Deprecated
public class JsonUtil {

    /**
     * Log tag passed to LogUtil.d whenever a finished JSON string is logged.
     */
    private static final String TAG = "JsonUtil";

    /**
     * @param medicalRecord
     *            病例主体记录
     * @param cas
     *            附件记录
     * @param mcds
     *            病情诊断记录
     * @param mct
     *            时间轴
     * @param events
     *            时间附件关系表
     * @param mcr
     *            提醒
     * @param templateFiledValues 模版字段值
     * @return 病例的json字符串
     */
    public static String getMedicalRecordJsonStr(MedicalRecord medicalRecord,
                                                 ArrayList<MedicalRecord_Affix> cas,
                                                 ArrayList<MedicalRecordDiagnosis> mcds,
                                                 ArrayList<ChartTimeline> mct,
                                                 ArrayList<EventAttachR> events,
                                                 ArrayList<User_Remind> mcr,
                                                 ArrayList<UserTemplateFieldValue> templateFiledValues) {

        // Sections are added only when their input has rows: customFields, reminds, eventAttachs,
        // timelines, affixs/affixTextInfo and diagnosis. The keys medicalRecord, tags and metadata
        // are always written.
        JSONObject json_case = new JSONObject();
        try {

            // 自定义字段
            if (templateFiledValues.size() > 0) {
                // templateFiledValues must not be null, since size() is called on it directly.
                // fieldFormat, fieldSort, fieldStatus, fieldType and userId are put without
                // IsNull, so if one of them is a null object, org.json leaves that key out instead
                // of writing "".
                JSONArray arr_customfields = new JSONArray();
                for (int i = 0; i < templateFiledValues.size(); i++) {
                    JSONObject obj_field = new JSONObject();
                    UserTemplateFieldValue model = templateFiledValues.get(i);

                    obj_field.put("chartTimelineUid", IsNull(model.getChartTimelineUid()));
                    obj_field.put("createTime", IsNull(model.getCreateTime()));
                    obj_field.put("fieldFormat", model.getTemplateFieldFormat());
                    obj_field.put("fieldName", IsNull(model.getTemplateFieldName()));
                    obj_field.put("fieldUid", IsNull(model.getTemplateFieldUid()));
                    obj_field.put("fieldSort", model.getTemplateFieldSort());
                    obj_field.put("fieldStatus", model.getTemplateFieldStatus());
                    // The fieldType key takes the template field's parent id, not a separate type
                    // property.
                    obj_field.put("fieldType", model.getTemplateFieldParentId());
                    obj_field.put("fieldValue", IsNull(model.getTemplateFieldValue()));
                    obj_field.put("medicalRecordUid", IsNull(model.getMedicalRecordUid()));
                    obj_field.put("updateTime", IsNull(model.getUpdateTime()));
                    obj_field.put("userId", model.getUserId());

                    arr_customfields.put(obj_field);
                }
                json_case.put("customFields", arr_customfields);
            }

            // The array is created unconditionally but is attached as "reminds" only when mcr has
            // rows. mcr itself must be non-null.
            JSONArray arr_mcr = new JSONArray();
            // 提醒设置
            if (mcr.size() > 0) {
                for (int i = 0; i < mcr.size(); i++) {
                    JSONObject obj_mrc = new JSONObject();
                    User_Remind mcrModel = mcr.get(i);

                    obj_mrc.put("createDate", IsNull(mcrModel.getCreatedate()));
                    obj_mrc.put("remindTimes", IsNull(mcrModel.getRemindtimes()));
                    obj_mrc.put("remindContent", IsNull(mcrModel.getRemindcontent()));
                    obj_mrc.put("uid", IsNull(mcrModel.getUid()));
                    obj_mrc.put("userID", IsNull(mcrModel.getUserid()));
                    obj_mrc.put("uploadStatus", IsNull(mcrModel.getUploadstatus()));
                    obj_mrc.put("remindDateTime", IsNull(mcrModel.getReminddatetime()));
                    obj_mrc.put("remindInterval", IsNull(mcrModel.getRemindinterval()));
                    obj_mrc.put("status", IsNull(mcrModel.getStatus()));
                    obj_mrc.put("remindItemId", IsNull(mcrModel.getReminditemid()));
                    // openRemind is "1" only when remindInterval equals "Once" exactly, since the
                    // comparison is case-sensitive. For example "Once" gives "1", while "once",
                    // any other interval or null gives "0".
                    obj_mrc.put("openRemind", "Once".equals(mcrModel.getRemindinterval()) ? "1" : "0");

                    arr_mcr.put(obj_mrc);
                }

                json_case.put("reminds", arr_mcr);
            }

            // 时间轴附件表
            if (events != null && events.size() > 0) {
                // events is the only list argument that is checked for null. Null or empty omits
                // the "eventAttachs" key entirely.
                JSONArray arr_events = new JSONArray();
                for (int i = 0; i < events.size(); i++) {
                    JSONObject object = new JSONObject();
                    EventAttachR eventAttachR = events.get(i);

                    object.put("attachUID", IsNull(eventAttachR.getAttachuid()));
                    object.put("eventUID", IsNull(eventAttachR.getEventuid()));
                    object.put("medicalRecordUID", IsNull(eventAttachR.getMedicalrecorduid()));
                    object.put("status", IsNull(eventAttachR.getStatus()));
                    arr_events.put(object);
                }

                json_case.put("eventAttachs", arr_events);
            }

            // 时间轴
            setChartTimeLine(mct, json_case);

            // 附件
            setAffix(cas, json_case);

            // 诊断
            JSONArray arr_rt = new JSONArray();
            // mcds must be non-null, and "diagnosis" is written only when it has rows. The
            // diagnosis key reads the model's getDiagnose value.
            if (mcds.size() > 0) {
                for (int i = 0; i < mcds.size(); i++) {
                    JSONObject obj_rt = new JSONObject();
                    MedicalRecordDiagnosis mcdModel = mcds.get(i);
                    obj_rt.put("editStatus", IsNull(mcdModel.getEditstatus()));
                    obj_rt.put("updateTime", IsNull(mcdModel.getUpdatetime()));
                    obj_rt.put("uid", IsNull(mcdModel.getUid()));
                    obj_rt.put("createTime", IsNull(mcdModel.getCreatetime()));
                    obj_rt.put("uploadStatus", IsNull(mcdModel.getUploadstatus()));
                    obj_rt.put("medicalRecordUID", IsNull(mcdModel.getMedicalrecorduid()));
                    obj_rt.put("diagnosis", IsNull(mcdModel.getDiagnose()));
                    obj_rt.put("status", IsNull(mcdModel.getStatus()));

                    arr_rt.put(obj_rt);
                }
                json_case.put("diagnosis", arr_rt);
            }

            // 病例主记录
            JSONObject jo_case = new JSONObject();
            // patientName, idCardNumber, contactPersonName, cell, introducer, address and tel are
            // put without IsNull, so a null in any of them drops that key from the record object.
            // The caseGroup key comes from the record's group id.
            jo_case.put("uid", IsNull(medicalRecord.getUid()));
            jo_case.put("userId", IsNull(medicalRecord.getUserID()));
            jo_case.put("encounterTime", IsNull(medicalRecord.getEncounterTime()));
            jo_case.put("caseCode", IsNull(medicalRecord.getCaseCode()));
            jo_case.put("caseCodeType", IsNull(medicalRecord.getCaseCodeType()));
            jo_case.put("department", IsNull(medicalRecord.getDepartment()));
            jo_case.put("patientName", medicalRecord.getPatientName());
            jo_case.put("gender", IsNull(medicalRecord.getGender()));
            jo_case.put("age", IsNull(medicalRecord.getAge()));
            jo_case.put("ageUnit", IsNull(medicalRecord.getAgeunit()));
            jo_case.put("idCardNumber", medicalRecord.getIDCardNumber());
            jo_case.put("patientBirthday", IsNull(medicalRecord.getBirthday()));
            jo_case.put("basicInformation", IsNull(medicalRecord.getBasicInformation()));
            jo_case.put("contactPersonName", medicalRecord.getContactPersonName());
            jo_case.put("cell", medicalRecord.getCell());
            jo_case.put("patientOccupation", IsNull(medicalRecord.getPatientOccupation()));
            jo_case.put("introducer", medicalRecord.getIntroducer());
            jo_case.put("address", medicalRecord.getAddress());
            jo_case.put("email", IsNull(medicalRecord.getEmail()));
            jo_case.put("tel", medicalRecord.getTel());
            jo_case.put("otherMemo", IsNull(medicalRecord.getOtherMemo()));
            jo_case.put("otherCaseCodeType", IsNull(medicalRecord.getOtherCaseCodeType()));
            jo_case.put("otherCaseCode", IsNull(medicalRecord.getOtherCaseCode()));
            jo_case.put("createTime", IsNull(medicalRecord.getCreateTime()));
            jo_case.put("updateTime", IsNull(medicalRecord.getUpdateTime()));
            jo_case.put("ver", IsNull(medicalRecord.getVer()));
            jo_case.put("status", IsNull(medicalRecord.getStatus()));
            jo_case.put("uploadKey", IsNull(medicalRecord.getUploadKey()));
            jo_case.put("clientSource", IsNull(medicalRecord.getClientSource()));
            jo_case.put("caseGroup", IsNull(medicalRecord.getGroupid()));
            jo_case.put("editStatus", IsNull(medicalRecord.getEditStatus()));
            jo_case.put("uploadStatus", IsNull(medicalRecord.getUploadStatus()));
            jo_case.put("isShare", IsNull(medicalRecord.getIsShare()));
            jo_case.put("wxOpenID", IsNull(medicalRecord.getWxOpenId()));

            json_case.put("medicalRecord", jo_case);

            // The tags key is always written: an empty array when getTagUIDs returns null,
            // otherwise every uid in array order, with duplicates kept.
            JSONArray tagsJsonArr = new JSONArray();
            String[] uids = medicalRecord.getTagUIDs();
            if (uids != null) {
                for (String uid : uids) {
                    tagsJsonArr.put(uid);
                }
            }
            json_case.put("tags", tagsJsonArr);

            // getMetaData must return non-null here, or the NullPointerException escapes, because
            // only JSONException is caught. Metadata values are put raw, so null ones are omitted,
            // and the source key reads the client source.
            MedicalRecordMetaData metaData = medicalRecord.getMetaData();
            JSONObject metaDataJsonObj = new JSONObject();

            metaDataJsonObj.put("uid", metaData.getUid());
            metaDataJsonObj.put("version", metaData.getVersion());
            metaDataJsonObj.put("uploadKey", metaData.getUploadKey());
            metaDataJsonObj.put("updateTime", metaData.getUpdateTime());
            metaDataJsonObj.put("createTime", metaData.getCreateTime());
            metaDataJsonObj.put("isShare", metaData.getIsShare());
            metaDataJsonObj.put("source", metaData.getClientSource());
            metaDataJsonObj.put("status", metaData.getStatus());

            json_case.put("metadata", metaDataJsonObj);
        } catch (JSONException je) {
            // Wrapping JSONException as unchecked spares callers a checked exception. The log call
            // and the return below are skipped in that case.
            throw new RuntimeException(je);

        }
        // The object is serialized twice, once for the debug log and once for the caller.
        LogUtil.d(TAG, json_case.toString());
        return json_case.toString();
    }

    /**
     * 拼接文件类型
     */
    private static void setAffix(ArrayList<MedicalRecord_Affix> cas, JSONObject json_case)
            throws JSONException {

        // 正常附件
        JSONArray arr_ca = new JSONArray();
        // 文档类附件
        JSONArray arr_text = new JSONArray();

        // Attachments are de-duplicated by uid after IsNull, and the first occurrence wins. For
        // example uids [a, null, a, null] yield two entries, "a" and "". cas must be non-null
        // because the for-each dereferences it.
        Set<String> uidSet = new HashSet<String>();

        for (MedicalRecord_Affix ca : cas) {
            String uid = IsNull(ca.getUid());

            if (!uidSet.contains(uid)) {
                uidSet.add(uid);
            } else {
                continue;
            }

            // Document types go to the text bucket with an extra "id" key. Everything else,
            // including a null file type, goes to the ordinary list.
            if (isOfficeAffix(ca)) {
                JSONObject json = getJsonObject(ca, uid, true);
                arr_text.put(json);
            } else {
                JSONObject json = getJsonObject(ca, uid, false);
                arr_ca.put(json);
            }
        }
        // Each bucket is attached only when non-empty, so a record with no attachments has neither
        // key.
        if (arr_ca.length() > 0) {
            json_case.put("affixs", arr_ca);
        }

        if (arr_text.length() > 0) {
            // Document attachments are nested one level deeper, under affixTextInfo.affixTexts
            // rather than directly on the case object.
            JSONObject ocr = new JSONObject();
            ocr.put("affixTexts", arr_text);
            json_case.put("affixTextInfo", ocr);
        }
    }

    /**
     * 属性转换成json object
     */
    private static JSONObject getJsonObject(MedicalRecord_Affix ca, String uid, boolean flag)
            throws JSONException {
        JSONObject json = new JSONObject();
        // The flag is true only for document attachments, and only those carry the "id" key.
        if (flag) {
            json.put("id", ca.getId());
        }
        json.put("createTime", IsNull(ca.getCreatetime()));
        json.put("updateTime", IsNull(ca.getUpdatetime()));
        json.put("fileDescription", IsNull(ca.getFiledescription()));
        json.put("fileType", IsNull(ca.getFiletype()));
        json.put("attachTag", IsNull(ca.getAttachtag()));
        json.put("uid", uid);
        json.put("userID", IsNull(ca.getUserid()));
        json.put("fileTitle", IsNull(ca.getFiletitle()));
        json.put("uploadStatus", IsNull(ca.getUploadstatus()));
        json.put("fileNumOrder", IsNull(ca.getFilenumorder()));
        json.put("timeTag", IsNull(ca.getTimetag()));
        json.put("attachType", IsNull(ca.getAttachtype()));
        json.put("resolutionSize", IsNull(ca.getResolutionsize()));
        json.put("medicalRecordUID", IsNull(ca.getMedicalrecorduid()));
        json.put("timeLength", IsNull(ca.getTimelength()));
        // status and ocrType are put without IsNull, so a null value omits the key rather than
        // writing "".
        json.put("status", ca.getStatus());
        json.put("editStatus", IsNull(ca.getEditstatus()));
        json.put("aFileSize", IsNull(ca.getFilesize()));
        // isOCR is the constant "1" for every attachment, whatever its type or OCR status.
        json.put("isOCR", "1");
        json.put("ocrStatus", IsNull(ca.getOcrstatus()));
        json.put("ocrType", ca.getOcrType());
        json.put("ocrReason", IsNull(ca.getOcrreason()));
        json.put("ocrStatusReadTime", IsNull(ca.getOcrstatusreadtime()));
        json.put("originalUID", IsNull(ca.getOriginalUid()));
        json.put("filePath", IsNull(ca.getFilepath()));
        return json;
    }

    /**
     * 判断是否为文档类附件（pdf、word、excel、txt）
     */
    private static boolean isOfficeAffix(MedicalRecord_Affix ca) {
        // The file type is compared case-insensitively against four literal names, so "PDF"
        // matches. A null file type matches none, because equalsIgnoreCase(null) returns false.
        return "pdf".equalsIgnoreCase(ca.getFiletype())
                || "word".equalsIgnoreCase(ca.getFiletype())
                || "excel".equalsIgnoreCase(ca.getFiletype())
                || "txt".equalsIgnoreCase(ca.getFiletype());
    }

    // 时间轴信息
    private static void setChartTimeLine(ArrayList<ChartTimeline> mct, JSONObject json_case)
            throws JSONException {
        // timelines follows the same pattern as setAffix: mct must be non-null, and entries are
        // de-duplicated by uid, keeping the first.
        JSONArray arr_mct = new JSONArray();

        Set<String> uidSet = new HashSet<String>();

        for (ChartTimeline ct : mct) {
            String uid = IsNull(ct.getUid());

            // A set lookup keeps de-duplication linear in the list size. A later row with an
            // already-seen uid is skipped even if its other fields differ.
            if (!uidSet.contains(uid)) {
                uidSet.add(uid);
            } else {
                continue;
            }

            JSONObject object_mctModel = new JSONObject();
            object_mctModel.put("uid", uid);
            object_mctModel.put("createTime", IsNull(ct.getCreatetime()));
            object_mctModel.put("updateTime", IsNull(ct.getUpdatetime()));
            object_mctModel.put("itemType", IsNull(ct.getItemtype()));
            object_mctModel.put("itemContent", IsNull(ct.getItemcontent()));
            object_mctModel.put("itemTag", IsNull(ct.getItemtag()));
            object_mctModel.put("actionCode", IsNull(ct.getActioncode()));
            object_mctModel.put("eventCode", IsNull(ct.getEventcode()));
            object_mctModel.put("itemNumOrder", IsNull(ct.getItemnumorder()));
            object_mctModel.put("itemTitle", IsNull(ct.getItemtitle()));
            object_mctModel.put("creator", IsNull(ct.getCreator()));
            object_mctModel.put("uploadStatus", IsNull(ct.getUploadstatus()));
            object_mctModel.put("editStatus", IsNull(ct.getEditstatus()));
            object_mctModel.put("itemDate", IsNull(ct.getItemdate()));
            object_mctModel.put("status", IsNull(ct.getStatus()));
            object_mctModel.put("medicalRecordUID", IsNull(ct.getMedicalrecorduid()));

            arr_mct.put(object_mctModel);
        }
        // The "timelines" key is left off entirely when every row was a duplicate or the list was
        // empty.
        if (arr_mct.length() > 0) {
            json_case.put("timelines", arr_mct);
        }
    }

    /**
     * 封装病例组信息
     */
    public static String getJsonGroup(ArrayList<MedicalRecord_Group> mcgs) {
        // Returns the array as a string, which is "[]" when mcgs is empty. mcgs must be non-null.
        JSONArray jsonarr_MR_group = new JSONArray();
        try {
            if (mcgs.size() > 0) {
                for (int i = 0; i < mcgs.size(); i++) {
                    JSONObject jo_MR_group = new JSONObject();
                    MedicalRecord_Group MR_group = mcgs.get(i);
                    // Group fields are put without IsNull, so null values drop keys. This method
                    // uses the uppercase "UID" key, unlike the lowercase "uid" written elsewhere
                    // in the class.
                    jo_MR_group.put("UID", MR_group.getUid());
                    jo_MR_group.put("userID", MR_group.getUserid());
                    jo_MR_group.put("uploadStatus", MR_group.getUploadstatus());
                    jo_MR_group.put("updateTime", MR_group.getUpdatetime());
                    jo_MR_group.put("createTime", MR_group.getCreatetime());
                    jo_MR_group.put("groupName", MR_group.getGroupname());
                    jo_MR_group.put("status", MR_group.getStatus());
                    jo_MR_group.put("quanPin", MR_group.getQuanPin());
                    jo_MR_group.put("jianPin", MR_group.getJianPin());
                    jo_MR_group.put("isDefault", MR_group.getDefault());

                    jsonarr_MR_group.put(jo_MR_group);
                }
            }
        } catch (JSONException je) {
            throw new RuntimeException(je);

        }
        return jsonarr_MR_group.toString();
    }

    /**
     * 封装病例模板自定义字段信息
     */
    public static String getJsonTemplateField(ArrayList<UserTemplateField> templateFields) {
        // Returns a JSON array string, "[]" for an empty list. templateFields must be non-null,
        // and values are put raw with no null-to-"" conversion.
        JSONArray jsonArr_fields = new JSONArray();
        try {
            if (templateFields.size() > 0) {
                for (int i = 0; i < templateFields.size(); i++) {
                    JSONObject jsonObj_field = new JSONObject();
                    UserTemplateField field = templateFields.get(i);

                    jsonObj_field.put("createTime", field.getCreateTime());
                    jsonObj_field.put("fieldFormat", field.getTemplateFieldFormat());
                    jsonObj_field.put("fieldName", field.getTemplateFieldName());
                    jsonObj_field.put("fieldUid", field.getTemplateFieldUid());
                    jsonObj_field.put("fieldSort", field.getTemplateFieldSort());
                    // fieldType comes from the parent ID and status from the useable status,
                    // matching the key names used for field values above.
                    jsonObj_field.put("fieldType", field.getTemplateFieldParentID());
                    jsonObj_field.put("status", field.getTemplateFieldUseableStatus());
                    jsonObj_field.put("updateTime", field.getUpdateTime());
                    jsonObj_field.put("userId", field.getUserId());

                    jsonArr_fields.put(jsonObj_field);
                }
            }
        } catch (JSONException je) {
            throw new RuntimeException(je);

        }
        return jsonArr_fields.toString();
    }

    /**
     * Always returns a non-null list. Parse or unwrap failures are printed and yield an empty
     * list, not an exception.
     */
    public static List<MRLibraryItem> parseToList(String netJson) {
        List<MRLibraryItem> result = new ArrayList<MRLibraryItem>();
        try {
            // Unwraps in two steps: the base result's obj payload, then its "medicalCaseVoList"
            // array text. The reassigned netJson now holds only that array string.
            netJson = NewReturnDataUtil.getMedicalJsonArrayString(
                    NewReturnDataUtil.getBaseObjectResult(netJson).getObj(), "medicalCaseVoList");
            List<MRLibraryItem> list =
                    JSON.parseArray(netJson, MRLibraryItem.class);
            // A null parse result is skipped so the returned list stays empty rather than null.
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike parseToList, this reads the "obj" array straight from the raw response without the
     * base-result step. Any exception is printed and whatever was added so far is returned.
     */
    public static ArrayList<MRLibrarySearchModel> parseJsonToMRLibSearchItemList(String netJson) {
        ArrayList<MRLibrarySearchModel> itemList = Lists.newArrayList();
        try {
            String obj = NewReturnDataUtil.getMedicalJsonArrayString(netJson, "obj");
            // Blank or null array text is skipped, leaving an empty list.
            if (StringUtils.isNotBlank(obj)) {
                itemList.addAll(JSON.parseArray(obj, MRLibrarySearchModel.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     *
     * <p class="detail">
     * 功能：获取已经删除的病例的json
     * </p>
     *
     * @param medicalRecord
     * @return String
     */
    public static String getJsonStrOfDeletedRecord(MedicalRecord medicalRecord) {

        // Only metadata is sent for a deleted record; none of the record's child sections are
        // included.
        JSONObject json_rt = new JSONObject();

        try {

            // Every exception in this block is swallowed. For example, a null metaData yields "{}"
            // because the put of "metadata" is never reached.
            MedicalRecordMetaData metaData = medicalRecord.getMetaData();
            JSONObject metaDataJsonObj = new JSONObject();

            metaDataJsonObj.put("uid", metaData.getUid());
            metaDataJsonObj.put("version", metaData.getVersion());
            metaDataJsonObj.put("uploadKey", metaData.getUploadKey());
            metaDataJsonObj.put("updateTime", metaData.getUpdateTime());
            metaDataJsonObj.put("createTime", metaData.getCreateTime());
            metaDataJsonObj.put("isShare", metaData.getIsShare());
            metaDataJsonObj.put("source", metaData.getClientSource());
            metaDataJsonObj.put("status", metaData.getStatus());

            json_rt.put("metadata", metaDataJsonObj);

        } catch (Exception e) {
        }
        // Logged and returned even when the block above failed, so callers can receive an empty
        // object.
        LogUtil.d(TAG, json_rt.toString());
        return json_rt.toString();
    }

    /**
     * 判断是否为空值
     */
    public static String IsNull(String str) {
        // Null maps to "" and any other string, including whitespace, is returned unchanged.
        // org.json drops a key whose value is null, so this keeps the key in the output.
        if (str == null) {
            return "";
        } else {
            return str;
        }
    }

}
