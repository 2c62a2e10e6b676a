/*
 * Shows one medical record as a list: a header with patient details, diagnoses, tags and
 * template-defined fields, and below it a timeline of course entries read from the local database.
 * onCreate reads the record uid from the intent. When that uid is blank or unknown locally, init
 * inserts a new record first. initData then fills the header, setListener wires the clicks, and
 * LoadChartTimeLineTask builds the timeline models and a fresh adapter. Editors are started for a
 * result, so onActivityResult and onResume can reload the header and the timeline. The Handler,
 * the background tasks and the click handlers share the model lists, the stored sort preference
 * and the global save flag; goBackSave hard-deletes a record created here that was never saved.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AddRemindActivity;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.medchart.patientinfo.PatientInfoActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.RemindManageActivity;
import com.drarorel.dossier.views.XListView;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.CooperationDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupAnonymousCallPopup;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.FollowupDeletePatientTask;
import com.drarorel.dossier.followup.FollowupEditPatientContactActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.adapter.NewCasesListAdapter;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.adapter.NewCasesListAdapter.NewCasesModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.UITools;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.DownloadMedicalRecord;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.AttachmentMenuDialog;
import com.drarorel.dossier.views.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseViewActivity extends BaseActivity
{
    private static final String TAG = CaseViewActivity.class.getSimpleName();
    /**
     * Used both as the template parent id that marks patient-info fields and as the view tag on
     * rows added to the patient-info block; removal and collapse code compare view tags against
     * it.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;
    /**
     * Same dual role for the medical-record block: template parent id of its fields and view tag
     * of the rows added to lLayoutBaseInfo.
     */
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    /**
     * initTemplateFiledView leaves this many medical-record template rows visible.
     * isShowPatientInfoExpand needs more non-empty patient rows than this before the expand button
     * is shown.
     */
    private static final int INIT_COUNT_OF_TEMPLATE_FIELD = 4;
    /**
     * shouldShowExpandButton shows the base-info expand icon only when that block has more
     * children than this; for example, 7 children show it and 6 do not.
     */
    private static final int SHOULD_SHOW_EXPAND_BUTTON_MAX_COUNT = 6;
    /**
     * hideMedicalRecordInfoView returns once its shown-counter exceeds this value, so four rows
     * starting at index 2 stay visible.
     */
    private static final int UNEXPAND_COUNT_OF_MEDICAL_RECORD = 3;
    /**
     * Value of getIsShare() for a shared record; combined with an owner id other than the current
     * user's, it marks a cooperation record that came from someone else.
     */
    private static final String MEDICAL_RECORD_IS_SHARE = "1";
    private static final int EDIT_EXISTING = 1;
    private static final int FLAG_MORE_SETTINGS = 1;
    /**
     * Result code that makes this screen finish when the share screen (request code 1) returns it;
     * the delete dialog here sets the same value for its own caller.
     */
    private static final int RESULT_CODE_DELETE = 1;
    public static final String PATIENT_NAME = "patientName";
    /**
     * Result code a child screen can return to force a timeline reload, whatever request code
     * started it.
     */
    public static final int ATTACHMENT_REFRESH_CODE = 11;

    /**
     * Both sort codes reverse only the tail block; they differ only in the arrow icon they set.
     */
    private static final int HANDLE_REFRESH_SORT_LIST_VIEW = 1;
    private static final int HANDLE_REFRESH_REVERSE_LIST_VIEW = 2;
    /**
     * Message code whose arg1 carries the diagnosis TextView's measured line count, sent by
     * MyOpenTask.
     */
    private static final int HANDLE_DIAGNOSE_LINE_COUNT = 1002;

    /**
     * Value of EXTRA_KEY_CREATE_ACTION that makes onCreate go straight to adding an attachment
     * with source 0.
     */
    public static final String CREATE_ACTION_PICTURE = "camera";
    public static final String CREATE_ACTION_NEW = "new";
    public static final String EXTRA_KEY_CREATE_ACTION = "create_action";
    /**
     * Request code used for child screens whose return should trigger refreshChartTimelineList.
     */
    private static final int ATTACHMENT_REQUEST_CODE = 10;
    /**
     * isExpandBase and isExpandDiagnosis hold the expanded state read by setTextViewShowLines and
     * initTextViewShowLines for flag 0 and flag 1; isExpand tracks the patient-info block toggled
     * by changeViewDisplay.
     */
    private boolean isExpandBase = false;
    private boolean isExpandDiagnosis = false;
    private boolean isExpand = false;
    /**
     * True only when init generated a new uid. It hides the delete menu entry, blocks the network
     * refresh and lets goBackSave hard-delete the record if nothing was saved.
     */
    private boolean isCreatingNewCase = false;
    private String uid;
    private Context context;
    /**
     * Last measured diagnosis line count, set by the Handler and reused by the diagnosis expand
     * toggle.
     */
    private int lineCountDiagnose = 0;
    /**
     * Stays 0 until the first onResume that finds enough patient-info rows; it is then set to 1,
     * so the initial collapse runs only once.
     */
    private int flag = 0;
    /**
     * Adapter index of the long-pressed entry, that is, the list position minus the single header.
     */
    private int selectPosition = 0;
    private ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<UserTemplateField>();
    /**
     * Views created for template fields. They are kept so the next showModifiedTemplateFieldValue
     * call can remove them before rebuilding, which keeps repeated initData calls from duplicating
     * rows.
     */
    private ArrayList<View> templateFieldViews = new ArrayList<View>();
    private ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses;
    private ArrayList<Chart_Timeline> chartTimeLines = new ArrayList<Chart_Timeline>();
    /**
     * Item order value that, like an empty order, puts a timeline entry into tailModelList as well
     * as modelList.
     */
    public static final String CHART_TIME_TAIL_MARK = "0";
    /**
     * A timeline entry with this uid is left untouched by the delete dialog.
     */
    private static final String EMPTY_CHART_TIMELINE_UID = "0";
    /**
     * Maps template field uid to value for this record. It is rebuilt on every initData and handed
     * to the patient-info and basic-info editors.
     */
    private HashMap<String, Object> valueMap = new HashMap<String, Object>();
    /**
     * Expanded state of the base-info block; onResume resets it to collapsed along with its icon.
     */
    private boolean isExpanded = false;
    private MedicalRecord medicalRecord = new MedicalRecord();
    /**
     * Notification id as a string when the screen is opened from a notification; a non-null value
     * also makes goBackSave open the main tab.
     */
    private String action;
    /**
     * Tag uids the new record is linked to, after normalization by getCreateWithTagUid.
     */
    private String[] createWithTagUid;
    /**
     * Full adapter list for the timeline. tailModelList holds the same model instances for entries
     * without an item order, so removeAll can pull them back out of modelList.
     */
    private ArrayList<NewCasesListAdapter.NewCasesModel> modelList = new ArrayList<NewCasesListAdapter.NewCasesModel>();
    private ArrayList<NewCasesListAdapter.NewCasesModel> tailModelList = new ArrayList<NewCasesListAdapter.NewCasesModel>();
    /**
     * LoadChartTimeLineTask replaces this on every load; the Handler and the scroll listener read
     * the field, so they always act on the current adapter.
     */
    private NewCasesListAdapter newCasesListAdapter;
    /**
     * 主体布局
     */
    private ListView browseListView;
    private LinearLayout newCasesBackImg;
    private ImageView addAffixImg;
    private ImageView moreImg;
    /**
     * headView
     */
    private LinearLayout lLayoutBaseInfo;
    private TextView basicInformation;
    private LinearLayout lLayoutDiagnose;
    private ImageView expandDiagnosisImg;
    private TextView department;
    private TextView encounterTime;
    private ImageView setFollowingImg;
    private TextView caseCodeType;
    private TextView otherCaseCodeType;
    private TextView diagnose;
    private TextView contactPersonName;
    private TextView cell;
    private TextView tel;
    private TextView email;
    private TextView patientOccupation;
    private TextView introducePerson;
    private TextView address;
    private TextView otherMemo;
    private TextView idCard;
    private ImageView timeRangeImage;
    /**
     * header 患者
     */
    private LinearLayout lLayoutPatientInfo;
    private LinearLayout lLinearLayoutTagView;
    private TextView chartTimelineEmpty;
    private LinearLayout chartTimelineTitle;
    private ImageView expandImg;
    private TextView patientName;
    private TextView age;
    private TextView gender;
    private LinearLayout timeRange;
    private TextView defaultTagView;
    private ImageView expandBaseImg;
    // 标签部分
    private FlowLayout tagsRoot;
    private PopupWindow popupWindow;
    private MedicalRecordDao medicalRecordDao;
    private CooperationDao cooperationDao;
    private GroupRelationShipDao groupRelationShipDao;
    private MedicalRecord_AffixDao medicalRecord_AffixDao;
    private Event_Attach_RDao event_Attach_RDao;
    private MediacalspecialityDao mediacalspecialityDao;
    private MedicalRecord_DagnoseDao medicalRecord_DagnoseDao;
    private Chart_TimelineDao chart_TimelineDao;
    private RemindManager remindManager;
    private MedicalRecord_ManageGroupDao medicalRecordManageGroupDao;
    private UserTempletFieldsDao userTempletFieldsDao;
    private UserTemplateFieldValueDao userTemplateFieldValueDao;
    private AttachmentMenuDialog attachmentMenuDialog;
    private ArrayList<MedicalRecord_Affix> medicalRecordAffixes;
    /**
     * Owner id whose template fields are read: the record's owner, or the current user when the
     * record has no owner.
     */
    private int userIdForSearch;
    /**
     * Created only when shouldRefreshOCRInfo holds; both download tasks store their JSON through
     * it.
     */
    private DownloadMedicalRecord downloadMedicalRecord;
    private getDownloadOcrDataByMedicalRecord getDownloadOcrDataByMedicalRecord;
    /**
     * Running tasks are kept so a restart or onDestroy can cancel the previous instance through
     * Util.cancelTask.
     */
    private getMedicalRecord getMedicalRecordTask;
    private LoadPatientIdTask loadPatientIdTask;
    private LoadChartTimeLineTask loadChartTimeLineTask;
    /**
     * Built during construction on the main thread, so its messages run there and may touch views;
     * onDestroy removes all pending messages, including the delayed re-enable posted by the popup.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Both sort cases only reverse the tail block; the other items keep the order they
                // were loaded in until the next reload.
                case HANDLE_REFRESH_SORT_LIST_VIEW:
                    timeRangeImage.setBackgroundResource(R.drawable.info_btn_ranage_arrow);
                    reverseSortChartTimeLines();
                    newCasesListAdapter.notifyDataSetChanged();
                    break;
                case HANDLE_REFRESH_REVERSE_LIST_VIEW:
                    timeRangeImage.setBackgroundResource(R.drawable.info_btn_ranage_arrow2);
                    reverseSortChartTimeLines();
                    newCasesListAdapter.notifyDataSetChanged();
                    break;
                // Stores the measured count, then applies it: above 5 lines the toggle is shown
                // and the text is clamped to 5 lines unless the diagnosis is already expanded.
                case HANDLE_DIAGNOSE_LINE_COUNT:
                    lineCountDiagnose = msg.arg1;
                    initTextViewShowLines(diagnose, expandDiagnosisImg, lineCountDiagnose, 1);
                    break;

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_list);
        context = this;
        // The launching intent must carry extras, or getExtras() is null here; init reads the same
        // uid again through getStringExtra.
        uid = getIntent().getExtras().getString("uid");
        // The order matters: the views must exist before init fills them through initData,
        // listeners come after the adapter is set, and the picture jump runs last so the record
        // already exists in the database.
        initView();
        init();
        setListener();
        refreshChartTimelineList();
        // 添加病历时从系统相机跳转至CaseViewActivity
        handlePictureIntent();
    }

    private void handlePictureIntent()
    {
        // Only the exact "camera" value triggers the jump; a missing extra or any other value
        // leaves the screen as opened.
        String createAction = getIntent().getExtras().getString(EXTRA_KEY_CREATE_ACTION);
        if (CREATE_ACTION_PICTURE.equals(createAction))
        {
            goAddAttachment(0);
        }

    }

    private void initView()
    {
        initTitleBar();

        addAffixImg = findViewById(R.id.add_affix_img);
        browseListView = findViewById(R.id.browse_list);
        // The inflated header holds every patient, diagnosis, tag and template view looked up
        // below, so those lookups go through mHeaderView, while the title bar and buttons come
        // from the activity layout.
        View mHeaderView = LayoutInflater.from(context).inflate(R.layout.browseheader, null);
        View emptyFooterView = LayoutInflater.from(context).inflate(R.layout.browse_case_list_empty_footer, null);
        // Exactly one header is added, so list positions equal adapter positions plus one; the
        // click handlers and isNotEffectiveListItem rely on that offset.
        browseListView.addHeaderView(mHeaderView);
        browseListView.addFooterView(emptyFooterView);
        // A cache color hint of 0 makes the list's scrolling cache transparent, so no solid color
        // shows behind rows while scrolling.
        browseListView.setCacheColorHint(0);
        expandImg = mHeaderView.findViewById(R.id.img_expand);
        expandBaseImg = mHeaderView.findViewById(R.id.img_expand_base);
        expandDiagnosisImg = mHeaderView.findViewById(R.id.img_expand_diagnosis);
        department = mHeaderView.findViewById(R.id.department);
        encounterTime = mHeaderView.findViewById(R.id.encountertime);
        patientName = mHeaderView.findViewById(R.id.patientname);
        gender = mHeaderView.findViewById(R.id.gender);
        age = mHeaderView.findViewById(R.id.age);
        caseCodeType = mHeaderView.findViewById(R.id.casecodetype);
        otherCaseCodeType = mHeaderView.findViewById(R.id.othercasecodetype);
        diagnose = mHeaderView.findViewById(R.id.diagnose);
        basicInformation = mHeaderView.findViewById(R.id.basicinformation);
        contactPersonName = mHeaderView.findViewById(R.id.contactpersonname);
        cell = mHeaderView.findViewById(R.id.cell);
        tel = mHeaderView.findViewById(R.id.tel);
        email = mHeaderView.findViewById(R.id.email);
        patientOccupation = mHeaderView.findViewById(R.id.patientoccupation);
        introducePerson = mHeaderView.findViewById(R.id.introducer);
        address = mHeaderView.findViewById(R.id.address);
        otherMemo = mHeaderView.findViewById(R.id.othermemo);
        idCard = mHeaderView.findViewById(R.id.idcard);
        lLinearLayoutTagView = mHeaderView.findViewById(R.id.browseheader_tagview);
        tagsRoot = mHeaderView.findViewById(R.id.browse_list_tags);
        lLayoutPatientInfo = mHeaderView.findViewById(R.id.lLayout_patient_info);
        lLayoutDiagnose = mHeaderView.findViewById(R.id.lLayout_diagnose);
        lLayoutBaseInfo = mHeaderView.findViewById(R.id.lLayout_basicinformation);
        chartTimelineEmpty = mHeaderView.findViewById(R.id.empty_chart_timeline);
        chartTimelineTitle = mHeaderView.findViewById(R.id.browseheader_title);
        defaultTagView = mHeaderView.findViewById(R.id.case_tag_default);
        timeRange = mHeaderView.findViewById(R.id.browseheader_time_range);
        timeRangeImage = mHeaderView.findViewById(R.id.browseheader_range_img);
        setFollowingImg = findViewById(R.id.set_suifang_img);
        ProgressBar setFollowingPB = findViewById(R.id.set_suifang_pb);
        // The progress bar next to the follow-up icon is hidden; the follow-up lookup shows the
        // loading dialog from LoadPatientIdTask.
        setFollowingPB.setVisibility(View.GONE);
        handleGuideView();

        // The arrow icon mirrors the stored sort preference; the time-range click flips both
        // together.
        if (MySharedPreferences.getMedicalAffixSort())
        {
            timeRangeImage.setBackgroundResource(R.drawable.info_btn_ranage_arrow);
        }
        else
        {
            timeRangeImage.setBackgroundResource(R.drawable.info_btn_ranage_arrow2);
        }
        // Starts with an empty list; LoadChartTimeLineTask later installs a new adapter holding
        // the loaded models.
        newCasesListAdapter = new NewCasesListAdapter(context, modelList);
        browseListView.setAdapter(newCasesListAdapter);
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar()
    {
        newCasesBackImg = findViewById(R.id.back_title_back);

        // 病历标题设置
        setTextViewText(R.id.back_title_title, getResources().getString(R.string.recordview_title));

        // This right-hand title image opens the more popup, wired in setListener.
        moreImg = findViewById(R.id.back_title_right_img);
        moreImg.setImageResource(R.drawable.guanli_btn_more_selector);
    }

    public void init()
    {
        // Re-reads the uid from the intent, so the blank check below sees the extra as passed even
        // though onCreate already set the field.
        uid = getIntent().getStringExtra("uid");
        remindManager = new RemindManager();
        // Every DAO here is built with the application instance instead of this activity.
        medicalRecord_AffixDao = new MedicalRecord_AffixDao(XSLApplication.getInstance());
        event_Attach_RDao = new Event_Attach_RDao(XSLApplication.getInstance());
        mediacalspecialityDao = new MediacalspecialityDao(XSLApplication.getInstance());
        medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(XSLApplication.getInstance());
        chart_TimelineDao = new Chart_TimelineDao(XSLApplication.getInstance());
        medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();

        medicalRecordManageGroupDao = new MedicalRecord_ManageGroupDao(XSLApplication.getInstance());

        userTempletFieldsDao = new UserTempletFieldsDao(XSLApplication.getInstance());
        userTemplateFieldValueDao = new UserTemplateFieldValueDao(XSLApplication.getInstance());

        medicalRecordDao = new MedicalRecordDao(XSLApplication.getInstance());

        groupRelationShipDao = new GroupRelationShipDao(XSLApplication.getInstance());

        cooperationDao = new CooperationDao();
        // A blank uid means a new record. A fresh UUID is generated, the title switches to the
        // create text, and a record is inserted at once, so every later query in this screen finds
        // it.
        if (StringUtils.isBlank(uid))
        {
            setTextViewText(R.id.back_title_title, getResources().getString(R.string.recordcreate_title));
            isCreatingNewCase = true;
            uid = SystemUtils.generateUUID();
            createWithTagUid = getCreateWithTagUid();
            createRecordWithGivenTagUIDs();
        }
        else
        {
            // A uid with no local record is inserted too, but isCreatingNewCase stays false, so
            // leaving without saving keeps this record.
            if (medicalRecordDao.findMedicalRecord(uid) == null)
            {
                // 本地不存在该病历时，以给定uid创建
                isCreatingNewCase = false;
                createWithTagUid = getCreateWithTagUid();
                createRecordWithGivenTagUIDs();
            }
        }
        action = getIntent().getStringExtra("action");
        // The action extra is a notification id and must parse as an integer, otherwise parseInt
        // throws. The notification is cancelled, and a record whose status is "0" shows a toast
        // and calls finish; the rest of init still runs, since finish does not return.
        if (action != null)
        {
            String service = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) getSystemService(service);
            notificationManager.cancel(Integer.parseInt(action));
            if (medicalRecordDao.findMedicalRecord(uid).getStatus().equals("0"))
            {
                Toast.makeText(context, getResources().getString(R.string.recordview_deleted), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // The receiver is registered only when this setting is on. onDestroy therefore unregisters
        // inside try/catch, because unregistering a receiver that was never registered throws.
        if (AppUseStateShareService.getInstance(getApplicationContext()).isOpenMyPD())
        {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homePressReceiver, homeFilter);
        }
        CountlyAgent.closeDebugMode();
        initData();

        // The record download runs only when no affix row exists yet for this uid, while the OCR
        // download runs whenever a refresh is due. Each one cancels its earlier instance before
        // starting.
        if (shouldRefreshOCRInfo())
        {
            downloadMedicalRecord = new DownloadMedicalRecord(context);
            if (medicalRecord_AffixDao.findId(uid) == null)
            {
                Util.cancelTask(getMedicalRecordTask);
                getMedicalRecordTask = new getMedicalRecord();
                getMedicalRecordTask.execute();
            }
            Util.cancelTask(getDownloadOcrDataByMedicalRecord);
            getDownloadOcrDataByMedicalRecord = new getDownloadOcrDataByMedicalRecord();
            getDownloadOcrDataByMedicalRecord.execute();
        }
    }

    /**
     * 判断是否需要联网刷新病历数据和附件信息 <br>
     * <ul>
     * <li>1.若为新建的病历不可刷新病历的内容和附件</li>
     * <li>2.若不是点击消息进入病历则不需要刷新</li>
     * <li>3.网络未连接</li>
     * </ul>
     */
    private boolean shouldRefreshOCRInfo()
    {
        // Example: an existing record opened with a "msg" extra while the network is up returns
        // true; the same record opened from a list without either extra returns false.
        return !isCreatingNewCase
                && (getIntent().getStringExtra("msg") != null || getIntent().getStringExtra("ocrmesege") != null)
                        && NetworkUtils.isNetworkConnected();
    }

    private void initData()
    {
        // Logged-out users load through loadMedicalRecordById and logged-in users through
        // findMedicalRecord. A null result is replaced by an empty record so the getters below
        // still have an object.
        if (!UserSystemUtil.hasUserLogin())
        {
            medicalRecord = medicalRecordDao.loadMedicalRecordById(uid);
        }
        else
        {
            medicalRecord = medicalRecordDao.findMedicalRecord(uid);
        }
        if (medicalRecord == null)
        {
            medicalRecord = new MedicalRecord();
        }

        if (medicalRecord.getPatientName() != null && medicalRecord.getPatientName().length() > 0)
        {
            patientName.setText(medicalRecord.getPatientName());
        }
        else
        {
            patientName.setText(getResources().getString(R.string.recordview_patient_noname));
        }
        if (StringUtils.isNotBlank(medicalRecord.getGender()))
        {
            gender.setVisibility(View.VISIBLE);
            gender.setText(medicalRecord.getGender());
        }
        else
        {
            gender.setVisibility(View.GONE);
        }

        updateAge();

        // The case code line shows only when both the type and the value are set, formatted as
        // "type: value"; otherwise the view is hidden and emptied.
        if (StringUtils.isBlank(medicalRecord.getCaseCodeType()) || StringUtils.isBlank(medicalRecord.getCaseCode()))
        {
            caseCodeType.setVisibility(View.GONE);
            // Emptying the text matters because the expand and collapse passes decide visibility
            // by text length; an empty view stays hidden when the block is expanded.
            caseCodeType.setText("");
        }
        else
        {
            caseCodeType.setText(medicalRecord.getCaseCodeType() + ": " + medicalRecord.getCaseCode());
        }

        if (StringUtils.isBlank(medicalRecord.getOtherCaseCodeType()) || StringUtils.isBlank(medicalRecord.getOtherCaseCode()))
        {
            otherCaseCodeType.setVisibility(View.GONE);
            otherCaseCodeType.setText("");
        }
        else
        {
            otherCaseCodeType.setText(medicalRecord.getOtherCaseCodeType() + ": " + medicalRecord.getOtherCaseCode());
        }

        // clear() empties the previous list; the reference is then replaced by the DAO result,
        // which the size() check below requires to be non-null.
        medicalRecord_Diagnoses.clear();
        if (!UserSystemUtil.hasUserLogin())
        {
            medicalRecord_Diagnoses = medicalRecord_DagnoseDao.noUserfindMedicalRecord_Diagnose(uid);
        }
        else
        {
            medicalRecord_Diagnoses = medicalRecord_DagnoseDao.findMedicalRecord_Diagnose(uid);
        }
        // Each diagnosis is prefixed with a comma and the first character is cut off. For example,
        // "fever" and "cough" give ",fever,cough", which becomes "fever,cough".
        String diagnoses = "";
        if (medicalRecord_Diagnoses.size() > 0)
        {
            for (int i = 0; i < medicalRecord_Diagnoses.size(); i++)
            {
                diagnoses += "," + medicalRecord_Diagnoses.get(i).getDiagnose();
            }
        }
        if (diagnoses.length() > 0)
        {
            diagnose.setText(diagnoses.substring(1, diagnoses.length()));
            diagnose.setTextColor(Color.BLACK);
        }
        else
        {// 待编辑
            // With no diagnoses the view shows a gray placeholder instead of black text.
            diagnose.setTextColor(getResources().getColor(R.color.gray));
            diagnose.setText("(未填写)");
        }
        initIdCardInfo(medicalRecord.getIDCardNumber());
        // contactPersonName homePhone mobilePhone email patientJob
        // linkMan address extraInfo
        if (StringUtils.isNotBlank(medicalRecord.getContactPersonName()))
        {
            contactPersonName.setText(getResources().getString(R.string.recordview_patient_contactperson) + medicalRecord.getContactPersonName());
        }
        else
        {
            contactPersonName.setVisibility(View.GONE);
            contactPersonName.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getCell()))
        {
            cell.setText(getResources().getString(R.string.recordview_patient_mobile) + medicalRecord.getCell());
        }
        else
        {
            cell.setVisibility(View.GONE);
            cell.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getTel()))
        {
            tel.setText(getResources().getString(R.string.recordview_patient_telephone) + medicalRecord.getTel());
        }
        else
        {
            tel.setVisibility(View.GONE);
            tel.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getEmail()))
        {
            email.setText(getResources().getString(R.string.recordview_patient_email) + " " + medicalRecord.getEmail());
        }
        else
        {
            email.setVisibility(View.GONE);
            email.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getPatientOccupation()))
        {
            patientOccupation.setText(getResources().getString(R.string.recordview_patient_job) + medicalRecord.getPatientOccupation());
        }
        else
        {
            patientOccupation.setVisibility(View.GONE);
            patientOccupation.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getIntroducer()))
        {
            introducePerson.setText(getResources().getString(R.string.recordview_patient_introducer) + medicalRecord.getIntroducer());
        }
        else
        {
            introducePerson.setVisibility(View.GONE);
            introducePerson.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getAddress()))
        {
            address.setText(getResources().getString(R.string.recordview_patient_address) + medicalRecord.getAddress());
        }
        else
        {
            address.setVisibility(View.GONE);
            address.setText("");
        }

        if (StringUtils.isNotBlank(medicalRecord.getOtherMemo()))
        {
            otherMemo.setText(getResources().getString(R.string.recordview_patient_extrainfo) + medicalRecord.getOtherMemo());
        }
        else
        {
            otherMemo.setVisibility(View.GONE);
            otherMemo.setText("");
        }
        // The stored department id is shown as the department name from the speciality table.
        department.setText(mediacalspecialityDao.getDepartmentNameById(medicalRecord.getDepartment()));
        encounterTime.setText(medicalRecord.getEncounterTime() + "就诊");
        // 标签相关
        addCurrentTags();
        // The template rows are rebuilt before the expand check, so the child count below includes
        // them.
        showModifiedTemplateFieldValue(medicalRecord);

        if (shouldShowExpandButton())
        {
            expandBaseImg.setVisibility(View.VISIBLE);
        }
        else
        {
            expandBaseImg.setVisibility(View.GONE);
        }

    }

    private void setListener()
    {
        // The basic-info editor uses ATTACHMENT_REQUEST_CODE, so its return reloads the timeline.
        // The diagnosis editor uses request code 4, and its changes appear through initData in
        // onResume.
        lLayoutBaseInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToBaseInfoActivity();
            }
        });
        lLayoutDiagnose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToDiagnoseActivity();
            }
        });
        newCasesBackImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title back button takes the same path as the hardware back key.
                goBackSave();
            }
        });
        addAffixImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Analytics events are sent before the attachment menu is shown; the menu is
                // created once and then reused.
                CountlyAgent.onEvent(context, "UMaddtimeline", "在浏览病历页");
                trackAddAffixClicked();
                showAttachmentMenu();
            }
        });
        moreImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMmore", "");
                showPopupWindow(context, moreImg);
                // Analytics errors are caught and printed after the popup is already on screen, so
                // they cannot block it.
                try
                {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("page", "病历详情页");
                    properties.put("description", "右上角设置按钮");
                    DataAnalysisManager.getInstance().track("click", properties);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        expandImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeViewDisplay();

            }
        });
        // header部分
        expandBaseImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The child count is read at click time, so it includes the template rows added by
                // showModifiedTemplateFieldValue.
                int count = lLayoutBaseInfo.getChildCount();
                if (isExpanded)
                {
                    // 折叠
                    isExpanded = false;
                    expandBaseImg.setImageResource(R.drawable.dossier_info_open);
                    hideMedicalRecordInfoView(count);
                }
                else
                {
                    // 展开
                    isExpanded = true;
                    expandBaseImg.setImageResource(R.drawable.dossier_info_close);
                    showMedicalRecordInfoView(count);
                }
            }
        });
        expandDiagnosisImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setTextViewShowLines acts on the state before the flag flips: while expanded it
                // collapses the text to 5 lines, while collapsed it opens it to the full count,
                // and only then is the flag toggled. Example: 8 lines collapsed, one tap shows all
                // 8 and sets the flag to true.
                if (isExpandDiagnosis)
                {
                    setTextViewShowLines(diagnose, expandDiagnosisImg, lineCountDiagnose, 1);
                    isExpandDiagnosis = false;
                }
                else
                {
                    setTextViewShowLines(diagnose, expandDiagnosisImg, lineCountDiagnose, 1);
                    isExpandDiagnosis = true;
                }
            }
        });
        cell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The trimmed number needs more than one character. A blank number leaves the cell
                // view GONE, and a GONE view receives no clicks, so this listener only runs when
                // the number line is shown.
                String phones = medicalRecord.getCell().trim();
                if (phones.length() > 1)
                {
                    handleCellClick();
                }
            }
        });
        lLayoutPatientInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The patient-info editor receives the template values map, and "from" is set to
                // 1; no result is requested, so changes appear through onResume.
                Intent intent = new Intent();
                intent.setClass(context, PatientInfoActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("templateKeyValues", valueMap);
                intent.putExtra("from", 1);
                startActivity(intent);

            }
        });
        setFollowingImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Checks run in order. A screen opened from chat just finishes back to it. A
                // sample record opens the chat of a fixed patient id. A logged-out user gets the
                // login dialog. Otherwise, once checkUserStatus passes and the network is up, the
                // patient id is fetched.
                CountlyAgent.onEvent(context, "UMgofollowup", "查看随访");
                if (isFromChat())
                {
                    finish();
                }
                else if (medicalRecord.isSampleRecord())
                {
                    final String DEFAULT_PATIENT_ID = "12576";
                    goToPatientDetailsActivity(DEFAULT_PATIENT_ID);
                }
                else if (!UserSystemUtil.hasUserLogin())
                {
                    DialogUtil.showPicLoginDialog(CaseViewActivity.this, LoginAccessDialog.FOLLOW_UP);
                }
                else if (UserSystemUtil.checkUserStatus(CaseViewActivity.this))
                {
                    if (!NetworkUtils.isNetworkConnected())
                    {
                        ToastWrapper.showText("无网络请连接网络");
                        return;
                    }
                    loadPatientInfo();
                }
            }
        });
        lLinearLayoutTagView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the tag list for this record; new tags appear through addCurrentTags when
                // onResume calls initData.
                Intent intent = new Intent(CaseViewActivity.this, TagListActivity.class);
                intent.putExtra("medicalRecordUid", uid);
                startActivity(intent);
            }
        });
        browseListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Header and footer positions are skipped; returning true consumes the press
                // either way.
                if (!isNotEffectiveListItem(position))
                {
                    // 数组从0开始，但listView排除head和tail，因此需要向前偏移
                    selectPosition = position - 1;
                    showDeleteDialog();
                }
                /**
                 * 监听函数是否已经完全处理完此事件，如果返回true表示不需要再进一步处理，
                 * 如果返回false则表示还需要其他处理。当返回false时，在长按动作后会紧接着触发一次短按事件。
                 */
                return true;
            }
        });
        browseListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 时间轴（病程）页的打开后点击事件
                CountlyAgent.onEvent(context, "UMclickatimeline", "在浏览病历页");
                // Header and footer taps are ignored. The model at position minus one is passed as
                // event_uid, and the editor returns with ATTACHMENT_REQUEST_CODE, so the list
                // reloads.
                if (!isNotEffectiveListItem(position))
                {
                    Intent intent = new Intent();
                    intent.setClass(context, EditNoteActivity.class);
                    intent.putExtra("uid", uid);
                    // 数组从0开始，但listView排除head和tail，因此需要向前偏移
                    intent.putExtra("event_uid", newCasesListAdapter.getItem(position - 1));
                    ((Activity) context).startActivityForResult(intent, ATTACHMENT_REQUEST_CODE);

                }
            }
        });
        timeRange.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                /**
                 * 切换排序状态并刷新列表
                 */
                Message msg = handler.obtainMessage();
                // The stored preference is flipped here, and the Handler swaps the arrow and
                // reverses the tail block. For example, true becomes false and sends
                // HANDLE_REFRESH_REVERSE_LIST_VIEW.
                if (MySharedPreferences.getMedicalAffixSort())
                {
                    msg.what = HANDLE_REFRESH_REVERSE_LIST_VIEW;
                    MySharedPreferences.setMedicalAffixSort(false);
                }
                else
                {
                    msg.what = HANDLE_REFRESH_SORT_LIST_VIEW;
                    MySharedPreferences.setMedicalAffixSort(true);
                }
                handler.sendMessage(msg);
            }
        });

        browseListView.setOnScrollListener(new XListView.OnXScrollListener()
        {

            @Override
            public void onXScrolling(View view)
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Image loading pauses during a fling and resumes for touch scrolling or idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {// 手指离开列表后惯性滑动
                    ImageLoader.getInstance().pause();
                }
                else
                {
                    ImageLoader.getInstance().resume();
                }
                // Only when the list settles does the adapter load every image and redraw; during
                // any scroll it is told not to.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    newCasesListAdapter.setIsLoadAllImage(true);
                    newCasesListAdapter.notifyDataSetChanged();
                }
                else
                {
                    newCasesListAdapter.setIsLoadAllImage(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void showMedicalRecordInfoView(int count)
    {
        // Expands the base-info block. Each child from index 3 on, as chosen by
        // isChildViewTextView, is shown when its text is non-empty and hidden otherwise; children
        // 0 to 2 are left as they are.
        for (int i = 0; i < count; i++)
        {
            TextView textView;
            if (isChildViewTextView(i))
            {
                textView = (TextView) lLayoutBaseInfo.getChildAt(i);
                if (textView.getText().length() > 0)
                {
                    textView.setVisibility(View.VISIBLE);
                }
                else
                {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideMedicalRecordInfoView(int count)
    {
        int i;
        // Collapses the base-info block in two passes. The first hides every child from index 2.
        // The second shows them again one by one, without checking the text, until the counter
        // passes 3. Example with 8 children: indices 2 to 5 end up visible and 6 to 7 stay hidden.
        for (i = 0; i < count; i++)
        {
            if (i > 1)
            {
                ((TextView) lLayoutBaseInfo.getChildAt(i)).setVisibility(View.GONE);
            }
        }
        int showCount = 0;
        for (i = 0; i < count; i++)
        {
            if (i > 1)
            {
                ((TextView) lLayoutBaseInfo.getChildAt(i)).setVisibility(View.VISIBLE);
                showCount++;
                if (showCount > UNEXPAND_COUNT_OF_MEDICAL_RECORD)
                {
                    return;
                }
            }
        }

    }

    /**
     * Launcher used by other screens. isFromChat changes what the follow-up button and record
     * deletion do on exit.
     */
    public static void go(Context context, String medicalRecordUID, Boolean isFromChat)
    {
        Intent intent = new Intent();
        intent.setClass(context, CaseViewActivity.class);
        intent.putExtra("uid", medicalRecordUID);
        intent.putExtra("isFromChat", isFromChat);
        context.startActivity(intent);
    }

    /**
     * 将尾部条目移到列表末尾并翻转其顺序
     */
    private void reverseSortChartTimeLines()
    {
        // Example: modelList [A, T1, B, T2] with tail [T1, T2] becomes [A, B] and then [A, B, T2,
        // T1]. The entries are matched through the instances both lists share.
        modelList.removeAll(tailModelList);
        Collections.reverse(tailModelList);
        modelList.addAll(tailModelList);
    }

    private void handleGuideView()
    {
        // Shows a two-step overlay only while the stored guide state is 0. Tapping the first image
        // reveals the second; tapping that hides the overlay and calls
        // changeShowAddAttachmentGuideState.
        if (MySharedPreferences.getShowAddAttachmentGuideState(context) == 0)
        {
            final UserGuidanceView userGuidanceView = new UserGuidanceView();
            ViewGroup root = findViewById(R.id.index);
            View guideView = userGuidanceView.showUserGuide(root, R.layout.user_guide_browse);
            final ImageView guide1 = guideView.findViewById(R.id.user_guide_tag);
            final ImageView guide2 = guideView.findViewById(R.id.user_guide_add_attachment);
            guide1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    guide1.setVisibility(View.GONE);
                    guide2.setVisibility(View.VISIBLE);
                }
            });
            guide2.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    guide2.setVisibility(View.GONE);
                    userGuidanceView.hideUserGuide();
                    MySharedPreferences.changeShowAddAttachmentGuideState(context);
                }

            });
        }

    }

    private String[] getCreateWithTagUid()
    {
        // A missing array becomes empty, and so does a one-element array holding "-10" or "-11";
        // any other array is used as given. The result is also written into the createWithTagUid
        // field.
        createWithTagUid = getIntent().getStringArrayExtra("taguids");
        if (createWithTagUid == null)
        {
            createWithTagUid = new String[] {};
        }
        else if (createWithTagUid.length == 1 && ("-10".equals(createWithTagUid[0]) || "-11".equals(createWithTagUid[0])))
        {
            createWithTagUid = new String[] {};
        }
        return createWithTagUid;
    }

    private void createRecordWithGivenTagUIDs()
    {
        // A patient name extra is copied into the new record and also sets the global save flag,
        // so goBackSave will not hard-delete it. The record is inserted before its tag
        // relationships are written for the current user.
        medicalRecord = MedicalRecord.newMedicalRecordWithUid(uid);
        if (StringUtils.isNotBlank(getIntent().getStringExtra(PATIENT_NAME)))
        {
            medicalRecord.setPatientName(getIntent().getStringExtra(PATIENT_NAME));
            Global.setSave(true);
        }
        medicalRecordDao.insertMedicalRecord(medicalRecord);
        groupRelationShipDao.updateRelationship(uid, createWithTagUid, Util.getCurrentUserId());
    }

    /**
     * 显示病历当前关联的标签
     */
    private void addCurrentTags()
    {
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<MedicalRecord_Group> medicalRecord_groups = medicalRecordManageGroupDao.findRelatedGroups(uid);
        for (MedicalRecord_Group medicalRecord_group : medicalRecord_groups)
        {
            tags.add(medicalRecord_group.getGroupname());
        }

        // With no related groups the default tag view is shown; otherwise one chip per group name
        // is rebuilt.
        if (tags.size() == 0)
        {
            tagsRoot.setVisibility(View.GONE);
            defaultTagView.setVisibility(View.VISIBLE);
        }
        else
        {
            defaultTagView.setVisibility(View.GONE);
            tagsRoot.setVisibility(View.VISIBLE);

            // Old chips are removed first because initData, and so this method, runs again on
            // every onResume.
            tagsRoot.removeAllViews();

            int horizontalMargin = Util.dip2px(context, 5);
            int verticalMargin = Util.dip2px(context, 8);
            // A single LayoutParams object is shared by all chips: 5dp margins on the sides, 8dp
            // on top and none at the bottom.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
            for (int i = 0; i < tags.size(); i++)
            {

                TextView textView = new TextView(context);
                textView.setText(tags.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(Color.parseColor("#51afdd"));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setBackgroundResource(R.drawable.tag_bg);

                textView.setLayoutParams(layoutParams);

                tagsRoot.addView(textView);
            }
        }

    }

    private void initIdCardInfo(String idCardNumber)
    {
        // Same rule as the other contact lines: labelled text when not blank, otherwise hidden and
        // emptied.
        if (StringUtils.isNotBlank(idCardNumber))
        {
            idCard.setText(getResources().getString(R.string.recordview_patient_idcard) + idCardNumber);
        }
        else
        {
            idCard.setVisibility(View.GONE);
            idCard.setText("");
        }
    }

    /**
     * 更新Age显示
     */
    private void updateAge()
    {
        // Age is hidden when blank or when its integer part is "0". The unit comes from the
        // record's own age unit when that is non-blank after trim, otherwise from the age string.
        // getAgeunit() must be non-null for the trim.
        if (StringUtils.isBlank(medicalRecord.getAge()))
        {
            age.setVisibility(View.GONE);
        }
        else
        {
            String ageStr = medicalRecord.getAge();
            if (Util.getAgeInt(ageStr).equals("0"))
            {
                age.setVisibility(View.GONE);
            }
            else
            {
                age.setVisibility(View.VISIBLE);
                if (medicalRecord.getAgeunit().trim().equals(""))
                {
                    age.setText(Util.getAgeInt(ageStr) + Util.getAgeunit(ageStr));
                }
                else
                {
                    age.setText(Util.getAgeInt(ageStr) + medicalRecord.getAgeunit().trim());
                }
            }
        }
    }

    /**
     * 是否是无效的列表项（header或footer）
     */
    private boolean isNotEffectiveListItem(int position)
    {
        // With one header and an adapter count of 3, positions 1 to 3 are entries; position 0 is
        // the header and position 4 is the footer, and both return true.
        return position < browseListView.getHeaderViewsCount()
                || (position > (newCasesListAdapter.getCount() + browseListView.getHeaderViewsCount() - 1));

    }

    private void trackAddAffixClicked()
    {
        Tracker tracker = Tracker.getTracker(context);
        tracker.trackEvent("addAffixButton");
    }

    private void showPopupWindow(Context context, View v)
    {
        View pView = LayoutInflater.from(context).inflate(R.layout.case_more, null);
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        TextView share = pView.findViewById(R.id.case_more_share);
        TextView remind = pView.findViewById(R.id.case_more_remind);
        TextView delete = pView.findViewById(R.id.case_more_delete);
        TextView cooperation = pView.findViewById(R.id.case_more_cooperation);
        ViewGroup deleteLayout = pView.findViewById(R.id.delete_layout);
        // A record still being created offers no delete entry, since goBackSave handles its
        // removal.
        if (isCreatingNewCase)
        {
            deleteLayout.setVisibility(View.GONE);
        }
        // share
        share.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                popupWindow.dismiss();
                Intent moreIntent = new Intent(CaseViewActivity.this, BrowseDossierMoreActivity.class);
                moreIntent.putExtra("uid", uid);
                moreIntent.putExtra("medicalRecord", medicalRecord);
                moreIntent.putExtra("diagnose", diagnose.getText().toString());
                // Request code 1: if that screen returns result 1, onActivityResult finishes this
                // screen too.
                startActivityForResult(moreIntent, 1);
                try
                {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("page", "病历详情页");
                    properties.put("description", "右上角设置按钮中分享");
                    DataAnalysisManager.getInstance().track("click", properties);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        /**
         * 注意此类提醒皆指病历提醒
         */
        remind.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                popupWindow.dismiss();
                // If reminders exist, the manage screen opens; otherwise the add screen opens with
                // an empty uid and this record as the item. Both use request code 5, which
                // onActivityResult does not act on.
                ArrayList<User_Remind> remindTimes = remindManager.getRemindTimes(uid);
                if (remindTimes.size() > 0)
                {
                    Intent intent = new Intent(context, RemindManageActivity.class);
                    intent.putExtra("uid", uid);
                    startActivityForResult(intent, 5);
                }
                else
                {
                    Intent intent = new Intent(context, AddRemindActivity.class);
                    intent.putExtra("uid", "");
                    intent.putExtra("reminditemid", uid);
                    startActivityForResult(intent, 5);
                    trackCreateRemind();
                }

            }
        });
        delete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                CountlyAgent.onEvent(context, "UMmoredeletemr", "删除病历");
                popupWindow.dismiss();
                showDeleteMedicalRecordDialog();// 删除病历
            }
        });
        cooperation.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Tracker tracker = Tracker.getTracker(v.getContext());
                tracker.trackEvent("case-cooperation");
                popupWindow.dismiss();
                // Cooperation needs a login, and an upload status of "0" shows a notice instead of
                // the invite screen.
                if (!UserSystemUtil.hasUserLogin())
                {
                    UserSystemUtil.showLoginDialog(CaseViewActivity.this);
                }
                else
                {
                    if ("0".equals(medicalRecord.getUploadStatus()))
                    {
                        ToastWrapper.showText(getResources().getString(R.string.more_notice_cooperation));
                    }
                    else
                    {
                        Intent intent = new Intent(context, InviteCooperationActivity.class);
                        intent.putExtra("MedicalRecordUID", uid);
                        startActivity(intent);
                    }
                }
            }
        });
        // The window is not focusable but accepts outside touches; the background drawable is what
        // lets an outside touch dismiss it on older platform versions.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The offsets are pixel values relative to the bottom-left of the more button.
        popupWindow.showAsDropDown(v, -90, -50);

        // The more button stays disabled while the popup is shown; the dismiss listener below
        // re-enables it.
        moreImg.setClickable(false);
        // 弹窗关闭后延迟恢复按钮可点击
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Re-enabling 500 ms after dismissal keeps the tap that dismissed the popup from
                // reopening it at once; onDestroy removes this pending runnable.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        moreImg.setClickable(true);
                    }
                }, 500);
            }
        });
    }

    private void trackCreateRemind()
    {
        try
        {
            // The properties are given as alternating key and value strings.
            DataAnalysisManager.getInstance().track("medchart$remind", new String[]{"action", "click", "page", "病历详情页"});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showDeleteMedicalRecordDialog()
    {
        // Sample records cannot be deleted. Records with isShare "1" get their own warning and
        // confirm texts.
        if (medicalRecord.isSampleRecord())
        {
            ToastWrapper.showText(getResources().getString(R.string.demo_record_not_del_msg));
            return;
        }
        String content;
        String confirm;
        if (MEDICAL_RECORD_IS_SHARE.equals(medicalRecord.getIsShare()))
        {
            content = getResources().getString(R.string.recordremove_cooperating_dlg_ask);
            confirm = getResources().getString(R.string.recordremove_cooperating_dlg_confirm);

        }
        else
        {
            content = getResources().getString(R.string.recordremove_dlg_ask);
            confirm = getResources().getString(R.string.recordremove_dlg_confirm);
        }

        DialogUtil.showCommonDialog(context, "删除该病历？", content, getResources().getString(R.string.recordremove_dlg_cancel), confirm,
                new CommonDialogCallback()
                {
                    @Override
                    public void onOKButtonClick()
                    {
                        // On confirm, the follow-up patient is removed and reminders stop. The
                        // record is soft-deleted with its version raised by 2, for example "7" to
                        // "9"; the stored version must parse as an integer. Tag and cooperation
                        // links are dropped, and the save flag is set so goBackSave will not also
                        // hard-delete the record.
                        deleteFollowupPatient();
                        remindManager.stopRemind(uid);
                        medicalRecordDao.delete(uid, "" + (Integer.parseInt(medicalRecordDao.findVer(uid)) + 2));
                        groupRelationShipDao.deleteRelationship(uid);
                        cooperationDao.deleteRelationship(uid, UserSystemUtil.getCurrentUserId());
                        Global.setSave(true);
                        Intent backIntent = new Intent();
                        // Result 1 is the value this screen itself treats as RESULT_CODE_DELETE
                        // from its share child.
                        setResult(1, backIntent);
                        // When opened from chat, the main tab at index 1 opens before finishing,
                        // instead of returning to the chat.
                        if (isFromChat())
                        {
                            MainTabActivity.navigateToMainTab(context, 1, new JSONObject());
                        }
                        finish();
                    }

                    @Override
                    public void onCancelButtonClick()
                    {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always runs goBackSave, which finishes the screen; super still receives the key
        // afterwards.
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            goBackSave();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackSave()
    {
        // Cleanup runs only when nothing was saved. A record created here is hard-deleted with its
        // tag links, and a screen opened from a notification opens the main tab. The screen
        // finishes in every case.
        if (!Global.isSave())
        {
            // 创建病历 退出后需要删除无效病历
            if (isCreatingNewCase)
            {
                // 硬删除病历
                medicalRecordDao.hardDelete(uid);
                groupRelationShipDao.deleteRelationship(uid);
            }
            // 返回首页
            if (action != null)
            {
                Intent intent = new Intent(context, MainTabActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    private void showAttachmentMenu()
    {
        // The menu is built once, and its callback forwards the chosen type as the attachment
        // source.
        if (attachmentMenuDialog == null)
        {
            attachmentMenuDialog = new AttachmentMenuDialog(context);
            attachmentMenuDialog.setOnMenuClickListener(new AttachmentMenuDialog.OnMenuClickListener()
            {

                @Override
                public void onMenuClick(int type)
                {
                    goAddAttachment(type);
                }
            });
        }
        attachmentMenuDialog.show();
    }

    private void goAddAttachment(int source)
    {
        Intent intent = new Intent(context, EditNoteActivity.class);
        // flag is 1 when the timeline already has entries and 0 when it is empty. The empty
        // event_uid names no existing entry, unlike the model passed on item click.
        // ATTACHMENT_REQUEST_CODE reloads the list on return.
        if (chartTimeLines != null && !chartTimeLines.isEmpty())
        {
            intent.putExtra("flag", 1);
        }
        else
        {
            intent.putExtra("flag", 0);
        }
        intent.putExtra("source", source);
        intent.putExtra("uid", uid);
        intent.putExtra("event_uid", "");
        startActivityForResult(intent, ATTACHMENT_REQUEST_CODE);
    }

    private boolean isFromChat()
    {
        Bundle bundle = getIntent().getExtras();
        // Missing extra reads as false; getExtras() must be non-null.
        boolean isFromChat = bundle.getBoolean("isFromChat");
        return isFromChat;
    }

    private void loadPatientInfo()
    {
        // Cancels any earlier lookup, so only one patient request is in flight.
        Util.cancelTask(loadPatientIdTask);
        loadPatientIdTask = new LoadPatientIdTask();
        loadPatientIdTask.execute();
    }

    private String getPatientId(String result)
    {
        String patientId;
        try
        {
            // Reads obj.patientid from the reply. Any parse failure yields the empty string, which
            // LoadPatientIdTask treats as "no patient".
            JSONObject resultJson = new JSONObject(result);
            patientId = resultJson.getJSONObject("obj").getString("patientid");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            patientId = StringUtils.EMPTY_STRING;
        }
        return patientId;
    }

    private void sendSms()
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        // Opens the SMS composer addressed to the trimmed cell number.
        intent.setData(Uri.parse("smsto:" + medicalRecord.getCell().trim()));
        startActivity(intent);
    }

    private void handleCellClick()
    {
        String[] names = {"拨打电话", "发短信"};
        AlertDialog callDlg = new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Index 0 places the call through FollowupAnonymousCallPopup with the trimmed
                // number, the displayed name and an empty FollowupPatient; index 1 opens the SMS
                // composer.
                switch (which)
                {
                    case 0:
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("referer", CaseViewActivity.class.getSimpleName());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        Tracker tracker = Tracker.getTracker(context);
                        tracker.trackEvent("phonefree", jsonObject);
                        PatientContact patientContact = new PatientContact();
                        patientContact.setMobile(medicalRecord.getCell().trim());
                        patientContact.setPatientName(patientName.getText().toString());
                        FollowupPatient patient = new FollowupPatient();

                        FollowupAnonymousCallPopup.call(CaseViewActivity.this, patientContact, patient);
                        break;
                    case 1:
                        CountlyAgent.onEvent(context, "UMbrowsecell", "短信");
                        sendSms();
                        break;

                }
            }
        }).show();
        callDlg.setCanceledOnTouchOutside(true);
    }

    protected void changeViewDisplay()
    {
        // When isExpand is true, the block is collapsed and this call expands it: every non-empty
        // row from index 3 is shown. The other branch collapses it to at most four non-empty rows.
        // The last child is skipped in both. Example: six non-empty rows collapse to the first
        // four.
        int count = lLayoutPatientInfo.getChildCount();
        if (isExpand)
        {
            isExpand = false;
            expandImg.setImageResource(R.drawable.dossier_info_close);
            for (int i = 0; i < count - 1; i++)
            {
                TextView textView;
                if (isChildViewTextView(i))
                {
                    textView = (TextView) lLayoutPatientInfo.getChildAt(i);
                    if (textView.getText().length() > 0)
                    {
                        textView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            isExpand = true;
            expandImg.setImageResource(R.drawable.dossier_info_open);
            int showCount = 0;
            for (int i = 0; i < count - 1; i++)
            {
                TextView textView;
                if (isChildViewTextView(i))
                {
                    textView = (TextView) lLayoutPatientInfo.getChildAt(i);
                    if (textView.getText().length() > 0 && showCount <= 3)
                    {
                        textView.setVisibility(View.VISIBLE);
                        showCount++;
                    }
                    else
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private boolean isChildViewTextView(int position)
    {
        // True for positions 3 and up, because the patient-info constant plus one is 2; the first
        // three children are never toggled.
        return position > (PATIENT_INFO_TEMPLATE_FIELD + 1);
    }

    private boolean isShowPatientInfoExpand()
    {
        int count = lLayoutPatientInfo.getChildCount();
        int showCount = 0;
        View v;
        // Walks children 2 through count-2 and makes each non-empty TextView visible as it counts
        // them. It returns true as soon as a fifth one is found, so four non-empty rows return
        // false.
        for (int i = 2; i < count - 1; i++)
        {
            v = lLayoutPatientInfo.getChildAt(i);
            if (v instanceof TextView)
            {
                int length = ((TextView) v).getText().toString().length();
                if (length > 0)
                {
                    v.setVisibility(View.VISIBLE);
                    showCount++;
                    if (showCount > INIT_COUNT_OF_TEMPLATE_FIELD)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean shouldShowExpandButton()
    {
        return lLayoutBaseInfo.getChildCount() > SHOULD_SHOW_EXPAND_BUTTON_MAX_COUNT;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The basic-information label is shown first, then hidden when the reloaded record already
        // has basic information; showModifiedTemplateFieldValue may also hide it.
        basicInformation.setVisibility(View.VISIBLE);
        if (!UserSystemUtil.hasUserLogin())
        {
            medicalRecord = medicalRecordDao.loadMedicalRecordById(uid);
        }
        else
        {
            medicalRecord = medicalRecordDao.findMedicalRecord(uid);
        }
        String basicInformation = medicalRecord.getBasicInformation();
        if (!TextUtils.isEmpty(basicInformation))
        {
            this.basicInformation.setVisibility(View.GONE);
        }

        // The base-info block returns to collapsed on every resume; initData below rebuilds its
        // template rows.
        isExpanded = false;
        expandBaseImg.setImageResource(R.drawable.dossier_info_open);
        trackPageView();
        initData();
        // After a save, the timeline reloads and, when a version exists, the version is updated
        // from the stored upload status.
        if (Global.isSave())
        {
            // 刷新数据并更新版本号
            refreshChartTimelineList();
            if (medicalRecordDao.findVer(uid) != null)
            {
                String status = medicalRecordDao.findUploadStatus(uid);
                medicalRecordDao.updateVersionByStatus(uid, status);
            }
        }
        // On the first resume that needs an expand button, changeViewDisplay runs once to collapse
        // the patient block; later resumes only show or hide the button.
        if (flag == 0)
        {
            boolean isShowPatientInfoExpand = isShowPatientInfoExpand();
            if (isShowPatientInfoExpand)
            {
                expandImg.setVisibility(View.VISIBLE);
                flag = 1;
                changeViewDisplay();
            }
            else
            {
                expandImg.setVisibility(View.INVISIBLE);
            }
        }
        else if (!isShowPatientInfoExpand())
        {
            expandImg.setVisibility(View.INVISIBLE);
        }
        else
        {
            expandImg.setVisibility(View.VISIBLE);
        }
        // 布局完成后读取诊断文本的行数
        diagnose.post(new Runnable()
        {

            @Override
            public void run()
            {
                // MyOpenTask hops through an AsyncTask, reads getLineCount in onPostExecute and
                // sends the result to the Handler. The weak reference lets a finished activity be
                // collected.
                new MyOpenTask(HANDLE_DIAGNOSE_LINE_COUNT, new WeakReference<CaseViewActivity>(CaseViewActivity.this)).start();

            }
        });
    }

    private void trackPageView()
    {
        try
        {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("page", "病历详情页");
            properties.put("item_nid", uid);
            properties.put("item_type", "病历");
            DataAnalysisManager.getInstance().track("page_view", properties);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pending Handler work and every task that reports back to this screen are stopped before
        // the activity goes away.
        handler.removeCallbacksAndMessages(null);
        Util.cancelTask(loadChartTimeLineTask);
        Util.cancelTask(getDownloadOcrDataByMedicalRecord);
        Util.cancelTask(getMedicalRecordTask);
        Util.cancelTask(loadPatientIdTask);
        if (homePressReceiver != null)
        {
            try
            {
                unregisterReceiver(homePressReceiver);
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        super.onDestroy();
    }

    /**
     * doInBackground does no work; the task only delivers onPostExecute on the main thread later.
     * Being static with a WeakReference, it does not keep the activity alive and does nothing once
     * the activity is gone; tag becomes the message's what.
     */
    private static class MyOpenTask extends AsyncTask<Integer, Integer, Integer>
    {
        int tag;
        private WeakReference<CaseViewActivity> weakReference;

        public MyOpenTask(int tag, WeakReference<CaseViewActivity> weakReference)
        {
            this.tag = tag;
            this.weakReference = weakReference;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        public void start()
        {
            this.execute(0);
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            CaseViewActivity activity = weakReference.get();
            if (activity != null)
            {
                // Runs on the main thread, so reading the TextView and sending through the
                // activity's Handler is allowed here.
                int lineCount = activity.diagnose.getLineCount();
                Message msg = activity.handler.obtainMessage();
                msg.what = tag;
                msg.arg1 = lineCount;
                activity.handler.sendMessage(msg);
            }
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * 删除时间轴
     */
    private void showDeleteDialog()
    {
        String content = getResources().getString(R.string.recordremove_charttimeline_dlg_ask);
        String confirm = getResources().getString(R.string.recordremove_dlg_confirm);
        DialogUtil.showCommonDialog(context, "删除病程", content, getResources().getString(R.string.recordremove_dlg_cancel), confirm,
                new CommonDialogCallback()
                {
                    @Override
                    public void onOKButtonClick()
                    {
                        // selectPosition indexes modelList directly. Entries whose uid is "0" are
                        // left alone; any other entry is removed from both lists before the DAO
                        // delete, so the list updates at once.
                        String chartTimeLineUid = modelList.get(selectPosition).chart_Timeline.getUid();
                        if (!EMPTY_CHART_TIMELINE_UID.equals(chartTimeLineUid))
                        {
                            tailModelList.remove(modelList.remove(selectPosition));
                            newCasesListAdapter.notifyDataSetChanged();
                            chart_TimelineDao.deleteChartTimeline(chartTimeLineUid);
                            // Every affix of the deleted entry has its status updated together
                            // with its event link. The save flag is then set and the record
                            // version rises by 2.
                            medicalRecordAffixes = medicalRecord_AffixDao.findAllAffixInEa(chartTimeLineUid, uid);
                            for (MedicalRecord_Affix affix : medicalRecordAffixes)
                            {
                                medicalRecord_AffixDao.updateMedicalRecord_AffixStatus(affix.getUid());
                                event_Attach_RDao.updateEvent_Attach_RStatus(affix.getUid());
                            }
                            Global.setSave(true);

                            medicalRecordDao.updateVersion(uid, "" + (Integer.parseInt(medicalRecordDao.findVer(uid)) + 2));
                        }
                    }

                    @Override
                    public void onCancelButtonClick()
                    {
                    }
                });
    }

    private void goToDiagnoseActivity()
    {
        Intent intent = new Intent();
        intent.setClass(context, DiagnosisActivity.class);
        intent.putExtra("uid", uid);
        // Request code 4 triggers no reload in onActivityResult; onResume refreshes the diagnoses.
        startActivityForResult(intent, 4);
    }

    private void goToBaseInfoActivity()
    {
        Intent intent = new Intent(context, BaseInformationActivity.class);
        // The record object and the template values map are passed along; the return reloads the
        // timeline through ATTACHMENT_REQUEST_CODE.
        intent.putExtra("info", medicalRecord);
        intent.putExtra("uid", uid);
        intent.putExtra("templateKeyValues", valueMap);
        startActivityForResult(intent, ATTACHMENT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Share result 1 finishes this screen. An attachment request, or result 11 from any
        // request, reloads the timeline. When both match, the second refresh cancels the first.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_CODE_DELETE)
                finish();
        }
        if (requestCode == ATTACHMENT_REQUEST_CODE)
        {
            refreshChartTimelineList();
        }
        if (resultCode == ATTACHMENT_REFRESH_CODE)
        {
            refreshChartTimelineList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshChartTimelineList()
    {
        // Cancels a running load and detaches the adapter, then starts a new task with the current
        // sort preference; that task's onPostExecute installs a fresh adapter.
        Util.cancelTask(loadChartTimeLineTask);
        browseListView.setAdapter(null);
        loadChartTimeLineTask = new LoadChartTimeLineTask(MySharedPreferences.getMedicalAffixSort());
        loadChartTimeLineTask.execute();
    }

    /**
     * TextView展开和缩放
     */
    private void setTextViewShowLines(TextView textView, ImageView imageView, int lineCount, int flag)
    {
        // flag 0 uses isExpandBase; any other flag uses isExpandDiagnosis. The result is the state
        // opposite to the flag: expanded gives 5 lines and the open icon, collapsed gives the full
        // count and the close icon. With 5 lines or fewer, the toggle is hidden and the flag is
        // reset.
        if (flag == 0)
        {
            if (lineCount > 5)
            {
                if (isExpandBase)
                {
                    imageView.setImageResource(R.drawable.dossier_info_open);
                    textView.setLines(5);
                }
                else
                {
                    imageView.setImageResource(R.drawable.dossier_info_close);
                    textView.setLines(lineCount);

                }
            }
            else
            {
                isExpandBase = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (lineCount > 5)
            {
                if (isExpandDiagnosis)
                {
                    imageView.setImageResource(R.drawable.dossier_info_open);
                    textView.setLines(5);
                }
                else
                {
                    imageView.setImageResource(R.drawable.dossier_info_close);
                    textView.setLines(lineCount);
                }
            }
            else
            {
                isExpandDiagnosis = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void initTextViewShowLines(TextView textView, ImageView imageView, int lineCount, int flag)
    {
        // Draws the current state instead of toggling it. Above 5 lines the toggle is shown, and
        // the text gets the full count when expanded or 5 lines otherwise. Example: 3 lines hides
        // the toggle, and in the flag 0 branch the text is set to exactly 3 lines.
        if (flag == 0)
        {
            if (lineCount > 5)
            {
                imageView.setVisibility(View.VISIBLE);
                if (isExpandBase)
                {
                    imageView.setImageResource(R.drawable.dossier_info_close);
                    textView.setLines(lineCount);
                }
                else
                {
                    imageView.setImageResource(R.drawable.dossier_info_open);
                    textView.setLines(5);
                }
            }
            else
            {
                textView.setLines(lineCount);
                isExpandBase = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (lineCount > 5)
            {
                imageView.setVisibility(View.VISIBLE);
                if (isExpandDiagnosis)
                {
                    imageView.setImageResource(R.drawable.dossier_info_close);
                    textView.setLines(lineCount);
                }
                else
                {
                    imageView.setImageResource(R.drawable.dossier_info_open);
                    textView.setLines(5);
                }
            }
            else
            {
                isExpandDiagnosis = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void goToPatientDetailsActivity(String patientId)
    {
        // The patient name and record uid are copied only when a record is loaded; the chat screen
        // is told this class opened it.
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        if (medicalRecord != null)
        {
            patient.setPatientName(medicalRecord.getPatientName());
            patient.setMedicalRecordUID(medicalRecord.getUid());
        }
        FollowupChatActivity.go(this, patient, CaseViewActivity.class.getSimpleName());
    }

    public void goAddPatientActivity(MedicalRecord medicalRecord)
    {
        // Opens the contact editor for this record with mode 1, tagging this class as the source.
        CountlyAgent.onEvent(context, "UMgofollowup", "查看随访");
        FollowupEditPatientContactActivity.go(context, medicalRecord, 1,
                CaseViewActivity.class.getSimpleName());
    }

    /**
     * 显示个人信息调整以及更新时的内容
     */
    private void showModifiedTemplateFieldValue(MedicalRecord medicalRecord)
    {
        // Rows added by the previous call are removed from their blocks by tag before the lists
        // are cleared, so repeated calls do not stack duplicates.
        for (View view : templateFieldViews)
        {
            if ((Integer) view.getTag() == PATIENT_INFO_TEMPLATE_FIELD)
            {
                lLayoutPatientInfo.removeView(view);
            }
            else if ((Integer) view.getTag() == MEDICAL_RECORD_TEMPLATE_FIELD)
            {
                lLayoutBaseInfo.removeView(view);
            }
        }

        valueMap.clear();
        templateFieldViews.clear();
        String userId = medicalRecord.getUserID();
        // Template fields belong to the record's owner; an empty owner falls back to the current
        // user, whose id must parse as an integer. A non-numeric owner id becomes 0.
        if (TextUtils.isEmpty(userId))
        {
            userIdForSearch = Integer.parseInt(UserSystemUtil.getCurrentUserId());
        }
        else
        {
            userIdForSearch = StringUtils.convertToInt(userId, 0);
        }
        userTemplateFieldList = userTempletFieldsDao.getAvailablyTemplateFields(userIdForSearch);
        String basicInformation = medicalRecord.getBasicInformation();
        // Basic information, when present, is the first row appended to the base-info block.
        if (!TextUtils.isEmpty(basicInformation))
        {
            TextView baseInfoView = initMedicalRecordInfoView("基本病情", basicInformation);
            baseInfoView.setTag(MEDICAL_RECORD_TEMPLATE_FIELD);
            templateFieldViews.add(baseInfoView);
            lLayoutBaseInfo.addView(baseInfoView);
        }

        valueMap = userTemplateFieldValueDao.getTemplateKeyValuePairs(medicalRecord.getUid());
        // A shared record from another user is listed by that owner's stored template values;
        // otherwise the current template field list drives the rows. Both paths show only fields
        // whose value is non-empty.
        if (isCooperationMedicalRecordFromOut())
        {
            ArrayList<UserTemplateFieldValue> templateFieldValueList = userTemplateFieldValueDao.getTemplateValues(medicalRecord.getUid(), userIdForSearch);
            UserTemplateFieldValue userTemplateFieldValue;
            String fieldTemplate, fieldValue;
            for (int i = 0; i < templateFieldValueList.size(); i++)
            {
                userTemplateFieldValue = templateFieldValueList.get(i);
                // Patient fields need a key in the map; each one is inserted just before the
                // other-memo view, so it lands ahead of that line.
                if (userTemplateFieldValue.getTemplateFieldParentId() == PATIENT_INFO_TEMPLATE_FIELD
                        && valueMap.containsKey(userTemplateFieldValue.getTemplateFieldUid()))
                {
                    fieldValue = valueMap.get(userTemplateFieldValue.getTemplateFieldUid()).toString();
                    if (!TextUtils.isEmpty(fieldValue))
                    {
                        TextView patientInfoUserField = initTemplatePatientInfoView(userTemplateFieldValue.getTemplateFieldName(), fieldValue);
                        patientInfoUserField.setTag(PATIENT_INFO_TEMPLATE_FIELD);
                        templateFieldViews.add(patientInfoUserField);
                        lLayoutPatientInfo.addView(patientInfoUserField, lLayoutPatientInfo.indexOfChild(otherMemo));
                    }
                }
                /**
                 * 主信息
                 */
                if (userTemplateFieldValue.getTemplateFieldParentId() == MEDICAL_RECORD_TEMPLATE_FIELD)
                {
                    // For medical-record fields, a missing key counts as an empty value; the label
                    // is hidden once any value or the basic information is non-empty.
                    fieldValue = "";
                    if (valueMap.containsKey(userTemplateFieldValue.getTemplateFieldUid()))
                    {
                        fieldValue = valueMap.get(userTemplateFieldValue.getTemplateFieldUid())
                                .toString();
                    }
                    fieldTemplate = userTemplateFieldValue.getTemplateFieldName();

                    if (!TextUtils.isEmpty(fieldValue))
                    {
                        TextView medicalRecordUserField = initMedicalRecordInfoView(fieldTemplate, fieldValue);
                        medicalRecordUserField.setTag(MEDICAL_RECORD_TEMPLATE_FIELD);
                        templateFieldViews.add(medicalRecordUserField);
                        lLayoutBaseInfo.addView(medicalRecordUserField);
                    }
                    if (!TextUtils.isEmpty(fieldValue) || !TextUtils.isEmpty(basicInformation))
                    {
                        this.basicInformation.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            UserTemplateField userTemplateField;
            for (int i = 0; i < userTemplateFieldList.size(); i++)
            {
                userTemplateField = userTemplateFieldList.get(i);
                // Same placement as the shared branch, but both field kinds here also require the
                // uid to be present in the map.
                if (userTemplateField.getTemplateFieldParentID() == PATIENT_INFO_TEMPLATE_FIELD
                        && valueMap.containsKey(userTemplateField.getTemplateFieldUid()))
                {
                    String fieldValue = valueMap.get(userTemplateField.getTemplateFieldUid())
                            .toString();
                    if (!TextUtils.isEmpty(fieldValue))
                    {
                        TextView patientInfoUserField = initTemplatePatientInfoView(userTemplateField.getTemplateFieldName(), fieldValue);
                        patientInfoUserField.setTag(PATIENT_INFO_TEMPLATE_FIELD);
                        templateFieldViews.add(patientInfoUserField);
                        lLayoutPatientInfo.addView(patientInfoUserField, lLayoutPatientInfo.indexOfChild(otherMemo));
                    }
                }
                /**
                 * 疾病信息
                 */
                if (userTemplateField.getTemplateFieldParentID() == MEDICAL_RECORD_TEMPLATE_FIELD
                        && valueMap.containsKey(userTemplateField.getTemplateFieldUid()))
                {
                    String fieldValue = valueMap.get(userTemplateField.getTemplateFieldUid())
                            .toString();
                    if (!TextUtils.isEmpty(fieldValue))
                    {
                        TextView medicalRecordUserField = initMedicalRecordInfoView(userTemplateField.getTemplateFieldName(), fieldValue);
                        medicalRecordUserField.setTag(MEDICAL_RECORD_TEMPLATE_FIELD);
                        templateFieldViews.add(medicalRecordUserField);
                        lLayoutBaseInfo.addView(medicalRecordUserField);
                    }
                    if (!TextUtils.isEmpty(fieldValue) || !TextUtils.isEmpty(basicInformation))
                    {
                        this.basicInformation.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * 超过特定数量以更多内容查看隐藏掉
         */
        initTemplateFiledView();

    }

    private void initTemplateFiledView()
    {
        // Hides every medical-record template row, then shows the first four in list order.
        // Example: six rows leave rows 1 to 4 visible and rows 5 and 6 hidden.
        View view;
        for (int i = 0; i < templateFieldViews.size(); i++)
        {
            view = templateFieldViews.get(i);
            if ((Integer) view.getTag() == MEDICAL_RECORD_TEMPLATE_FIELD)
            {
                view.setVisibility(View.GONE);
            }
        }
        int count = 0;
        for (int i = 0; i < templateFieldViews.size(); i++)
        {
            view = templateFieldViews.get(i);
            if ((Integer) view.getTag() == MEDICAL_RECORD_TEMPLATE_FIELD)
            {
                count++;
                if (count > INIT_COUNT_OF_TEMPLATE_FIELD)
                {
                    return;
                }
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isCooperationMedicalRecordFromOut()
    {
        // getUserID() must be non-null here, since equals is called on it.
        return StringUtils.isNotBlank(medicalRecord.getIsShare())
                && MEDICAL_RECORD_IS_SHARE.equals(medicalRecord.getIsShare())
                && !medicalRecord.getUserID().equals(UserSystemUtil.getCurrentUserId());
    }

    private TextView initTemplatePatientInfoView(String fieldName, String fieldValue)
    {
        TextView patientInfoUserField = new TextView(context);
        // Rows are rendered as "name:value" in 16sp content color.
        String keyValue = fieldName + ":" + fieldValue;
        patientInfoUserField.setText(keyValue);
        patientInfoUserField.setTextColor(getResources().getColor(R.color.content));
        patientInfoUserField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return patientInfoUserField;
    }

    private TextView initMedicalRecordInfoView(String fieldName, String fieldValue)
    {
        TextView medicalRecordView = new TextView(context);
        String keyValue = fieldName + ":" + fieldValue;
        medicalRecordView.setText(keyValue);
        medicalRecordView.setTextColor(getResources().getColor(R.color.content));
        medicalRecordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Base-info rows also get 4dp extra line spacing and a 6dp bottom margin.
        medicalRecordView.setLineSpacing(UITools.convertDiptoPix2(context, 4), 1);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_layout.setMargins(0, 0, 0, UITools.convertDiptoPix2(context, 6));
        medicalRecordView.setLayoutParams(params_layout);

        return medicalRecordView;
    }

    private class LoadPatientIdTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            ProgressDialogWrapper.showLoading(context);
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            return HttpServese.getPatientByMedicalRecord(uid);
        }

        @Override
        protected void onPostExecute(String result)
        {
            ProgressDialogWrapper.dismissLoading();
            // A valid reply with a blank or "0" patient id starts the add-patient path; any other
            // id opens the chat. An invalid reply also goes to the add-patient path.
            if (BaseJsonResult.isValid(result))
            {
                String patientId = getPatientId(result);

                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("patientid", patientId);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Tracker tracker = Tracker.getTracker(context);
                tracker.trackEvent("followupbutton", jsonObject);
                if (StringUtils.isBlank(patientId) || "0".equalsIgnoreCase(patientId))
                {
                    getSolutionsAndGoAddPatient();
                }
                else
                {
                    goToPatientDetailsActivity(patientId);
                }
            }
            else
            {
                getSolutionsAndGoAddPatient();
            }
        }
    }

    private void getSolutionsAndGoAddPatient()
    {
        // Checks run in order: a shared record from another user, a missing name or phone, and an
        // upload status of "0" each show a notice; only when all three pass does the contact
        // editor open.
        if (checkMedicalRecordIsShare())
        {
            DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                    getResources().getString(R.string.medicalrecord_is_share), "", getString(R.string.common_ok), null);
        }
        else if (StringUtils.isBlank(medicalRecord.getPatientName()) || StringUtils.isBlank(medicalRecord.getCell()))
        {
            DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                    getResources().getString(R.string.complete_patient_name_and_phone), "", getString(R.string.common_ok), null);
        }
        // 未上传的病历无法添加患者
        else if ("0".equals(medicalRecordDao.findUploadStatus(uid)))
        {
            DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                    getResources().getString(R.string.more_notice_add_patient), "", getString(R.string.common_ok), null);
        }
        else
        {
            goAddPatientActivity(medicalRecord);
        }

    }

    private void deleteFollowupPatient()
    {
        FollowupDao followupDao = FollowupDao.getInstance();
        // The DAO result must be non-null. A blank id means no follow-up patient, so nothing is
        // removed.
        FollowupPatient followupPatient = followupDao.getPatientByRecordUID(uid);
        if (StringUtils.isBlank(followupPatient.getId()))
        {
            return;
        }

        // Offline, only the local row is removed; online, FollowupDeletePatientTask handles the
        // removal.
        if (NetworkUtils.noNetworkConnection())
        {
            List<String> idList = new ArrayList<String>();
            idList.add(followupPatient.getId());
            followupDao.removeFollowupPatientsById(idList);
        }
        else
        {
            FollowupDeletePatientTask followupDeletePatientTask = new FollowupDeletePatientTask((Activity) context, followupPatient.getId());
            followupDeletePatientTask.execute();
        }
    }

    /**
     * 检查当前是否是通过协同过来的病历
     *
     * @return 通过协同过来的病历返回true
     */
    private boolean checkMedicalRecordIsShare()
    {
        // Unlike isCooperationMedicalRecordFromOut, this calls equals on the current user's id, so
        // a null owner id counts as a different owner.
        return MEDICAL_RECORD_IS_SHARE.equals(medicalRecord.getIsShare()) && !UserSystemUtil.getCurrentUserId().equals(medicalRecord.getUserID());
    }

    /**
     * Fetches the record using the local version. On a non-null reply it saves the data and reloads
     * the timeline list in the stored sort order.
     */
    public class getMedicalRecord extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Both the version lookup and the request run on the background thread.
            String ver = medicalRecordDao.findVer(uid);
            return HttpServese.getMedicalRecord(uid, ver);
        }

        @Override
        protected void onPostExecute(String json)
        {
            if (json != null)
            {
                downloadMedicalRecord.save(json);
                refreshChartTimelineList();
            }
        }
    }

    /**
     * Downloads OCR data for this record with the user's token. A non-null reply goes through the
     * same save and reload as getMedicalRecord.
     */
    public class getDownloadOcrDataByMedicalRecord extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return HttpServese.downloadOcrDataByMedicalRecord(UserSystemUtil.getUserToken(), uid);
        }

        @Override
        protected void onPostExecute(String json)
        {
            if (json != null)
            {
                downloadMedicalRecord.save(json);
                refreshChartTimelineList();

            }
        }
    }

    /**
     * 后台加载病程列表，并分离出排序号为0或为空的尾部条目
     */
    private class LoadChartTimeLineTask extends AsyncTask<String, Void, ArrayList<NewCasesModel>>
    {

        private boolean isDescendingOrder;

        public LoadChartTimeLineTask(boolean isDescendingOrder)
        {
            super();
            this.isDescendingOrder = isDescendingOrder;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clears the shared list on the main thread before the background load replaces it.
            chartTimeLines.clear();
        }

        @Override
        protected ArrayList<NewCasesModel> doInBackground(String... params)
        {
            // The field reference is replaced here; onPostExecute reads its size to choose between
            // the empty view and the title view.
            chartTimeLines = chart_TimelineDao.findAllGroup_Attachtype(uid, isDescendingOrder);
            NewCasesModel model;
            ArrayList<NewCasesModel> tmpModelList = new ArrayList<NewCasesModel>();
            ArrayList<NewCasesModel> tmpTailModelList = new ArrayList<NewCasesModel>();
            if (null != chartTimeLines && chartTimeLines.size() > 0)
            {
                for (Chart_Timeline chartTimeline : chartTimeLines)
                {
                    model = new NewCasesModel();
                    model.initData(chartTimeline, context);
                    tmpModelList.add(model);
                    // itemnumorder为0或为空的条目同时放入尾部列表
                    if (CHART_TIME_TAIL_MARK.equals(model.chart_Timeline.getItemnumorder()) || TextUtils.isEmpty(model.chart_Timeline.getItemnumorder()))
                    {
                        tmpTailModelList.add(model);
                    }
                }
            }
            // The new tail list is assigned in the background and modelList only in onPostExecute,
            // so both hold the same model instances once the load is done.
            tailModelList = tmpTailModelList;
            return tmpModelList;
        }

        @Override
        protected void onPostExecute(ArrayList<NewCasesModel> caseViewModelArrayList)
        {
            super.onPostExecute(caseViewModelArrayList);
            modelList = caseViewModelArrayList;
            // A new adapter is built for every load, because refreshChartTimelineList detached the
            // previous one.
            newCasesListAdapter = new NewCasesListAdapter(context, modelList);
            browseListView.setAdapter(newCasesListAdapter);
            if (chartTimeLines.size() == 0)
            {
                chartTimelineEmpty.setVisibility(View.VISIBLE);
                chartTimelineTitle.setVisibility(View.GONE);
            }
            else
            {
                chartTimelineEmpty.setVisibility(View.GONE);
                chartTimelineTitle.setVisibility(View.VISIBLE);
            }
        }

    }

    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver()
    {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A system-dialogs close whose reason is "homekey" sets the global openpw flag; other
            // reasons are ignored.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                {
                    Global.setOpenpw(true);
                }
            }
        }
    };

}
