/*
 * Decides which screen to open when the user taps a push notification, based on the message's
 * content string. doNavigation tries three routes in order: an "xmc"-sourced link dispatched as a
 * URI, a URL link, and finally navigateByContent. navigateByContent first matches marker
 * substrings, then a string intentType, then a numeric msgType. Many branches also delete the
 * matching stored unread records from PushMessageDao before they navigate. Unmatched or unparsable
 * content ends at main tab 0. Follow-up and cooperation branches also read and write FollowupDao,
 * MedicalRecordDao and shared preferences.
 */
package com.welveza.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.dossier.activity.GlobalNotificationDialogActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.messge.CustomPushMessageLink;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.discover.PeerMessageActivity;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.FollowupPatientDetails;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.FollowupUserdefinedSolutionPreviewActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.push.model.PushMessage;
import com.welveza.route.SchemeUtils;
import com.pribelio.notification.service.NotificationServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNavigation {

    /**
     * Set by the constructor and used by every instance navigation method. openLink instead
     * receives its context as an argument.
     */
    private Context context;
    public static final String ADD_PATIENT = "addPatient";
    /**
     * These are matched with contains against the raw content, not as JSON fields, both here and
     * in PushMessageHelper.
     */
    public static final String FEEDBACK = "feedback";
    public static final String REMOVE_AFFIX = "RemoveAffix";
    public static final String IDENTITY_AUTH_FAILED = "4";

    /**
     * These are values of the content's "intentType" field. navigateByContent checks them before
     * it reads msgType.
     */
    public static final String INTENT_TYPE_SOCIAL_URL = "SOCIAL_URL";
    public static final String INTENT_TYPE_SOCIAL_GROUP = "SOCIAL_GROUP";
    public static final String INTENT_TYPE_SOCIAL_DISCUSS = "SOCIAL_DISCUSS";
    public static final String INTENT_TYPE_OPEN_APP = "OPEN_APP";
    public static final String INTENT_TYPE_XIAO_MENG = "SERVICE_XIAO_MENG";
    public static final String INTENT_TYPE_MEDICAL_RECORD_COOPERATION_INVITATION = "MEDICAL_RECORD_COOPERATION_INVITATION";

    /**
     * These are values of the content's numeric "msgType" field. Some are also written as strings
     * into deletePushMessage to clear the stored unread records of that type.
     */
    public static final int MSG_TYPE_PEER = 1;
    public static final int MSG_TYPE_SOCIAL = 2;
    public static final int MSG_TYPE_SYSTEM = 3;
    public static final int MSG_TYPE_FOLLOWUP = 5;
    public static final int MSG_TYPE_FOLLOWUP_SOLUTION_LIST = 6;
    public static final int MSG_TYPE_APPLY_FOR_RESOURCES = 7;
    public static final int MSG_TYPE_OCR = 8;
    public static final int MSG_TYPE_XSL_STORE = 9;
    public static final int MSG_IDENTITY_AUTH = 10;
    public static final int MSG_TYPE_SOCIAL_GROUP = 11;
    public static final int MSG_TYPE_SOCIAL_DISCUSS = 12;
    public static final int MSG_TYPE_OPEN_APP = 13;
    public static final int MSG_TYPE_REVENUE = 14;
    public static final int MSG_TYPE_COOPERATION_UPDATE = 15;
    public static final int MSG_TYPE_REGISTRATION_AGREE = 100;
    public static final int MSG_TYPE_REGISTRATION_REFUSE = 101;


    public PushNavigation(Context context) {
        this.context = context;
    }

    /**
     * Blank content, meaning null, empty or whitespace as judged by StringUtils.isBlank, opens tab
     * 0 with no extras. Otherwise the content is parsed once into a CustomPushMessageLink and
     * checked against the xmc source, then the link types. Only when neither matches is the raw
     * content decoded again as JSON.
     */
    public static void doNavigation(Context context, PushMessage pushMessage) {

        String content = pushMessage.getContent();
        if (StringUtils.isBlank(content)) {
            MainTabActivity.navigateToMainTab(context, 0, new JSONObject());
            return;
        }

        PushNavigation pushNavigation = new PushNavigation(context);
        CustomPushMessageLink messageLink = CustomPushMessageLink.parse(content);
        // For an xmc message the URL goes to SchemeUtils, and the notification is marked read in
        // the background. Both the result and any error of that call are ignored.
        if (isFromXMC(messageLink)) {
            SchemeUtils.dispatchToMainTab(context, Uri.parse(messageLink.getUrl()));
            NotificationServiceUtils.readNotification(context, messageLink.getMessageTagId(),
                    messageLink.getMessageId())
                    .subscribe(bean -> {
                    }, throwable -> {
                    });
        }else if (pushNavigation.isLink(messageLink)) {
            pushNavigation.openLink(context, messageLink);
        } else {
            pushNavigation.navigateByContent(content);
        }

    }

    /**
     * The source comparison ignores case, so "XMC" and "xmc" both match.
     */
    public static boolean isFromXMC(CustomPushMessageLink messageLink) {
        return "xmc".equalsIgnoreCase(messageLink.getFrom());
    }

    /**
     * Returns "" when UID is absent. Invalid JSON is rethrown as a RuntimeException, which the
     * JSONException handler in navigateByContent does not catch.
     */
    private static String getRecordUID(String userInfo) {
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            return jsonObject.optString("UID", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Blank input short-circuits to the empty string before parsing. A missing extraReservationId
     * also gives "", which the registration branch treats as having no target.
     */
    public static String getRegistrationId(String userInfo) {
        if (StringUtils.isBlank(userInfo)) {
            return StringUtils.EMPTY_STRING;
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            return jsonObject.optString("extraReservationId", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Behaves the same as getRegistrationId, but reads medicalRecordUID.
     */
    public static String getMedicalUid(String userInfo) {
        if (StringUtils.isBlank(userInfo)) {
            return StringUtils.EMPTY_STRING;
        }
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            return jsonObject.optString("medicalRecordUID", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The order of checks matters: the substring markers win over any JSON fields, then
     * intentType, then msgType. Each matched branch returns, so only content that matches nothing,
     * or that throws a JSONException, reaches the tab 0 fallback at the end.
     */
    private void navigateByContent(String content) {
        if (content.contains(FEEDBACK)) {
            navigateToFeedBack();
            return;
        } else if (content.contains(REMOVE_AFFIX)) {
            navigateToRemoveAffix();
            return;
        } else {
            try {
                // This is an initially empty extras object. Some branches pass it as it is, and
                // others add TARGET keys to it.
                JSONObject jsonObject = new JSONObject();
                JSONObject o = new JSONObject(content);
                // optString gives "" when intentType is missing, which matches no case. Control
                // then falls through to the msgType switch below.
                String intentType = o.optString("intentType");
                switch (intentType) {
                    case INTENT_TYPE_SOCIAL_URL: {
                        String url = getSocialURL(content);
                        MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                .put("TARGET", "SOCIAL").put("SOCIAL_URL", url));
                        return;
                    }
                    case INTENT_TYPE_SOCIAL_GROUP: {
                        // Clears the stored unread records of the numeric type so that they stop
                        // counting as unread before the screen opens.
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_SOCIAL_GROUP);
                        String groupUID = getSocialGroupUID(content);
                        MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                .put("TARGET", "SOCIAL").put("SOCIAL_URL",
                                        AppUrls.NEW_MEDICAL_CIRCLE_GROUP + groupUID));
                        return;
                    }
                    case INTENT_TYPE_SOCIAL_DISCUSS: {
                        PushMessageDao.getInstance().deletePushMessage("" +
                                MSG_TYPE_SOCIAL_DISCUSS);
                        String discussUID = getSocialDiscussUID(content);
                        MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                .put("TARGET", "SOCIAL").put("SOCIAL_URL",
                                        AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + discussUID));
                        return;
                    }
                    case INTENT_TYPE_OPEN_APP: {
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_OPEN_APP);
                        MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                        return;
                    }
                    case INTENT_TYPE_MEDICAL_RECORD_COOPERATION_INVITATION: {
                        PushMessageDao.getInstance().deletePushMessage(MSG_TYPE_REVENUE + "");
                        MainTabActivity.navigateToMainTab(context, 0, jsonObject.put("TARGET",
                                "COOPERATION_INVITATION"));
                        return;
                    }
                }

                // getInt throws a JSONException when msgType is missing or not numeric, which
                // lands in the catch and then the tab 0 fallback. A msgType with no case also
                // falls through to that fallback.
                int msgType = o.getInt("msgType");
                switch (msgType) {

                    case MSG_TYPE_APPLY_FOR_RESOURCES:
                        // Only an isSuc value of 1 counts as success. For example, isSuc 0 with
                        // pushType 2 opens the dialog with IS_SUCCESS false and RESOURCE_TYPE 2.
                        boolean isSuc = o.getInt("isSuc") == 1;
                        int resourceType = o.getInt("pushType");
                        navigateToApplyResult(o.getString("reason"), isSuc, resourceType);
                        return;
                    case MSG_TYPE_FOLLOWUP: {
                        // Tab 1 is opened first, and any follow-up screen below is started
                        // afterward. An empty subType stops here with only the tab shown.
                        MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                        String msgSubType = o.optString("subType");
                        String patientId = o.optString("patientId");
                        String patientName = o.optString("patientName");
                        if ("".equals(msgSubType)) {
                            return;
                        }
                        if (ADD_PATIENT.equals(msgSubType)) {
                            // Adds a local patient entry if the id is not yet stored, so the
                            // screens below can find the patient.
                            updatePatientList(patientId);

                            // The screen chosen depends on the stored solutions. When none has
                            // isDefault 2, the solution list opens: with an empty SolutionInfo if
                            // any patient already has a solution UID, and otherwise with the
                            // subType and patient name. When one does have isDefault 2, its
                            // preview opens instead.
                            if (isNotDefaultSolution()) {
                                if (isRelevancySolution()) {
                                    SolutionInfo solutionInfo = new SolutionInfo();
                                    FollowupSolutionListActivity.go(context, patientId, solutionInfo,
                                            FollowupChatActivity.ACTIVITY_NAME, PushMessagesBridgeActivity.class.getSimpleName());
                                } else {
                                    FollowupSolutionListActivity.go(context, msgSubType, patientId
                                            , "推送", patientName, PushMessagesBridgeActivity.class.getSimpleName());
                                }
                            } else {
                                // Only the first solution with isDefault 2 is previewed. The loop
                                // stops after opening it.
                                for (FollowupSolution solution : FollowupDao.getInstance().loadFollowupSolutions()) {
                                    if (solution.getIsDefault() == 2) {
                                        FollowupUserdefinedSolutionPreviewActivity.go(context, solution,
                                                "defaultSolution", patientId, true);
                                        break;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    case MSG_TYPE_FOLLOWUP_SOLUTION_LIST: {
                        Intent additionintent = new Intent(context, FollowupSolutionListActivity.class);
                        additionintent.putExtra("source_page", UserCenterFragment.class.getSimpleName());
                        context.startActivity(additionintent);
                        return;
                    }
                    case MSG_TYPE_OCR: {
                        MedicalRecordDetailActivity.go(context, getRecordUID(content), false, "OCR_PUSH");
                        return;
                    }
                    case MSG_TYPE_XSL_STORE: {
                        MainTabActivity.navigateToMainTab(context, 4, jsonObject.put("TARGET", "CREDIT"));
                        return;
                    }
                    case MSG_IDENTITY_AUTH: {
                        MainTabActivity.navigateToMainTab(context, 4, new JSONObject().put
                                ("TARGET", "IdentityAuth"));
                        return;
                    }
                    case MSG_TYPE_REVENUE: {
                        MainTabActivity.navigateToMainTab(context, 4, new JSONObject().put
                                ("TARGET", "REVENUE"));
                        return;
                    }
                    case MSG_TYPE_PEER: {
                        // A peer message with a non-blank "url" opens it in tab 3 under the SOCIAL
                        // target. Without one, the peer message list opens instead.
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_PEER);
                        String url = getUrl(content);
                        if (StringUtils.isNotBlank(url)) {
                            MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                    .put("TARGET", "SOCIAL")
                                    .put("SOCIAL_URL", url));
                        } else {
                            PeerMessageActivity.go(context);
                        }
                        return;
                    }
                    case MSG_TYPE_SOCIAL: {
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_SOCIAL);
                        String url = getUrl(content);
                        // When the url is blank, this branch still returns, so no screen is opened
                        // and the tab 0 fallback is skipped.
                        if (StringUtils.isNotBlank(url)) {
                            MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                    .put("TARGET", "SOCIAL")
                                    .put("SOCIAL_URL", url));

                        }
                        return;
                    }
                    case MSG_TYPE_SYSTEM: {
                        MainTabActivity.navigateToMainTab(context, 4, jsonObject);
                        return;
                    }
                    case MSG_TYPE_SOCIAL_GROUP: {
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_SOCIAL_GROUP);
                        String groupUID = getSocialGroupUID(content);
                        MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                .put("TARGET", "SOCIAL")
                                .put("SOCIAL_URL", AppUrls.NEW_MEDICAL_CIRCLE_GROUP + groupUID));
                        return;
                    }
                    case MSG_TYPE_SOCIAL_DISCUSS: {
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_SOCIAL_DISCUSS);
                        String discussUID = getSocialDiscussUID(content);
                        MainTabActivity.navigateToMainTab(context, 3, new JSONObject()
                                .put("TARGET", "SOCIAL")
                                .put("SOCIAL_URL", AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + discussUID));
                        return;
                    }
                    case MSG_TYPE_OPEN_APP: {
                        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_OPEN_APP);
                        MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                        return;
                    }
                    // Agree and refuse share one route. A non-blank extraReservationId adds the
                    // TARGET and REGISTRATION keys. Otherwise tab 1 opens with empty extras.
                    case MSG_TYPE_REGISTRATION_AGREE:
                    case MSG_TYPE_REGISTRATION_REFUSE: {
                        String registrationId = getRegistrationId(content);
                        if (StringUtils.isNotBlank(registrationId)) {
                            jsonObject.put("TARGET", "REGISTRATION");
                            jsonObject.put("REGISTRATION", registrationId);
                        }
                        MainTabActivity.navigateToMainTab(context, 1, jsonObject);
                        return;
                    }
                    case MSG_TYPE_COOPERATION_UPDATE: {
                        String medicalUid = getMedicalUid(content);
                        String editUid = MySharedPreferences.getEditRecordId();
                        String trackLabel = "协作病历更新通知";
                        // If a record is being edited and it is the one this message updates,
                        // nothing opens. For example, with editUid "A" and medicalRecordUID "A",
                        // the method returns. With editUid "A" and "B", the detail opens with a
                        // null track label. With no editUid, the label stays the fixed string.
                        if (!TextUtils.isEmpty(editUid)) {
                            if (medicalUid.equals(editUid)) {
                                return;
                            }
                            trackLabel = null;
                        }
                        MedicalRecord medicalRecord = MedicalRecordDao.getInstance()
                                .findMedicalRecord(medicalUid);
                        // The detail screen needs a logged-in user and a locally stored record.
                        // Otherwise tab 0 opens.
                        if (UserSystemUtil.hasUserLogin() && medicalRecord != null) {
                            MedicalRecordDetailActivity.go(context, medicalUid, false, trackLabel);
                        } else {
                            MainTabActivity.navigateToMainTab(context, 0, jsonObject);
                        }
                        return;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is reached only when nothing above returned, either because no case matched or
        // because JSON parsing threw.
        MainTabActivity.navigateToMainTab(context, 0, new JSONObject());
    }

    /**
     * The new-task flag lets this start from a context that is not an activity, and single-top
     * avoids stacking a second copy of the dialog on itself.
     */
    private void navigateToApplyResult(String result, boolean isSuc, int pushType) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalNotificationDialogActivity.class);
        intent.putExtra("CONTENT", result);
        intent.putExtra("IS_SUCCESS", isSuc);
        intent.putExtra("RESOURCE_TYPE", pushType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Clears the stored type "3" records, the code PushMessageHelper assigns to RemoveAffix
     * messages, before opening the storage management screen.
     */
    private void navigateToRemoveAffix() {
        PushMessageDao.getInstance().deletePushMessage("" + MSG_TYPE_SYSTEM);
        Intent intent = new Intent();
        intent.setClass(context, SdManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Clears the stored type "4" records, the code PushMessageHelper assigns to feedback messages,
     * and then opens tab 4 with the FeedbackLocal target.
     */
    private void navigateToFeedBack() {
        PushMessageDao.getInstance().deletePushMessage("4");

        try {
            MainTabActivity.navigateToMainTab(context, 4, new JSONObject().put("TARGET",
                    "FeedbackLocal"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null parse result is treated as not being a link. "URL" and "URL_INNER" are compared
     * ignoring case.
     */
    private boolean isLink(CustomPushMessageLink messageLink) {
        if (messageLink == null) {
            return false;
        }

        String intentType = messageLink.getIntentType();

        return "URL_INNER".equalsIgnoreCase(intentType) || "URL".equalsIgnoreCase(intentType);
    }

    /**
     * URL_INNER loads the URL inside tab 0 through the PUSH_URL target. Any other intent type that
     * reached this method, meaning "URL", is handed to the system with ACTION_VIEW.
     */
    private void openLink(Context context, CustomPushMessageLink messageLink) {
        if ("URL_INNER".equalsIgnoreCase(messageLink.getIntentType())) {
            try {
                MainTabActivity.navigateToMainTab(context, 0, new JSONObject().put
                        ("TARGET", "PUSH_URL")
                        .put("PUSH_URL_STRING", messageLink.getUrl()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(messageLink.getUrl()));
            context.startActivity(intent);
        }
    }

    /**
     * This helper and the two below are identical: each reads the "param" field, giving "" if it
     * is absent and a RuntimeException on invalid JSON.
     */
    private String getSocialDiscussUID(String socialContent) {
        try {
            JSONObject jsonObject = new JSONObject(socialContent);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private String getSocialGroupUID(String socialContent) {
        try {
            JSONObject jsonObject = new JSONObject(socialContent);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private String getSocialURL(String socialContent) {
        try {
            JSONObject jsonObject = new JSONObject(socialContent);
            return jsonObject.optString("param", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the param readers, every failure here returns "": blank input, invalid JSON, or a
     * missing "url" key, which makes getString throw.
     */
    private String getUrl(String url) {
        try {
            if (StringUtils.isBlank(url)) {
                return StringUtils.EMPTY_STRING;
            }
            JSONObject jsonObject = new JSONObject(url);
            return jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.EMPTY_STRING;
    }

    /**
     * Returns false as soon as any stored solution has isDefault 2. An empty list therefore gives
     * true.
     */
    private boolean isNotDefaultSolution() {
        List<FollowupSolution> solutionList = FollowupDao.getInstance()
                .loadFollowupSolutions();
        for (FollowupSolution solution : solutionList) {
            if (solution.getIsDefault() == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否关联患者
     */
    private boolean isRelevancySolution() {
        // Returns true on the first stored patient whose details carry a solution with a non-blank
        // UID. With no patients, or none with a UID, it returns false.
        FollowupDao dao = FollowupDao.getInstance();
        List<String> patientIds = dao.getAllPatientId();
        for (int i = 0; i < patientIds.size(); i++) {
            FollowupPatientDetails followupPatient = FollowupDao.getInstance().loadPatientDetails(patientIds.get(i));
            if (followupPatient.getSolutionInfo() != null) {
                String solutionUid = followupPatient.getSolutionInfo().getSolutionUID();
                if (StringUtils.isNotBlank(solutionUid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing if the id is already stored. Otherwise it inserts a single patient with a fixed
     * name, an empty avatar URL and validate status "0".
     */
    private void updatePatientList(String patientId) {
        List<String> patientsIds = FollowupDao.getInstance().getAllPatientId();
        if (patientsIds.contains(patientId)) {
            return;
        }
        List<FollowupPatient> followupPatients = new ArrayList<>();
        FollowupPatient followupPatient = new FollowupPatient();
        followupPatient.setPatientName("杏服小梦");
        followupPatient.setHeadImgUrl("");
        followupPatient.setValidateStatus("0");
        followupPatient.setId(patientId);
        followupPatients.add(followupPatient);
        FollowupDao.getInstance().insertPatients(followupPatients);
    }
}
