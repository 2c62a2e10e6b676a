package com.drarorel.dossier.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.utils.UploadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's plain HTTP calls to its services (record sync, tags, OCR, follow-up, forms, credits,
 * record library, sharing), on the shared OkHttp client with the user's session key. Each call
 * runs synchronously (callers are background tasks) and answers the reply's body, or null where
 * the request fails or the server answers with an error status.
 */
public class HttpServese {

    private static final String TAG = "HttpServese";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final String SOLUTION = AppUrls.FOLLOWUP_NEW + "solution/";
    private static final String REGISTRATION = AppUrls.FOLLOWUP_NEW + "registration/";
    private static final String COOPERATION = AppUrls.NEW_SHARE + "/cooperation/";
    private static final String BALANCE = MedclipsPropertyUtil.getInstance().getCreditsUrl()
            + "/casefolder-credits/balance/";

    // ---- the request core ----

    private static Request.Builder request(String url) {
        String token = UserSystemUtil.getUserToken();
        Request.Builder builder = new Request.Builder().url(url).addHeader("clientType", "android");
        if (token != null) {
            builder.addHeader("sessionKey", token).addHeader("X-User-Token", token);
        }
        return builder;
    }

    private static String execute(Request request) {
        try (Response response = OkHttpClientFactory.getDefaultClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtil.w(TAG, request.url() + " answered " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            LogUtil.e(TAG, "request failed: " + request.url(), e);
            return null;
        }
    }

    /** GET with the query given as name/value pairs. */
    private static String get(String url, Object... query) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            LogUtil.e(TAG, "bad url: " + url);
            return null;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.addQueryParameter(String.valueOf(query[i]), String.valueOf(query[i + 1]));
        }
        return execute(request(builder.build().toString()).get().build());
    }

    /** POST of a form with the given name/value pairs and the session key. */
    static String postForm(String url, Object... fields) {
        FormBody.Builder form = new FormBody.Builder();
        String token = UserSystemUtil.getUserToken();
        if (token != null) {
            form.add("sessionKey", token);
        }
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(String.valueOf(fields[i]), String.valueOf(fields[i + 1]));
        }
        return execute(request(url).post(form.build()).build());
    }

    /** POST of a JSON body (a JSON text, or an object that is written as JSON). */
    private static String postJson(String url, Object body) {
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        return execute(request(url).post(RequestBody.create(JSON_TYPE, json)).build());
    }

    private static String path(Object segment) {
        try {
            return URLEncoder.encode(String.valueOf(segment), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(segment);
        }
    }

    // ---- files and upload tokens ----

    /** The body of a file download; the caller closes it. */
    public static InputStream downloadFile(String url) throws IOException {
        Request request = request(url).get().build();
        OkHttpClient client = OkHttpClientFactory.getClientForDownload();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("download failed (" + response.code() + "): " + url);
        }
        return response.body().byteStream();
    }

    /** An upload token of the cloud storage for the given space ("medical", "social", "client" ...). */
    public static String getUpTokenWithQiNiu(String space) {
        return postForm(AppUrls.GET_QINIU_UPLOAD_TOKEN, "space", space);
    }

    /** The address of a square thumbnail of a stored picture. */
    public static String getQiNiuThumbnailDownloadUrl(String url, int width, int height) {
        return url + (url.contains("?") ? "&" : "?") + "imageView2/1/w/" + width + "/h/" + height;
    }

    public static void uploadMedicalRecordAffixFile(String medicalRecordId, File file, UploadUtils.UploadFinish uploadFinish) {
        UploadUtils.uploadFile(file, "medical", uploadFinish);
    }

    // ---- record sync ----

    public static String downloadRecordListFromService(String sessionKey) {
        return get(AppUrls.MEDICAL_RECORDS_SYNC_DOWNLOAD + "list");
    }

    public static String getMedicalRecord(String uid) {
        return get(AppUrls.MEDICAL_RECORDS_SYNC_DOWNLOAD + path(uid));
    }

    public static String getMedicalRecord(String uid, String ver) {
        return get(AppUrls.MEDICAL_RECORDS_SYNC_DOWNLOAD + path(uid), "ver", ver);
    }

    public static String UploadMedicalGroup(String sessionKey, String json) {
        return postForm(AppUrls.NEW_MEDICAL_RECORD + "/tag/upload", "json", json);
    }

    public static String downloadMedicalRecordTagRelationShip() {
        return get(AppUrls.NEW_MEDICAL_RECORD + "/tag/relationship/download");
    }

    public static String downloadUserTemplateField() {
        return get(AppUrls.DOWNLOAD_TEMPLATE_FIELD);
    }

    public static String uploadUserTemplateField(String json) {
        return postForm(AppUrls.UPLOAD_TEMPLATE_FIELD, "json", json);
    }

    public static String searchRecordByOtherContent(String searchString) {
        return postForm(AppUrls.SEARCH_RECORD_BY_OTHER_CONTENT, "keyword", searchString);
    }

    public static String getMedicalReportData() {
        return get(AppUrls.GET_MEDICALRECORD_REPORT_DATA);
    }

    public static String getMedicalRecordShareUrl(String shareJson) {
        return postJson(AppUrls.MEDICAL_RECORD_DETAIL_SHARE, shareJson);
    }

    /** Whether the server asks this device to upload its databases. */
    public static boolean ShouldUploadDb() {
        String result = get(AppUrls.UPLOAD_DATABASES_SWITCH + path(UserSystemUtil.getCurrentUserId()));
        return result != null && result.contains("true");
    }

    public static String closeUploadDb() {
        return postForm(AppUrls.STOP_UPLOAD_DATABASES + path(UserSystemUtil.getCurrentUserId()));
    }

    // ---- OCR ----

    public static Boolean getOcrPermissionStatus() {
        String result = get(AppUrls.OCR_PERMISSION);
        if (!BaseJsonResult.isSuccessful(result)) {
            return false;
        }
        return Boolean.TRUE.equals(JSONObject.parseObject(result).getBoolean("obj"));
    }

    public static Boolean applyOcrPermission() {
        return BaseJsonResult.isSuccessful(postForm(AppUrls.OCR_PERMISSION + "/apply"));
    }

    public static String downloadOcrDataByUser(Context context) {
        return get(AppUrls.NEW_MEDICAL_RECORD + "/ocr/download");
    }

    public static String downloadOcrDataByMedicalRecord(String sessionKey, String medicalRecordUid) {
        return get(AppUrls.NEW_MEDICAL_RECORD + "/ocr/download/" + path(medicalRecordUid));
    }

    public static String notifyOcrMerged(Context context, String sessionKey, String medicalRecordUid, Object mergedIds) {
        return postForm(AppUrls.NEW_MEDICAL_RECORD + "/ocr/merged", "medicalRecordUid", medicalRecordUid,
                "ids", mergedIds instanceof String ? mergedIds : JSON.toJSONString(mergedIds));
    }

    // ---- sharing and cooperation ----

    public static String getShareMedicalRecords() {
        return get(COOPERATION + "list");
    }

    public static String getRecordHolderList(String medicalRecordUid) {
        return get(COOPERATION + "holders/" + path(medicalRecordUid));
    }

    public static String shareMedicalRecord(String medicalRecordUid, Object friendIds) {
        return postForm(COOPERATION + "share", "medicalRecordUid", medicalRecordUid, "friendIds", friendIds);
    }

    public static String createDiscussionsForSocial(String json) {
        return postJson(AppUrls.DISCUSS, json);
    }

    public static String setSocialSharePushStatus(Object action) {
        return postForm(AppUrls.NEW_SHARE + "/push/status", "action", action);
    }

    // ---- record library ----

    public static String getMRLibraryCategoryList() {
        return get(AppUrls.MR_LIBRARY_CATEGORY_URL);
    }

    public static String getMRLibraryList(String json) {
        return postJson(AppUrls.MR_LIBRARY_LIST_URL, json);
    }

    public static String getMRLibraryDetail(Object id) {
        return get(AppUrls.MR_LIBRARY_DETAIL_URL + path(id));
    }

    public static String searchMRLibrary(String query, int pageIndex, int pageSize) {
        return get(AppUrls.MR_LIBRARY_SEARCH, "keyword", query, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    // ---- user, credits, invitation, banners ----

    public static String getListBanner() {
        return get(AppUrls.NEW_MEDICAL_RECORD + "/banner/list");
    }

    public static String getInviteCode() {
        return get(AppUrls.GET_INVITE_CODE_URL);
    }

    public static String verifyInviteCode(String inviteCode) {
        return postForm(AppUrls.VERIY_INVITE_CODE_URL, "inviteCode", inviteCode);
    }

    public static String getShareUrlForInviteUrl() {
        return get(AppUrls.SHARE_URL_FOR_INVITE_CODE);
    }

    public static String getUserCredits() {
        return get(AppUrls.GET_USER_CREDITS);
    }

    public static String bindWeixinId(String code) {
        return postForm(MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/user/bindWeixin", "code", code);
    }

    static final String CHECK_UPDATE = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/rest/conf/checkUpdate";

    public static String checkUpdateInfo() {
        return get(CHECK_UPDATE);
    }

    public static String getWalletDetails() {
        return get(BALANCE + "wallet");
    }

    public static String getAccountBalance() {
        return get(BALANCE + "account");
    }

    public static String getIncomeList() {
        return get(BALANCE + "income/list");
    }

    public static String getWithdrawList() {
        return get(BALANCE + "withdraw/list");
    }

    public static String getWithdrawOrderProcess(String orderId) {
        return get(BALANCE + "withdraw/process/" + path(orderId));
    }

    public static String confirmWithdraw(String amount, String verifyCode) {
        return postForm(BALANCE + "withdraw/confirm", "amount", amount, "verifyCode", verifyCode);
    }

    // ---- follow-up: patients, messages ----

    public static String getPatientList() {
        return get(AppUrls.FOLLOWUP_PATIENT + "list");
    }

    public static String getPatientDetail(Object patientId) {
        return get(AppUrls.FOLLOWUP_PATIENT + "detail/" + path(patientId));
    }

    public static String getPatientContacts(Object patientId) {
        return get(AppUrls.FOLLOWUP_PATIENT + "contacts/" + path(patientId));
    }

    public static String updatePatientContacts(Object patientId, String contactsJson) {
        return postJson(AppUrls.FOLLOWUP_PATIENT + "contacts/" + path(patientId), contactsJson);
    }

    public static String getPatientByMedicalRecord(String medicalRecordUid) {
        return get(AppUrls.FOLLOWUP_PATIENT + "byMedicalRecord/" + path(medicalRecordUid));
    }

    public static String removePatient(Object patientId) {
        return postForm(AppUrls.FOLLOWUP_PATIENT + "remove/" + path(patientId));
    }

    public static String checkStatusAndAddPatientStatus(Object contacts, String patientName, boolean add,
                                                        String medicalRecordUid) {
        JSONObject body = new JSONObject();
        body.put("contacts", contacts);
        body.put("patientName", patientName);
        body.put("add", add);
        body.put("medicalRecordUid", medicalRecordUid);
        return postJson(AppUrls.FOLLOWUP_PATIENT + "checkStatusAndAdd", body);
    }

    public static String initFollowupPatientSet(String contactsJson) {
        return postJson(AppUrls.FOLLOWUP_PATIENT + "initSet", contactsJson);
    }

    public static String getHuaruiInfo() {
        return get(AppUrls.FOLLOWUP_PATIENT + "huarui/info");
    }

    public static String followupHideNumberCall(String patientPhone, String doctorPhone, Object patientId) {
        return postForm(AppUrls.FOLLOWUP_NEW + "hidecall/patient/" + path(patientPhone) + "/doctor/"
                + path(doctorPhone) + "/call/" + path(patientId));
    }

    public static String getFollowupMessage(Context context, Object patientId, Object timeOperator, Object lastId) {
        return get(AppUrls.FOLLOWUP_SEND_MESSAGE + "list/" + path(patientId), "timeOperator", timeOperator,
                "lastId", lastId);
    }

    public static String sendMsgFromApp(Object patientId, Object randomPopIds, String content) {
        return postForm(AppUrls.FOLLOWUP_SEND_MESSAGE + "send", "patientId", patientId, "popIds", randomPopIds,
                "content", content);
    }

    public static String sendGroupNotification(Object message, Object patientIds) {
        JSONObject body = new JSONObject();
        body.put("message", message);
        body.put("patientIds", patientIds);
        return postJson(AppUrls.FOLLOWUP_SEND_MESSAGE + "group", body);
    }

    public static String updateNoReadMsgCount(Object patientId) {
        return postForm(String.format(AppUrls.FOLLOWUP_UPDATE_NO_READ_MSG, path(patientId)));
    }

    /** Saves the doctor's personal site (introduction page) given as JSON. */
    public static String setPersonalSiteInfo(String personalSiteJson) {
        return postJson(AppUrls.FOLLOWUP_NEW + "userIntroduce/saveUserIntroduce", personalSiteJson);
    }

    // ---- follow-up: solutions ----

    public static String getFollowupSolutions() {
        return get(SOLUTION + "list");
    }

    public static String getSolutions() {
        return get(SOLUTION + "store");
    }

    public static String solutionPatients(String solutionUid) {
        return get(SOLUTION + "patients/" + path(solutionUid));
    }

    public static String setDefaultFollowupSolution(String solutionUid) {
        return postForm(SOLUTION + "default/" + path(solutionUid));
    }

    public static String createUserDefinedFollowupSolution(String solutionJson) {
        return postJson(SOLUTION + "create", solutionJson);
    }

    public static String updateUserDefinedFollowupSolution(String solutionUid, String solutionJson) {
        return postJson(SOLUTION + "update/" + path(solutionUid), solutionJson);
    }

    public static String deleteUserDefinedFollowupSolution(String solutionUid) {
        return postForm(SOLUTION + "delete/" + path(solutionUid));
    }

    public static String setFollowupStartTime(Object patientId, String startDate, String solutionUid, String subItemId) {
        return postForm(SOLUTION + "startTime", "patientId", patientId, "baseDate", startDate,
                "solutionUid", solutionUid, "subItemId", subItemId);
    }

    public static String upLoadFollowupDate(Context context, Object solutionInfo, Object patientId, Object solutionUid) {
        return postForm(SOLUTION + "baseDate", "patientId", patientId, "solutionUid", solutionUid,
                "json", JSON.toJSONString(solutionInfo));
    }

    // ---- follow-up: resources and forms ----

    public static String getDepartmentList(Object departmentId) {
        return get(AppUrls.GET_DEPARTMENT + path(departmentId));
    }

    public static String getPatientEducationList(int parentId, int childId, int currentPage, int pageSize) {
        return get(AppUrls.FOLLOWUP_NEW + "resource/education/list", "parentId", parentId, "childId", childId,
                "page", currentPage, "pageSize", pageSize);
    }

    public static String parsePatientEducationUrl(String url) {
        return postForm(AppUrls.NEW_FOLLOWUP, "url", url);
    }

    public static String getFollowupForm(String url) {
        return get(url);
    }

    public static String getFormList() {
        return get(AppUrls.DOCTOR_FORM);
    }

    public static String getFormEditInfo(String formId) {
        return get(AppUrls.DOCTOR_FORM_EDIT, "formId", formId);
    }

    public static String getFormPreviewInfo(String formId, boolean editable) {
        return get(AppUrls.DOCTOR_FORM_PREVIEW, "formId", formId, "editable", editable);
    }

    // ---- follow-up: registration (appointments) ----

    public static String getRegistrationRequestList() {
        return get(REGISTRATION + "request/list");
    }

    public static String registrationRequestNum() {
        return get(REGISTRATION + "request/count");
    }

    public static String registrationDetailsList() {
        return get(REGISTRATION + "details/list");
    }

    public static String getRegistrationNumList() {
        return get(REGISTRATION + "num/list");
    }

    public static String passRegistrationRequest(String requestId, String date, String when, String where,
                                                 String remark) {
        return postForm(REGISTRATION + "request/pass", "requestId", requestId, "date", date, "when", when,
                "where", where, "remark", remark);
    }

    public static String refuseRegistrationRequest(String requestId, String reason) {
        return postForm(REGISTRATION + "request/refuse", "requestId", requestId, "reason", reason);
    }

    public static String getExtraReservationSwitchInfo() {
        return get(REGISTRATION + "extraSwitch");
    }

    public static String saveExtraReservationSwitchInfo(String on, String count, String note) {
        return postForm(REGISTRATION + "extraSwitch", "on", on, "count", count, "note", note);
    }
}
