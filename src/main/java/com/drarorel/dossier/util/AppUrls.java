/*
 * Builds every server address the app calls, as string constants joined from a root and a path.
 * The roots come from the MedclipsPropertyUtil singleton, and the fixed DEFAULT_* hosts sit beside
 * them. Each static final field is computed once, in textual order, when the class first loads, so
 * it keeps the root that MedclipsPropertyUtil reported at that moment. getDownloadUrl and
 * appendSessionKeyToUrl read their inputs anew on every call. The two getRedirectUrl overloads
 * route remote image addresses through the media-center redirect endpoint held in
 * DEFAULT_IMG_REDIRECT_ROOT.
 */
package com.drarorel.dossier.util;

import android.text.TextUtils;

import com.obleren.base.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUrls {
    /**
     * Public, like the PC, wxpage, privacy-policy and www defaults below; the other DEFAULT_*
     * roots have no modifier, so only classes in this package can read them.
     */
    public static final String DEFAULT_CONFIG_CENTER = "http://config-center.medapp.example";

    static final String DEFAULT_PHP_ROOT = "https://php.medapp.example";

    static final String DEFAULT_SERVICE_ROOT = "https://services.medapp.example";

    static final String DEFAULT_GET_GOLD_DATA_FORMAT = "http://caseform.medapp.example";

    static final String DEFAULT_GET_REPORT_DATA = "https://mp.medapp.example";

    static final String DEFAULT_INVITE_ROOT = "https://invite.medapp.example";

    static final String DEFAULT_FOLLOW_UP ="https://followup.medapp.example";

    static final String DEFAULT_FOLLOWUP_IMG_ROOT = "https://followup.medappimg.example";

    static final String DEFAULT_MED_CLIPS_ROOT="https://medchart.medapp.example";

    static final String DEFAULT_SOCIAL_ROOT = "https://social.medappimg.example";

    static final String DEFAULT_MED_ADMIN_ROOT = "https://medadmin.medapp.example";

    static final String DEFAULT_OPERATION_ROOT = "https://operation.medapp.example";

    static final String DEFAULT_CREDITS_ROOT = "https://credits.medapp.example";

    static final String DEFAULT_MEDICAL_CIRCLE_ROOT = "https://quan.medapp.example";

    static final String DEFAULT_ATTACHMENT_DOWNLOAD_ROOT = "https://medical.medappimg.example";

    static final String DEFAULT_TOKEN_STORAGE_ROOT = "https://tokenstorage.medapp.example";

    /**
     * Uses the ws scheme rather than http or https, so this default is a WebSocket address.
     */
    static final String DEFAULT_COMET_ROOT = "ws://comet.medapp.example";

    static final String DEFAULT_WIRELESS_ROOT = "https://wireless.medapp.example";

    static final String DEFAULT_DICT_ROOT = "https://dict.medapp.example";

    static final String DEFAULT_FEED_BACK = "https://feedback.medapp.example";

    public static final String DEFAULT_PC_ROOT="https://pc.medapp.example";

    static final String DEFAULT_FORM_ROOT = "https://form.medapp.example";

    static final String DEFAULT_MEDICAL_RECORD_SEARCH = "https://search-epocket.medapp.example";

    static final String DEFAULT_MR_LIBRARY_ROOT = "https://epocket.medapp.example";

    static final String DEFAULT_MEDIA_CENTER_ROOT = "https://media-center.medapp.example";

    static final String DEFAULT_XHCP_URL = "https://xhcp.medapp.example";

    static final String DEFAULT_UAS_URL = "https://uas.medapp.example";
    public static final String DEFAULT_WXPAGE_URL = "https://wxpage.medapp.example";

    /**
     * A directory under the wxpage host rather than a bare host; page file names are joined after
     * it.
     */
    public static final String DEFAULT_PRIVACYPOLICY_URL = "https://wxpage.medapp.example/static/htmls";

    public static final String DEFAULT_WWW_ROOT = "https://www.medapp.example";

    static final String DEFAULT_STATIC_ROOT = "https://static.medapp.example";

    static final String DEFAULT_BONUS_ROOT = "https://bonus.medapp.example";
    static final String DEFAULT_CAMPAIGN_ROOT = "https://campaign.medapp.example";

    /**
     * Unlike most defaults, this one and DEFAULT_HUAARI below are full endpoint paths, not bare
     * roots.
     */
    static final String DEFAULT_USER_INFO =
            "http://uas.medapp.example/profile/default/user";

    static final String DEFAULT_WECHART_ROOT = "https://wechart.medapp.example";

    static final String DEFAULT_USER_EXTEND_ROOT = "https://userextend.medapp.example";

    static final String DEFAULT_HUAARI = "https://drapi.medapp.example/api/business/wx-project-entries";

    static final String DEFAULT_STATISTICS_ROOT = "https://tech.medapp.example";

    public static final String APRICOT_BLOG = "https://blog.medapp.example/mobile";

    /** The blog page of the old discover screen (the same blog). */
    public static final String BLOG = APRICOT_BLOG;

    /**
     * From here on, each value that calls MedclipsPropertyUtil is fixed at class load; a root that
     * changes afterwards does not reach these strings. If a getter returned null, Java string
     * joining would give the literal text "null" in front of the path.
     */
    public static final String SENSORS_DATA_SHARE_CONFIG =
            MedclipsPropertyUtil.getInstance().getSdShareConfigUrl();
    public static final String SENSORS_DATA_SHARE = MedclipsPropertyUtil.getInstance().getSdShareUrl();

    /**
     * The upload path ends without a slash, but the download path below ends with one, so callers
     * append a further segment only to the download URL.
     */
    public static final String MEDICAL_RECORDS_SYNC_UPLOAD =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-medical/sync/all/upload";

    public static final String OCR_PERMISSION =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-medical/ocr/permission";

    public static final String MEDICAL_RECORDS_SYNC_DOWNLOAD =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-medical/sync/all/download/";

    /** The old sync servlet of the record services (posted to with a form). */
    public static final String MEDICAL_RECORDS_SYNC =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/CaseFolderSyncServletService/sync";
    /** The old data servlet; callers append the query ("m=...&sessionKey=..."). */
    public static final String MEDICAL_RECORDS_DATA =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/CaseFolderDataServletService/data?";

    /**
     * The old social servlet; NEW_SHARE below is the plain REST prefix for the same service root,
     * and callers add the rest of the path.
     */
    public static final String SHARE =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/CaseFolderSocialServletService/social";
    public static final String NEW_SHARE =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-social";

    /**
     * Must stay above the two template fields, because static initializers run top to bottom and
     * those fields read this value while the class loads.
     */
    public static final String NEW_MEDICAL_RECORD =
            MedclipsPropertyUtil.getInstance().getMedChartUrl() + "/casefolder-medical";
    public static final String DOWNLOAD_TEMPLATE_FIELD = NEW_MEDICAL_RECORD + "/template/download";

    public static final String UPLOAD_TEMPLATE_FIELD = NEW_MEDICAL_RECORD + "/template/upload";

    /**
     * The record statistics summary on the same casefolder-medical prefix as NEW_MEDICAL_RECORD,
     * written out in full rather than built from it.
     */
    public static final String GET_MEDICALRECORD_REPORT_DATA = MedclipsPropertyUtil.getInstance().getMedChartUrl()
            + "/casefolder-medical/statistics/summary";

    public static final String DISCUSS = MedclipsPropertyUtil.getInstance().getMedChartUrl()
            + "/casefolder-social/discuss/discuss";

    public static final String SEARCH_RECORD_BY_OTHER_CONTENT = MedclipsPropertyUtil.getInstance().getMedChartUrl()
            + "/casefolder-medical/search/searchRecordByOtherContent";
    /**
     * The invite page on the invite root; callers that need a query must add it themselves.
     */
    public static final String INVITATION_URL = MedclipsPropertyUtil.getInstance().getInviteUrl() + "/index.html";

    public static final String APPLY_SOLUTION_URL = "https://thirdpartyform.medapp.example/f/n1wbWy";

    public static final String FORM_GUIDE_URL = "https://r.medlink.example/p/MeKaP";

    public static final String WHY_SEND_PATIENT_EDUCATION = "https://r.medlink.example/p/MGzr9";
    public static final String HOW_TO_MAKE_PATIENT_EDUCATION = "https://r.medlink.example/p/MjKyQ";
    public static final String FOLLOW_UP_GUIDE = "https://r.medlink.example/p/P3gzP";
    public static final String SOLUTION_LIST_GUIDE = "https://r.medlink.example/p/PNOG9";
    /**
     * A static HTML page on the www root.
     */
    public static final String ACCEPT_CONSULT_HTML = MedclipsPropertyUtil.getInstance().getWwwUrl() +
            "/casefolder_professional/mobile/acceptConsult.html";

    public static final String APPLY_FOR_PAPER_CARD = "https://www.jinshuju.net/f/otu8dk?x_field_1=sharemedical";

    public static final String WITHDRAW = "https://jinshuju.net/f/AZv2W0";

    public static final String WEIXIN_URL_FROM_MORE_INTERFACE = MedclipsPropertyUtil.getInstance()
            .getWwwUrl() + "/LoginAction.do?processID=getIn&UID";

    /**
     * Both upload-state endpoints end with a slash, so the caller appends the identifier the
     * server expects.
     */
    public static final String UPLOAD_DATABASES_SWITCH = MedclipsPropertyUtil.getInstance().getWwwUrl()
            + "/rest/conf/getUserUploadState/";

    public static final String STOP_UPLOAD_DATABASES = MedclipsPropertyUtil.getInstance().getWwwUrl()
            + "/rest/conf/appDataUploadState/";

    public static final String PRIVACY = MedclipsPropertyUtil.getInstance().getWwwUrl() + "/cn/policies/terms.html";

    /**
     * Ends with "version=", so the caller must append a version value to finish the query.
     */
    public static final String WISH = MedclipsPropertyUtil.getInstance().getWirelessUrl()
            + "/wish.html?version=";

    public static final String DEFAULT_SHARE_URL_FOR_INVITE_CODE = MedclipsPropertyUtil.getInstance().getServiceUrl()
            + "/JqueryEpocket/gift/medclip.html";

    public static final String SHARE_URL_FOR_INVITE_CODE = MedclipsPropertyUtil.getInstance().getServiceUrl()
            + "/doctor-pocket/inviteCode/getShareUrl";

    public static final String CONSULTATION_CENTRE = "http://kdt.im/zcAn1r";

    public static final String MAKE_EDUCATION = MedclipsPropertyUtil.getInstance().getOperationUrl()
            + "/article/bzcg9d1GRpqhJ0fpt-tfeg.html";

    /** The app's download page, which the user centre recommends. */
    public static String getDownloadUrl() {
        // Reads the service root on every call instead of once at class load as the fields do.
        return MedclipsPropertyUtil.getInstance().getServiceUrl() + "/download";
    }

    public static final String USER_GUIDE = "https://operation.medapp.example/article/yoz7AT1cSQKC4lFPSgmvVg.html";

    /**
     * Both credits endpoints share the casefolder-credits/credits/client prefix on the credits
     * root.
     */
    public static final String GET_USER_CREDITS = MedclipsPropertyUtil.getInstance()
            .getCreditsUrl() + "/casefolder-credits/credits/client/getUserCredits";
    public static final String XSL_CREDITS_URL = MedclipsPropertyUtil.getInstance().getCreditsUrl()
            + "/casefolder-credits/credits/client/autoLogin";

    /**
     * The first entry carries a fixed temp query. The group and discuss entries end with a slash
     * and the group list ends with "?", so callers append an id or a query.
     */
    public static final String NEW_MEDICAL_CIRCLE = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/?temp=/index.html";
    public static final String NEW_MEDICAL_CIRCLE_GROUP = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/group/";
    public static final String NEW_MEDICAL_CIRCLE_GROUP_LIST = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/groupList?";
    public static final String NEW_MEDICAL_CIRCLE_GROUP_MYPUBLISH = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/discuss/buddy/list?back=profile";
    public static final String NEW_MEDICAL_CIRCLE_GROUP_MYCOLLECTION = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/collectList?back=profile";
    public static final String NEW_MEDICAL_CIRCLE_DISCUSS = MedclipsPropertyUtil.getInstance().getMedCircleUrl() + "/doc/";

    /**
     * Fetching and saving an invite code use the same user-extend invitecode prefix.
     */
    public static final String GET_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl()
            + "/user-extend/invitecode/getInviteCode";

    public static final String VERIY_INVITE_CODE_URL = MedclipsPropertyUtil.getInstance().getUserExtendUrl()
            + "/user-extend/invitecode/saveInviteInfo";

    /** Crash reports of the old application class (the statistics service). */
    public static final String ACRA_URL = MedclipsPropertyUtil.getInstance().getStatisticsUrl() + "/acra/report";

    /** Files of shared records: the user id and the file name are appended. */
    public static final String SHARED_ATTACHMENT_UPLOAD =
            MedclipsPropertyUtil.getInstance().getAttachmentDownloadUrl() + "/share/";

    /** The form where a doctor applies for a follow-up solution. */
    public static String applySolutionUrl() {
        // Returns the fixed constant unchanged and reads nothing at call time.
        return APPLY_SOLUTION_URL;
    }

    /**
     * Only the attachment root with a trailing slash; callers append the file path.
     */
    public static final String ATTACHMENT_DOWNLOAD=
            MedclipsPropertyUtil.getInstance().getAttachmentDownloadUrl() + "/";

    /**
     * Both token-storage endpoints are paths on the same root, fixed at class load.
     */
    public static final String GET_QINIU_UPLOAD_TOKEN =
            MedclipsPropertyUtil.getInstance().getTokenStorageUrl()+ "/uploadToken";

    public static final String GET_QINIU_REDIRECT_URL =
            MedclipsPropertyUtil.getInstance().getTokenStorageUrl() + "/redirectTokenUrl";

    /**
     * This field and BLOOD_GLUCOSE call the same admin servlet with the buildResourceJsp method
     * and differ only in their fixed resourceID.
     */
    public static final String EXPORTBASEURL = MedclipsPropertyUtil.getInstance().getMedAdminUrl() + "/CloudFollowUpAdminService/admin" +
            "?m=buildResourceJsp&resourceID=44304AB2CE8E1FE78B3D8DE5325CB9D9";

    public static final String BLOOD_GLUCOSE = MedclipsPropertyUtil.getInstance().getMedAdminUrl() + "/CloudFollowUpAdminService/admin" +
            "?m=buildResourceJsp&resourceID=0B32A19FFD464F445900B453B65CFA10";

    /**
     * The comet root exactly as MedclipsPropertyUtil reports it at class load, with no path added.
     */
    public static final String PERSISTENT_CONNECTION_HOST = MedclipsPropertyUtil.getInstance().getCometUrl();

    /**
     * Ends with a slash; the caller appends the parent department key to list its sub-departments.
     */
    public static final String GET_DEPARTMENT = MedclipsPropertyUtil.getInstance().getDictUrl() +
            "/cdsw/default/data/department/sub/";

    /**
     * Bare roots with no path; callers build the rest of the address.
     */
    public static final String FOLLOWUP_UPLOAD_IMAGE_URL =
            MedclipsPropertyUtil.getInstance().getFollowupImgUrl();

    public static final String GET_QINIU_SOCIAL_URL
            = MedclipsPropertyUtil.getInstance().getSocialUrl();

    public static final String FEEDBACK =
            MedclipsPropertyUtil.getInstance().getFeedBackUrl() + "/feedback";

    /**
     * Ends with a slash, so an id is appended to ask for that unread count.
     */
    public static final String FEEDBACK_UNREAD =
            MedclipsPropertyUtil.getInstance().getFeedBackUrl()+"/api/unread/count/";

    public static final String MR_LIBRARY_CATEGORY_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseCategoryList";

    public static final String MR_LIBRARY_LIST_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl()+ "/medicalCase/getMedicalCaseListByCategoryId";


    /**
     * Unlike the category and list endpoints, the detail endpoint ends with a slash, so a case id
     * is appended.
     */
    public static final String MR_LIBRARY_DETAIL_URL =
            MedclipsPropertyUtil.getInstance().getMedicalRecordLibraryUrl() + "/medicalCase/getMedicalCaseDetail/";

    /**
     * Search uses its own root, not the library root of the three fields above.
     */
    public static final String MR_LIBRARY_SEARCH =
            MedclipsPropertyUtil.getInstance().getMedicalRecordSearchUrl() + "/search/case";

    public static final String FOLLOWUP_SERVICE_SEND_MESSAGE =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/assistant/service/content/client";

    public static final String NEW_FOLLOWUP =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/ExtractController/extractTitle.do";

    /**
     * The shared follow-up service prefix with a trailing slash, for callers that add their own
     * path.
     */
    public static final String FOLLOWUP_NEW =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/";

    /** The web page that edits a customized solution; the session key is appended. */
    public static final String FOLLOWUP_CUSTOMIZED_SOLUTION_MODIFY =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/solution/customized/modify?sessionKey=";

    /** The URL with the user's session key added to its query (as WebViewActivity adds it). */
    public static String appendSessionKeyToUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + "sessionKey=" + UserSystemUtil.getUserToken();
    }

    /** The page with the QR code of the cloud-ward public account that invited patients follow. */
    public static final String XSL_CLOUD_WARD_QR_CODE_URL =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/cloudward/qrcode";

    public static final String FOLLOWUP_SEND_MESSAGE =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/message/";

    public static final String FOLLOWUP_PATIENT =
            MedclipsPropertyUtil.getInstance().getFollowupUrl()+ "/new-cloudfollowup-service/patient/";

    /**
     * A format string; the %s is filled with a value, for example
     * String.format(FOLLOWUP_UPDATE_NO_READ_MSG, "42") ends in ".../noread/42".
     */
    public static final String FOLLOWUP_UPDATE_NO_READ_MSG =
            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/message/patient/noread/%s";

    /**
     * The list, edit and preview endpoints all sit under /form/v2 on the same root.
     */
    public static final String DOCTOR_FORM =
            MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/doctorFormTemplateList";

    public static final String DOCTOR_FORM_EDIT =
            MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/getEditFormUrl";

    public static final String DOCTOR_FORM_PREVIEW =
            MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "/form/v2/getPreviewFormUrl";

    public static final String MEDICAL_RECORD_DATA_REPORT =
            MedclipsPropertyUtil.getInstance().getReportData() + "/medchart/visual/cases";

    /**
     * A login action on the PC root whose processID selects the share flow.
     */
    public static final String MEDICAL_RECORD_DETAIL_SHARE =
            MedclipsPropertyUtil.getInstance().getPcUrl() + "/LoginAction.do?processID=share";

    public static final String AboutUs =MedclipsPropertyUtil.getInstance().getWwwUrl()+ "/aboutUs/aboutUs.html";

    /**
     * Both pages are joined onto the wxpage static directory, while LOGOFF_URL below uses the
     * wxpage root.
     */
    public static final String PRIVACYPOLICY_URL =
            MedclipsPropertyUtil.getInstance().getWxpageStaticUrl() + "/privacy-medchart.html";

    public static final String USERAGREEMENT_URL =
            MedclipsPropertyUtil.getInstance().getWxpageStaticUrl() + "/protocol.html";

    public static final String LOGOFF_URL =
            MedclipsPropertyUtil.getInstance().getWXpageUrl() + "/logoff";

    /**
     * Despite its DEFAULT_ prefix, this value is computed from the media-center root at class
     * load. getRedirectUrl uses it both as the prefix of every address it builds and to spot
     * addresses that are already wrapped.
     */
    public static final String DEFAULT_IMG_REDIRECT_ROOT =
            MedclipsPropertyUtil.getInstance().getMediaCenterUrl()+ "/oss/client/available_url_redirect";

    /**
     * Ends with a slash, so the caller adds the page path or query after it.
     */
    public static final String XAI_TOOL_URL =
            MedclipsPropertyUtil.getInstance().getXhcpUrl() + "/xai-tool-h5/";

    /**
     * 根据场景新逻辑获取图片地址方法
     *
     * @param oldUrl 源地址
     * @return 新地址
     */
    public static String getRedirectUrl(String oldUrl, String business) {
        try {
            // TextUtils.isEmpty is true for both null and "", so either value comes back unchanged
            // and nothing later has to deal with it.
            if (TextUtils.isEmpty(oldUrl)) {
                return oldUrl;
            }

            // The file checks run first, so an existing local path is never wrapped, whatever its
            // prefix. They touch the file system on every call.
            if (FileUtils.fileExists(oldUrl)) {
                return oldUrl;
            }
            // Also keeps the input if the local path that IOUtils.getLocalFilePath gives for it
            // exists.
            if(FileUtils.fileExists(IOUtils.getLocalFilePath(oldUrl))){
                return oldUrl;
            }
            if (oldUrl.startsWith("file")) {
                return oldUrl;
            }
            // Stops double wrapping: a result of this method fed back in, which contains the
            // redirect root, is returned as it is.
            if (oldUrl.contains(DEFAULT_IMG_REDIRECT_ROOT)) {
                return oldUrl;
            }
            return DEFAULT_IMG_REDIRECT_ROOT +
                    "?scene=" + business + "&sourceUrl="+ URLEncoder.encode(oldUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice; the checked exception is wrapped so that callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the same steps in the same order as the overload above, but omits the scene parameter
     * from the redirect query.
     */
    public static String getRedirectUrl(String oldUrl) {
        try {
            if (TextUtils.isEmpty(oldUrl)) {
                return oldUrl;
            }

            if (FileUtils.fileExists(oldUrl)) {
                return oldUrl;
            }
            if(FileUtils.fileExists(IOUtils.getLocalFilePath(oldUrl))){
                return oldUrl;
            }
            if (oldUrl.startsWith("file")) {
                return oldUrl;
            }
            if (oldUrl.contains(DEFAULT_IMG_REDIRECT_ROOT)) {
                return oldUrl;
            }
            return DEFAULT_IMG_REDIRECT_ROOT +
                    "?sourceUrl="+ URLEncoder.encode(oldUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
