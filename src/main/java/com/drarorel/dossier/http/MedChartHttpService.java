/*
 * Declares the follow-up, solution, resource, personal page and medical-record endpoints as a
 * Retrofit interface, each relative path held in a String constant and bound to a method through
 * its HTTP annotation. Retrofit builds the implementation and resolves every path against the base
 * URL of the Retrofit instance that creates it. Placeholders in braces are filled from the
 * method's @Path arguments, and @Body values are serialized by whatever converter that instance is
 * configured with. Every method returns an RxJava Observable of MedChartHttpJsonResult, typed with
 * the payload class where a payload is parsed, and the HTTP call runs only when the Observable is
 * subscribed.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.followup.domain.ContactList;
import com.drarorel.dossier.followup.domain.FollowupChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.FollowupPatientAttribute;
import com.drarorel.dossier.followup.domain.FollowupPatientChart;
import com.drarorel.dossier.followup.domain.FollowupPatientDetails;
import com.drarorel.dossier.followup.domain.FollowupPatientSolution;
import com.drarorel.dossier.followup.domain.FollowupSolutionScheduleItem;
import com.drarorel.dossier.followup.domain.LinkRecordResult;
import com.drarorel.dossier.followup.domain.PatientBloodGlucoseResult;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.followup.domain.VisitsTime;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteInfo;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SearchSolutionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MedChartHttpService {

    //随访项目
    String SOLUTIONAPPLY = "solution/apply";
    /**
     * Paired with getFollowupMessageNotice, whose Integer payload carries the current switch state
     * read back by a POST with no body.
     */
    String FOLLOWUPMSGSWITCHON = "my/msgSwitchOn";
    String FOLLOWUPMSGSETSWITCHON = "my/setMsgSwitchOn/{pushStatus}";
    String FOLLOWUPSENDMSGFROMAPP = "message/sendMsgFromApp";
    String GETFOLLOWUPMESSAGE = "message/patient/chat/notes";
    /**
     * All three placeholders are filled by followupHideNumberCall, and each value becomes its own
     * path segment, so Retrofit URL-encodes any characters in the phone strings that are not
     * allowed there.
     */
    String FOLLOWUPHIDENNUMBER = "hidecall/patient/{patientGroupId}/doctor/{docPhone}/call/{patientPhone}";
    String GETVISITSTIME = "my/visitsTime";
    String SAVEVISITSTIME = "my/saveVisitsTime";
    String PATIENTLIST = "patient/group/list/num";
    String GETPATIENTDETAIL = "patient/patientDetail/{patientId}";
    /**
     * Both the patient id and the attribute type go into the path, so getPatientAttribute issues a
     * GET with no body.
     */
    String GETFOLLOWUPATTRIBUTE = "message/patient/attribute/{patientId}/{type}";
    String FOLLOWUPQUICKREPLY = "quickreply/replyInfos";
    /**
     * The caller's type string becomes the last path segment, so one method serves every
     * quick-reply operation the server exposes under this prefix.
     */
    String UPDATEFOLLOWUPQUICKREPLY = "quickreply/{type}";
    /**
     * resetQuickReply posts the whole list as the body, so the server receives every item in the
     * order the list holds.
     */
    String RESETFOLLOWUPQUICKREPLYORDER = "quickreply/reset";
    String FOLLOWUPCHATMESSAGE = "assistant/service/content/list";
    String DELETEQUICKREPLYBYID = "quickreply/deleteFastReply/{quickReplyId}";
    String FOLLOWUPSETSTARTTIME = "solution/saveSolutionSettings";
    String GETFOLLOWUPSOLUTIONS = "solution/getSolutions";
    String GETSOLUTIONPATIENTS = "solution/getSolutionPatients";
    String GETFOLLOWUPSOLUTIONEXECUTIONPROGRESS = "solution/getFollowupSolutionExecutionProgress";
    /**
     * removeSolutionProgress puts the progress id in the path and sends no body.
     */
    String REMOVEFOLLOWUPSOLUTIONPROGRESS = "solution/progress/{id}";
    String FOLLOWUPSOLUTIONEXECUTIONPROGRESS = "solution/sendFollowupSolutionExecutionProgress";
    String REMOVESOLUTIONPATIENT = "solution/removeSolutionPatients";
    String REMOVEFOLLOWUPSOLUTION = "solution/removeSolution";
    String SOLUTIONLIBRARY = "solution/getSolutionLibrary";
    String COMMITDEFINEDSOLUTION = "solution/saveSolution";
    String FOLLOWUPSTARTORCLOSE = "patient/setPatientSwitch";

    //随访方案资源相关接口
    String UASSEARCHFOLLOWUPSOLUTION = "resource/search/{searchValue}";
    String GETDOCTORRESOURCELIST = "resource/list";
    /**
     * Used by applyResource, where the int id becomes text in the path and the POST carries no
     * body.
     */
    String RESOURCEAPPLY = "resource/apply/{resourceId}";
    String MAKERESOURCE = "resource/make";
    /**
     * removeResource issues this as a GET, with the id only in the path.
     */
    String REMOVERESOURCE = "resource/del/{resourceId}";
    String GETPATIENTLIST = "pic/getPatientsContactListV2";

    //个人主页
    String GETPERSONALSITEINFO = "userIntroduce/getUserIntroduce";
    String GETQRCODE="my/myQrCode";
    String GETQRCODEVIEWURL ="my/myQrCodeView";

    /**
     * Filled by getBloodGlucoseValue with the patient id, and the payload is parsed into
     * PatientBloodGlucoseResult.
     */
    String GETBLOODGLUGOVALUE="dnurse/client/bloodGlucoseValue/{patientId}";

    //患者会话
    String ASSOCIATIONOFMEDICALRECORDS = "medicalRecord/association";
    String ASSOCIATIONOFNEWMEDICALRECORDS = "medicalRecord/save";
    /**
     * 检查患者姓名更新病历所属人
     */
    String CHECKPATIENT = "medicalRecord/checkPatient";
    String GETPATIENTFORMLIST = "form/patientFormList";
    /**
     * Takes the same body and returns the same payload type as the path above; only the server
     * route differs.
     */
    String GETPATIENTFORMLISTV2 = "form/patientFormListV2";

    /**
     * Raw MedChartHttpJsonResult: no payload class is bound, so callers get the wrapper without a
     * typed body.
     */
    @POST(SOLUTIONAPPLY)
    Observable<MedChartHttpJsonResult> applySolution(@Body HashMap<String, String> from);

    @POST(FOLLOWUPMSGSWITCHON)
    Observable<MedChartHttpJsonResult<Integer>> getFollowupMessageNotice();

    @POST(FOLLOWUPMSGSETSWITCHON)
    Observable<MedChartHttpJsonResult> setFollowupMessageNotice(@Path("pushStatus") int pushStatus);

    @POST(FOLLOWUPSENDMSGFROMAPP)
    Observable<MedChartHttpJsonResult<String>> sendMsgFromApp(@Body HashMap<String, String> from);

    @POST(GETFOLLOWUPMESSAGE)
    Observable<MedChartHttpJsonResult<FollowupChatMessageObj>> getFollowupMessage(@Body HashMap<String, String> from);

    /**
     * 隐私保护模式拨打电话
     */
    @GET(FOLLOWUPHIDENNUMBER)
    Observable<MedChartHttpJsonResult> followupHideNumberCall(@Path("patientGroupId") String patientGroupId, @Path("docPhone") String docPhone,
                                                              @Path("patientPhone") String patientPhone);


    @POST(GETVISITSTIME)
    Observable<MedChartHttpJsonResult<ArrayList<VisitsTime>>> getVisitsTime();

    @POST(SAVEVISITSTIME)
    Observable<MedChartHttpJsonResult> saveVisitsTime(@Body HashMap<String, String> from);

    /**
     * GET with no parameters; the list comes back inside the wrapper's payload.
     */
    @GET(PATIENTLIST)
    Observable<MedChartHttpJsonResult<List<FollowupPatient>>> getFollowupPatientList();

    @POST(GETPATIENTDETAIL)
    Observable<MedChartHttpJsonResult<FollowupPatientDetails>> getPatientDetail(@Path("patientId") String patientId);

    @GET(GETFOLLOWUPATTRIBUTE)
    Observable<MedChartHttpJsonResult<FollowupPatientAttribute>> getPatientAttribute(@Path("patientId") String patientId,
                                                                                     @Path("type") String type);

    @GET(FOLLOWUPQUICKREPLY)
    Observable<MedChartHttpJsonResult<List<QuickReplyItem>>> getQuickReplyList();

    @POST(UPDATEFOLLOWUPQUICKREPLY)
    Observable<MedChartHttpJsonResult> updateQuickReply(@Path("type") String type, @Body HashMap<String, String> from);

    @POST(RESETFOLLOWUPQUICKREPLYORDER)
    Observable<MedChartHttpJsonResult> resetQuickReply(@Body List<QuickReplyItem> from);

    @POST(FOLLOWUPCHATMESSAGE)
    Observable<MedChartHttpJsonResult<FollowupChatMessageObj>> getFollowupApricotServiceMessage(@Body HashMap<String, String> from);


    /**
     * The int id is written into the path, so deleting id 7 posts to
     * "quickreply/deleteFastReply/7" with no body.
     */
    @POST(DELETEQUICKREPLYBYID)
    Observable<MedChartHttpJsonResult> deleteQuickReplyById(@Path("quickReplyId") int quickReplyId);

    @POST(FOLLOWUPSETSTARTTIME)
    Observable<MedChartHttpJsonResult> setFollowupStartTime(@Body HashMap<String, String> from);

    @GET(GETFOLLOWUPSOLUTIONS)
    Observable<MedChartHttpJsonResult<List<FollowupSolution>>> getFollowupSolutions();

    @POST(GETSOLUTIONPATIENTS)
    Observable<MedChartHttpJsonResult<List<FollowupPatientSolution>>> getSolutionPatients(@Body HashMap<String, String> from);

    @POST(GETFOLLOWUPSOLUTIONEXECUTIONPROGRESS)
    Observable<MedChartHttpJsonResult<List<FollowupSolutionScheduleItem>>> getFollowupSolutionExecutionProgress(@Body HashMap<String, String> from);

    @POST(REMOVEFOLLOWUPSOLUTIONPROGRESS)
    Observable<MedChartHttpJsonResult> removeSolutionProgress(@Path("id") String id);

    @POST(FOLLOWUPSOLUTIONEXECUTIONPROGRESS)
    Observable<MedChartHttpJsonResult> sendFollowupSolutionExecutionProgress(@Body HashMap<String, String> from);

    @POST(REMOVESOLUTIONPATIENT)
    Observable<MedChartHttpJsonResult> removeSolutionPatient(@Body HashMap<String, String> from);

    @POST(REMOVEFOLLOWUPSOLUTION)
    Observable<MedChartHttpJsonResult> removeSolution(@Body HashMap<String, String> from);

    @GET(SOLUTIONLIBRARY)
    Observable<MedChartHttpJsonResult<List<FollowupSolution>>> getSolutionLibrary();

    @POST(COMMITDEFINEDSOLUTION)
    Observable<MedChartHttpJsonResult<FollowupSolution>> createOrUpdateDefinedFollowupSolution(@Body HashMap<String, String> from);

    /**
     * Values are Object rather than String, so callers can send numbers or booleans that the
     * converter serializes as their own JSON types.
     */
    @POST(FOLLOWUPSTARTORCLOSE)
    Observable<MedChartHttpJsonResult> setPatientFollowupOnOff(@Body HashMap<String, Object> from);

    //随访方案资源
    @GET(GETDOCTORRESOURCELIST)
    Observable<MedChartHttpJsonResult<List<FollowupResource>>> getDoctorResourceList();

    @POST(RESOURCEAPPLY)
    Observable<MedChartHttpJsonResult> applyResource(@Path("resourceId") int resourceId);

    @POST(MAKERESOURCE)
    Observable<MedChartHttpJsonResult> makeResource(@Body HashMap<String, String> map);

    @GET(REMOVERESOURCE)
    Observable<MedChartHttpJsonResult> removeResource(@Path("resourceId") int resourceId);

    /**
     * The matching results are parsed into SearchSolutionResult, a type separate from the
     * FollowupSolution used by the library and solution lists.
     */
    @GET(UASSEARCHFOLLOWUPSOLUTION)
    Observable<MedChartHttpJsonResult<List<SearchSolutionResult>>> searchFollowupSolution(@Path("searchValue") String searchValue);

    @POST(GETPATIENTLIST)
    Observable<MedChartHttpJsonResult<ContactList>> getPatientsContactList();

    /**
     * 获取个人主页信息
     */
    @POST(GETPERSONALSITEINFO)
    Observable<MedChartHttpJsonResult<FollowupPersonalSiteInfo>> getPersonalSiteInfo();

    /**
     * The String is handed to the converter as the whole request body, so how it is encoded on the
     * wire depends on that converter.
     */
    @POST(GETQRCODE)
    Observable<MedChartHttpJsonResult<String>> getQrCode(@Body String json);

    /**
     * The argument is sent as the doctorId query parameter, whatever the Java parameter is called,
     * and Retrofit leaves the parameter out entirely when the value is null.
     */
    @POST(GETQRCODEVIEWURL)
    Observable<MedChartHttpJsonResult<String>> getQrCodeViewUrl(@Query("doctorId") String json);

    @GET(GETBLOODGLUGOVALUE)
    Observable<MedChartHttpJsonResult<PatientBloodGlucoseResult>> getBloodGlucoseValue(@Path("patientId") String patientId);


    /**
     * 关联当前会话病历
     */
    @POST(ASSOCIATIONOFMEDICALRECORDS)
    Observable<MedChartHttpJsonResult<LinkRecordResult>> associationOfMedicalRecords(@Body HashMap<String, Object> from);

    /**
     * Unlike associationOfMedicalRecords, this takes only String values and returns an untyped
     * result.
     */
    @POST(ASSOCIATIONOFNEWMEDICALRECORDS)
    Observable<MedChartHttpJsonResult> associationOfNewMedicalRecords(@Body HashMap<String, String> from);




    /**
     * The String payload is the server's answer about the patient name in the body.
     */
    @POST(CHECKPATIENT)
    Observable<MedChartHttpJsonResult<String>> checkPatient(@Body HashMap<String, String> from);


    @POST(GETPATIENTFORMLIST)
    Observable<MedChartHttpJsonResult<List<FollowupPatientChart>>> getPatientFormList(@Body HashMap<String, String> from);

    @POST(GETPATIENTFORMLISTV2)
    Observable<MedChartHttpJsonResult<List<FollowupPatientChart>>> getPatientFormListV2(@Body HashMap<String, String> from);

}
