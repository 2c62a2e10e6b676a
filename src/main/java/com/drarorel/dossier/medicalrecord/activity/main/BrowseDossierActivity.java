/*
 * Shows one medical record, chosen by the uid extra, as a ListView whose header holds patient
 * details, diagnoses, basic information and user-defined template fields, with the record's
 * timeline entries as the rows below. onCreate runs initView, then init (which calls initData and
 * may start downloads and load template fields), then setListener, and finally posts message 1 to
 * handler, which loads, sorts and binds the timeline rows. onResume refreshes the header from the
 * database and, when Util.isSave() is set, bumps the record version and reloads the rows. It then
 * measures header text line counts through MyOpenTask and handler messages 1001 and 1002 to set up
 * the expand icons. Deleting a row or the record, sharing, grouping, reminders, follow-up and a
 * Speex audio popup are all started from here. The header occupies list position 0, so
 * chart_Timelines index i always matches list position i + 1.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AddRemindActivity;
import com.drarorel.dossier.activity.DiagnosisActivity;
import com.drarorel.dossier.activity.FollowUpSchematicActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.RemindManageActivity;
import com.drarorel.dossier.activity.SelectedGroupActivity;
import com.drarorel.dossier.activity.dagnosis_view.LongClickPopup;
import com.drarorel.dossier.activity.share.NewShare;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.followup.AddFollowUpPatientActivity;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.MindManager;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.adapter.NewCasesListAdapter;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.MorePopupView;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.DownloadMedicalRecord;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.DownloadDossier;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FoldingView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for MorePopupView items (onItemClick: group, share, delete) and as the
 * click listener for the diagnosis and basic-information blocks and the long-press popup's delete
 * button (onClick).
 */
public class BrowseDossierActivity extends Activity implements
        MorePopupView.OnPopupListViewItemClickListener, OnClickListener
{
    /**
     * Starts this screen for the record uid. isFromChat is read back by isFromChat(), and when it
     * is true the follow-up button just finishes this screen. onCreate calls
     * getIntent().getExtras() without a null check, and launching through here guarantees the
     * extras bundle exists.
     */
    public static void go(Context context, String medicalRecordUID, Boolean isFromChat)
    {
        Intent intent = new Intent();
        intent.setClass(context, BrowseDossierActivity.class);
        intent.putExtra("uid", medicalRecordUID);
        intent.putExtra("isFromChat", isFromChat);
        context.startActivity(intent);
    }

    private static final String TAG = BrowseDossierActivity.class.getSimpleName();

    /**
     * Notification id as a string, present only when the screen is opened with an "action" extra.
     * init cancels that notification, and the back button uses a non-null value to decide whether
     * to start SlidingActivity before finishing.
     */
    private String action;
    private NotificationManager nm;
    private Context context;
    /**
     * Record uid used by every DAO lookup, child intent and version bump on this screen.
     * onActivityResult can replace it when an attachment screen returns a uid.
     */
    private String uid;
    private String clientID;
    private LinearLayout newcases_back_img;
    private ImageView add_affix_img,
            audiu_img, set_remind_img;
    private CaseViewModel caseModel;
    private NewCasesListAdapter newCasesListAdapter;
    /**
     * Rows backing the timeline adapter, kept sorted by ComparatorUser. Because the header takes
     * list position 0, list position p maps to index p - 1 here. Message 1 and message 2 replace
     * the whole list and build a new adapter.
     */
    private ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
    private ListView browse_list;
    private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;
    private Event_Attach_RDao event_Attach_RDao;
    private Chart_TimelineDao chart_TimelineDao;
    private MedicalRecord_AffixDao medicalRecord_AffixDao;
    private AlertDialog callDlg;
    private MedicalRecordDao medicalRecordDao;
    private MedicalRecord_DagnoseDao medicalRecord_DagnoseDao;
    private MediacalspecialityDao mediacalspecialityDao;
    private ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses;
    private View mHeaderView;
    private TextView department,
            encountertime, patientname, gender, age, diagnose, casecodetype, othercasecodetype,
            contactpersonname, cell, tel, email, patientoccupation, introducer, address, othermemo,
            basicinformation, mTextSumTime, idCard;

    private ImageView imgExpand, imgExpand_Base, imgExpand_Diagnosis, set_suifang_img;
    private LinearLayout lLayoutPatientInfo, lLayoutDiagnose, lLayoutBaseInfo;
    private ProgressBar set_suifang_pb;
    private boolean set_suifang_down;
    private boolean isExpand_Base = false;
    private boolean isExpand_Diagnosis = false;
    private String ocrmesege;
    private boolean isExpand = false;// 用于判断详情的展开状态
    /**
     * True while no audio is playing, so the next tap on the play icon starts playback. close()
     * resets it to true.
     */
    private boolean isplay = true;
    /**
     * Created once in setListener and reused each time share() shows its list of share targets.
     */
    private AlertDialog.Builder builder1;

    private ShareContent mPageContent;
    final Handler sharehandler = new Handler(Looper.getMainLooper());
    /**
     * Share target labels. share() maps index 0 to in-app sharing through NewShare and index 1 to
     * the SocialShare panel.
     */
    private final String[] items =
    {
            "青禾好友", "其他"
    };
    private MindManager mindManager;

    /**
     * Request code checked in onActivityResult. When a result arrives for it with data carrying a
     * non-empty uid, the uid is posted to handler as message 2.
     */
    private final int FLAG_OPER_CASE_ATTACHMENT = 0x00010086;
    private FrameLayout more_tv;
    /**
     * Used both as the request code for BrowseDossierMoreActivity and as the result code it must
     * return. When both match, onActivityResult finishes this screen too.
     */
    public final static int FLAG_MORE_SETINGS = 1;
    private UserTemplateFieldValueDao userTemplateFieldValueDao;
    private UserTempletFieldsDao userTempletFieldsDao;

    /*****************
     * 长按菜单
     ********************/
    private LongClickPopup _longClickPopup;
    /**
     * Stays 0 until the first onResume finds more than four filled patient-info lines. It is then
     * set to 1, so the initial collapse through changeViewDisplay happens once and later resumes
     * only update the icon's visibility.
     */
    private int flag = 0;
    /** 弹出菜单列表项标题 */
    private String[] _itemTitle = new String[]
    {
            "分组", "分享", "删除"
    };
    /** 弹出菜单列表项标题对应的图片id */
    private int[] _itemIconRes = new int[]
    {
            R.drawable.browse_groop, R.drawable.browse_share, R.drawable.browse_delete
    };
    /*****************
     * 长按菜单
     ********************/

    private int _selectPosition = 0;

    /**
     * Created in init only when the intent has a "msg" extra and the network is up.
     * getMedicalRecord and getdownloadOcrDataByMedicalRecord both use it, and they are started
     * only on that path after it is assigned.
     */
    private DownloadMedicalRecord downloadMedicalRecord;
    /**
     * Single progress dialog, created lazily by onCreateDialog(0) and reused on later calls.
     * GetOneDossiAsync dismisses it through this field.
     */
    private ProgressDialog mDialog;

    /**************** 音频文件播放 增加进度条 ******************/
    private SpeexPlayer splayer;
    /**
     * Clip length in seconds, parsed from timelength when playback starts. musichandler stops
     * playback once the elapsed count reaches it.
     */
    private int sumSeconds;
    private String timecal;
    /**
     * Drives the one-second playback ticks. It is set to null after every cancel, because a
     * cancelled java.util.Timer rejects new tasks, so play() has to build a fresh one.
     */
    private Timer timer;
    private PopupWindow popupWindow;
    /**************** 音频文件播放 增加进度条 ******************/

    private ArrayList<Friends> ckfriends = new ArrayList<Friends>();
    private ArrayList<BuddyGroup> ckgroups = new ArrayList<BuddyGroup>();

    /**
     * Starts as an empty record so header code and listeners have an object before initData loads
     * the real one. initData also falls back to a new empty record when the DAO finds nothing.
     */
    private MedicalRecord medicalRecord = new MedicalRecord();
    private ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<UserTemplateField>();
    /**
     * Template field values keyed by template field uid. showModifiedTemplateFieldValue replaces
     * it, and the patient-info click passes it to NewCaseActivity as "templateKeyValues".
     */
    private HashMap<String, Object> valueMap = new HashMap<String, Object>();
    /**
     * Views added to the header for template fields, remembered so the next
     * showModifiedTemplateFieldValue call can remove them before adding fresh ones. Without this,
     * each onResume would stack duplicate rows.
     */
    private List<View> templateFieldViews = new ArrayList<View>();

    /**
     * The order of calls matters. initView must come first because init and initData write into
     * the header views, and setListener needs all views found. The message posted at the end is
     * handled on the main looper after onCreate returns, and it fills the timeline list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_list);
        context = this;
        // getExtras() must return a bundle here. go() always supplies one, but any other launcher
        // must too.
        uid = getIntent().getExtras().getString("uid");
        ocrmesege = getIntent().getExtras().getString("ocrmesege");
        mindManager = new MindManager(this);
        caseModel = new CaseViewModel(context, uid);
        userTempletFieldsDao = new UserTempletFieldsDao(context);
        userTemplateFieldValueDao = new UserTemplateFieldValueDao(context);
        initView();
        init();
        setListener();
        // The full dossier download runs only when the launching intent carries an "ocrmesege"
        // extra. It shows progress dialog 0 while it runs.
        if (ocrmesege != null)
        {
            new GetOneDossiAsync().execute();
        }
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void initView()
    {
        newcases_back_img = (LinearLayout) findViewById(R.id.newcases_back_img);
        add_affix_img = (ImageView) findViewById(R.id.add_affix_img);
        more_tv = (FrameLayout) findViewById(R.id.more_tv);
        browse_list = (ListView) findViewById(R.id.browse_list);
        // The header is added before any adapter is set; handler sets the adapter later. Because
        // it sits at list position 0, every timeline row is shifted down by one position.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.browseheader, null);
        browse_list.addHeaderView(mHeaderView);
        browse_list.setCacheColorHint(0); // 避免改变数据，界面显示黑色选中的条目
        imgExpand = (ImageView) mHeaderView.findViewById(R.id.img_expand);
        imgExpand_Base = (ImageView) mHeaderView.findViewById(R.id.img_expand_base);
        imgExpand_Diagnosis = (ImageView) mHeaderView.findViewById(R.id.img_expand_diagnosis);
        department = (TextView) mHeaderView.findViewById(R.id.department);
        encountertime = (TextView) mHeaderView.findViewById(R.id.encountertime);
        patientname = (TextView) mHeaderView.findViewById(R.id.patientname);
        gender = (TextView) mHeaderView.findViewById(R.id.gender);
        age = (TextView) mHeaderView.findViewById(R.id.age);
        casecodetype = (TextView) mHeaderView.findViewById(R.id.casecodetype);
        othercasecodetype = (TextView) mHeaderView.findViewById(R.id.othercasecodetype);
        diagnose = (TextView) mHeaderView.findViewById(R.id.diagnose);
        basicinformation = (TextView) mHeaderView.findViewById(R.id.basicinformation);
        contactpersonname = (TextView) mHeaderView.findViewById(R.id.contactpersonname);
        cell = (TextView) mHeaderView.findViewById(R.id.cell);
        tel = (TextView) mHeaderView.findViewById(R.id.tel);
        email = (TextView) mHeaderView.findViewById(R.id.email);
        patientoccupation = (TextView) mHeaderView.findViewById(R.id.patientoccupation);
        introducer = (TextView) mHeaderView.findViewById(R.id.introducer);
        address = (TextView) mHeaderView.findViewById(R.id.address);
        othermemo = (TextView) mHeaderView.findViewById(R.id.othermemo);
        idCard = (TextView) mHeaderView.findViewById(R.id.idcard);
        set_remind_img = (ImageView) findViewById(R.id.set_remind_img);
        lLayoutPatientInfo = (LinearLayout) findViewById(R.id.lLayout_patient_info);
        lLayoutDiagnose = (LinearLayout) findViewById(R.id.lLayout_diagnose);
        lLayoutBaseInfo = (LinearLayout) findViewById(R.id.lLayout_basicinformation);
        set_suifang_img = (ImageView) findViewById(R.id.set_suifang_img);
        set_suifang_pb = (ProgressBar) findViewById(R.id.set_suifang_pb);
        set_suifang_pb.setVisibility(ProgressBar.GONE);
        lLayoutBaseInfo.setOnClickListener(BrowseDossierActivity.this);
        lLayoutDiagnose.setOnClickListener(BrowseDossierActivity.this);
        // A long press shows LongClickPopup centred on the row and registers this activity as its
        // click listener, so the popup's delete button reaches onClick with R.id.tv_del. The
        // stored index is position - 1, so a long press on the header stores -1, which onClick
        // rejects before indexing chart_Timelines.
        browse_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                _longClickPopup = new LongClickPopup(BrowseDossierActivity.this, null);
                _longClickPopup.initClickListener(BrowseDossierActivity.this);
                _longClickPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                _selectPosition = position - 1;
                return true;
            }
        });
        browse_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CountlyAgent.onEvent(context, "UMclickatimeline", "在浏览病历页");
                // A tap on the header (position 0) does nothing. Tapping row p opens
                // AttachmentActivity for the adapter item at p - 1 as event_uid, with request code
                // 5.
                if (position > 0)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, AttachmentActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("event_uid", newCasesListAdapter.getItem(position - 1));
                    ((Activity) context).startActivityForResult(intent, 5);
                }
            }
        });
    }

    /**
     * Builds the DAOs, handles a notification launch, registers the home-key receiver, loads the
     * header through initData and builds the share content. It may also start downloads and load
     * template fields. It must run after initView because initData writes into header views.
     */
    public void init()
    {
        medicalRecordDao = new MedicalRecordDao(context);
        uid = getIntent().getStringExtra("uid");
        action = getIntent().getStringExtra("action");
        if (action != null)
        {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // action must be a numeric string, since Integer.parseInt throws NumberFormatException
            // otherwise. Once the notification is cancelled, a record whose status is "0" gets a
            // toast and finish(). finish() only schedules the close, so the rest of init still
            // runs.
            nm.cancel(Integer.parseInt(action));
            MedicalRecord medicalRecord = medicalRecordDao.findMedicalRecord(uid);
            String status = medicalRecord.getStatus();
            if (status.equals("0"))
            {
                Toast.makeText(context, "该病历已经删除", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        }
        // The receiver is registered only when the passcode lock is on. onDestroy wraps
        // unregisterReceiver in a try because it runs either way, and unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (AppUseStateShareService.getInstance(context).isOpenMyPD())
        {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homePressReceiver, homeFilter);
        }
        CountlyAgent.setDebugMode(false);
        medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
        event_Attach_RDao = new Event_Attach_RDao(context);
        mediacalspecialityDao = new MediacalspecialityDao(context);
        medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(context);
        chart_TimelineDao = new Chart_TimelineDao(context);
        medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();
        initData();
        registerForContextMenu(browse_list);
        // Built after initData so gender, age and the joined diagnosis text come from the loaded
        // record. The record uid is appended to the share link.
        mPageContent = new ShareContent("青禾病历夹",
                "我用“青禾病历夹”记录了一个病历，分享给你：患者" + medicalRecord.getGender() +
                        medicalRecord.getAge() + medicalRecord.getAgeunit()
                        + diagnose.getText().toString(),
                "http://share.example/" + medicalRecord.getUid());
        clientID = SocialConfig.getInstance(this).getClientId(MediaType.WEIXIN);
        // Downloads run only for a "msg" launch while the network is up. The full record is
        // fetched only when the affix DAO finds nothing for this uid, while OCR data is always
        // fetched. Each non-null result is saved and triggers handler message 1.
        if (getIntent().getStringExtra("msg") != null && NetworkUtils.isNetworkConnected(context))
        {
            downloadMedicalRecord = new DownloadMedicalRecord(context);
            if (medicalRecord_AffixDao.findId(uid) == null)
            {
                new getMedicalRecord().execute();
            }
            new getdownloadOcrDataByMedicalRecord().execute();
        }
        // Template fields are shown only for signed-in users. The field definitions are read once
        // here, but their values are reloaded on every showModifiedTemplateFieldValue call.
        if (!Util.hasNotLogin(context))
        {
            userTemplateFieldList = userTempletFieldsDao.getAllUserTempletFields();
            showModifiedTemplateFieldValue();
        }
    }

    /**
     * Fills the header from the local database. Util.hasNotLogin picks the noUser DAO variants for
     * signed-out use. It runs from init and again from every onResume, so edits made in child
     * screens appear when the user comes back.
     */
    private void initData()
    {
        if (Util.hasNotLogin(context))
        {
            medicalRecord = medicalRecordDao.noUserfindMedicalRecord(uid);
        }
        else
        {
            medicalRecord = medicalRecordDao.findMedicalRecord(uid);
        }
        // Null means no row was found. An empty record keeps the getter calls below from throwing.
        if (medicalRecord == null)
        {
            medicalRecord = new MedicalRecord();
        }
        if (medicalRecord.getPatientName() != null && medicalRecord.getPatientName().length() > 0)
        {
            patientname.setText(medicalRecord.getPatientName());
        }
        else
        {
            patientname.setText(getResources().getString(R.string.recordview_patient_noname));
        }
        if (medicalRecord.getGender() != null && medicalRecord.getGender().length() > 0)
        {
            gender.setVisibility(View.VISIBLE);
            gender.setText(medicalRecord.getGender());
        }
        else
        {
            gender.setVisibility(View.GONE);
        }

        updateAge();

        if (StringUtils.isBlank(medicalRecord.getCaseCodeType())
                || StringUtils.isBlank(medicalRecord.getCaseCode()))
        {
            casecodetype.setVisibility(View.GONE);
            casecodetype.setText("");
        }
        else
        {
            casecodetype.setText(medicalRecord.getCaseCodeType() + ": " + medicalRecord.getCaseCode());
        }

        if (StringUtils.isBlank(medicalRecord.getOtherCaseCodeType())
                || StringUtils.isBlank(medicalRecord.getOtherCaseCode()))
        {
            othercasecodetype.setVisibility(View.GONE);
            othercasecodetype.setText("");
        }
        else
        {
            othercasecodetype.setText(medicalRecord.getOtherCaseCodeType() + ": "
                    + medicalRecord.getOtherCaseCode());
        }
        medicalRecord_Diagnoses.clear();
        if (Util.hasNotLogin(context))
        {
            medicalRecord_Diagnoses = medicalRecord_DagnoseDao.noUserfindMedicalRecord_Diagnose(uid);
        }
        else
        {
            medicalRecord_Diagnoses = medicalRecord_DagnoseDao.findMedicalRecord_Diagnose(uid);
        }
        // Each diagnosis is appended with a leading comma and the first character is dropped
        // afterwards. For example, diagnoses "A" and "B" build ",A,B", which is shown as "A,B".
        // With no diagnoses the string stays empty and the fixed "none" label is shown instead.
        String str = "";
        if (medicalRecord_Diagnoses.size() > 0)
        {
            for (int i = 0; i < medicalRecord_Diagnoses.size(); i++)
            {
                str += "," + medicalRecord_Diagnoses.get(i).getDiagnose();
            }
        }
        if (str.length() > 0)
        {
            diagnose.setText(str.substring(1, str.length()));
        }
        else
        {
            diagnose.setText("诊断无");
        }
        if (medicalRecord.getBasicInformation() != null
                && medicalRecord.getBasicInformation().length() > 0)
        {
            basicinformation.setText(medicalRecord.getBasicInformation());
        }
        else
        {
            basicinformation.setText("");
        }
        // The ID card line follows the same rule as the contact lines below: label plus value when
        // the value is non-empty, otherwise the view is hidden and cleared.
        initIdCardInfo(medicalRecord.getIDCardNumber());
        if (medicalRecord.getContactPersonName() != null
                && medicalRecord.getContactPersonName().length() > 0)
        {
            contactpersonname.setText(getResources().getString(
                    R.string.recordview_patient_contactperson)
                    + medicalRecord.getContactPersonName());
        }
        else
        {
            contactpersonname.setVisibility(View.GONE);
            contactpersonname.setText("");
        }
        if (medicalRecord.getCell() != null && medicalRecord.getCell().length() > 0)
        {
            cell.setText(getResources().getString(R.string.recordview_patient_mobile)
                    + medicalRecord.getCell());
        }
        else
        {
            cell.setVisibility(View.GONE);
            cell.setText("");
        }
        if (medicalRecord.getTel() != null && medicalRecord.getTel().length() > 0)
        {
            tel.setText(getResources().getString(R.string.recordview_patient_telephone)
                    + medicalRecord.getTel());
        }
        else
        {
            tel.setVisibility(View.GONE);
            tel.setText("");
        }
        if (medicalRecord.getEmail() != null && medicalRecord.getEmail().length() > 0)
        {
            email.setText(getResources().getString(R.string.recordview_patient_email)
                    + medicalRecord.getEmail());
        }
        else
        {
            email.setVisibility(View.GONE);
            email.setText("");
        }
        if (medicalRecord.getPatientOccupation() != null
                && medicalRecord.getPatientOccupation().length() > 0)
        {
            patientoccupation.setText(getResources().getString(R.string.recordview_patient_job)
                    + medicalRecord.getPatientOccupation());
        }
        else
        {
            patientoccupation.setVisibility(View.GONE);
            patientoccupation.setText("");
        }
        if (medicalRecord.getIntroducer() != null && medicalRecord.getIntroducer().length() > 0)
        {
            introducer.setText(getResources().getString(R.string.recordview_patient_introducer)
                    + medicalRecord.getIntroducer());
        }
        else
        {
            introducer.setVisibility(View.GONE);
            introducer.setText("");
        }
        if (medicalRecord.getAddress() != null && medicalRecord.getAddress().length() > 0)
        {
            address.setText(getResources().getString(R.string.recordview_patient_address)
                    + medicalRecord.getAddress());
        }
        else
        {
            address.setVisibility(View.GONE);
            address.setText("");
        }
        if (medicalRecord.getOtherMemo() != null && medicalRecord.getOtherMemo().length() > 0)
        {
            othermemo.setText(getResources().getString(R.string.recordview_patient_extrainfo)
                    + medicalRecord.getOtherMemo());
        }
        else
        {
            othermemo.setVisibility(View.GONE);
            othermemo.setText("");
        }

        // The department line shows the name that mediacalspecialityDao.findParentname returns for
        // the record's department value. The encounter time gets a fixed suffix.
        department.setText(mediacalspecialityDao.findParentname(medicalRecord.getDepartment()));
        encountertime.setText(medicalRecord.getEncounterTime() + "就诊");

    }

    private void initIdCardInfo(String idCardNumber)
    {
        if (idCardNumber != null && idCardNumber.length() > 0)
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
     * A blank age hides the view. Otherwise the number comes from Util.getAgeInt. The unit is the
     * record's own ageunit when it is non-blank after trimming, and otherwise it is taken from the
     * age string through Util.getAgeunit. When getAgeInt yields "0", the view's text is left
     * untouched.
     */
    private void updateAge()
    {
        if (StringUtils.isBlank(medicalRecord.getAge()))
        {
            age.setVisibility(View.GONE);
        }
        else
        {
            String ageStr = medicalRecord.getAge();
            if (!Util.getAgeInt(ageStr).equals("0"))
            {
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
     * Wires the header, toolbar and follow-up clicks. It also creates builder1, which share()
     * relies on, so share must not run before this.
     */
    private void setListener()
    {
        newcases_back_img.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // When the screen came from a notification and Util.isSave() is false,
                // SlidingActivity is started before this screen closes.
                if (action != null && !Util.isSave())
                {
                    Intent intent = new Intent(context, SlidingActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        add_affix_img.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMaddtimeline", "在浏览病历页");
                Intent intent = new Intent(context, AttachmentActivity.class);
                // flag is 1 when the record already has timeline rows and 0 when it has none. It
                // is passed to AttachmentActivity along with an empty event_uid for a new entry.
                int flag = 0;
                if (chart_Timelines != null && !chart_Timelines.isEmpty())
                {
                    flag = 1;
                }
                intent.putExtra("flag", flag);
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", "");
                startActivity(intent);
            }
        });

        more_tv.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMmore", "");
                // The More screen gets the record and the current diagnosis text. It is started
                // for a result so it can close this screen by returning FLAG_MORE_SETINGS.
                Intent moreIntent = new Intent(BrowseDossierActivity.this,
                        BrowseDossierMoreActivity.class);
                moreIntent.putExtra("uid", uid);
                moreIntent.putExtra("medicalRecord", medicalRecord);
                moreIntent.putExtra("diagnose", diagnose.getText().toString());
                startActivityForResult(moreIntent, FLAG_MORE_SETINGS);
            }
        });

        imgExpand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeViewDisplay();
            }
        });

        imgExpand_Base.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isExpand_Base)
                {
                    // setTextViewShowLines reads isExpand_Base before it is flipped, so both
                    // branches make the same call. For example, with 8 measured lines and
                    // isExpand_Base false, all 8 lines and the close icon are shown, and the flag
                    // then becomes true. The next tap goes back to 5 lines.
                    setTextViewShowLines(basicinformation, imgExpand_Base, lineCountBase, 0);

                    isExpand_Base = false;
                }
                else
                {
                    setTextViewShowLines(basicinformation, imgExpand_Base, lineCountBase, 0);

                    isExpand_Base = true;
                }
            }
        });

        imgExpand_Diagnosis.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isExpand_Diagnosis)
                {
                    // Same toggle as the base block, but for the diagnosis text. It passes flag 1
                    // so setTextViewShowLines uses isExpand_Diagnosis and lineCountDiagnose.
                    setTextViewShowLines(diagnose, imgExpand_Diagnosis, lineCountDiagnose, 1);

                    isExpand_Diagnosis = false;
                }
                else
                {
                    setTextViewShowLines(diagnose, imgExpand_Diagnosis, lineCountDiagnose, 1);

                    isExpand_Diagnosis = true;
                }
            }
        });

        builder1 = new AlertDialog.Builder(BrowseDossierActivity.this);
        set_remind_img.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // If the record already has reminders, the manage screen opens. Otherwise
                // AddRemindActivity opens with an empty "uid" and the record uid as
                // "reminditemid". Both use request code 5.
                ArrayList<User_Remind> remindtimes = mindManager.getRemindTimes(uid);
                if (remindtimes.size() > 0)
                {
                    Intent intent = new Intent(BrowseDossierActivity.this, RemindManageActivity.class);
                    intent.putExtra("uid", uid);
                    startActivityForResult(intent, 5);
                }
                else
                {
                    Intent intent = new Intent(context, AddRemindActivity.class);
                    intent.putExtra("uid", "");
                    intent.putExtra("reminditemid", uid);
                    intent.putExtra("source", "创建病历");
                    startActivityForResult(intent, 5);
                }
            }
        });

        cell.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The action dialog opens only when the trimmed number has more than one
                // character.
                if (medicalRecord.getCell().trim().length() > 1)
                {
                    handleCellClick();
                }
            }
        });

        lLayoutPatientInfo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, NewCaseActivity.class);
                intent.putExtra("uid", uid);
                // valueMap is a HashMap, which is Serializable, so it can travel as an intent
                // extra. "from" 1 tells NewCaseActivity where it was opened from.
                intent.putExtra("templateKeyValues", valueMap);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });

        set_suifang_img.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(context, "UMgofollowup", "查看随访");
                // The checks run in a fixed order. A chat launch only finishes this screen, a
                // sample record shows the schematic, and a signed-out user gets the login dialog.
                // When Util.needActiveOrComplete is true nothing more happens here. Offline users
                // go straight to adding a patient, and only the online case asks the server for an
                // existing patient.
                if (isFromChat())
                {
                    finish();
                }
                else
                {
                    if (medicalRecord.isSampleRecord())
                    {
                        Intent intent = new Intent(context, FollowUpSchematicActivity.class);
                        startActivity(intent);
                    }
                    else if (Util.hasNotLogin(context))
                    {
                        DialogUtil.showPicLoginDialog(BrowseDossierActivity.this, LoginAccessDialog.FOLLOW_UP);
                    }
                    else if (Util.needActiveOrComplete(context))
                    {
                        return;
                    }
                    else if (!NetworkUtils.isNetworkConnected(context))
                    {
                        goToAddPatientScreen();
                    }
                    else
                    {
                        loadPatientInfo();
                    }
                }
            }
        });
    }

    private boolean isFromChat()
    {
        return getIntent().getExtras().getBoolean("isFromChat");
    }

    private void goToAddPatientScreen()
    {
        Intent addFollowUpPatientIntent = new Intent(context,
                AddFollowUpPatientActivity.class);
        startActivity(addFollowUpPatientIntent);
    }

    private void loadPatientInfo()
    {
        new LoadPatientIdTask().execute();
    }

    /**
     * Asks the server which follow-up patient is linked to this record and opens that chat. An
     * invalid response, a blank id or the id "0" leads to the add-patient screen instead. The
     * loading indicator is shown before the request and dismissed before the decision.
     */
    private class LoadPatientIdTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            ProgressDialogWrapper.showLoading(context);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return HttpServese.getPatientByMedicalRecord(uid);
        }

        @Override
        protected void onPostExecute(String result)
        {
            ProgressDialogWrapper.dismissLoading();
            if (BaseJsonResult.isValid(result))
            {
                String patientId = getPatientId(result);
                if (!StringUtils.isBlank(patientId) &&
                        !"0".equalsIgnoreCase(patientId))
                {
                    goToChatScreen(patientId);
                }
                else
                {
                    goToAddPatientScreen();
                }
            }
            else
            {
                goToAddPatientScreen();
            }
        }
    }

    private void goToChatScreen(String patientId)
    {
        Intent intent = new Intent(context, FollowupChatActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("patientName", medicalRecord.getPatientName());
        startActivity(intent);
    }

    /**
     * Expects a JSON object with an "obj" object holding "patientid". Any parse failure is printed
     * and leaves StringUtils.EMPTY_STRING, which LoadPatientIdTask treats as no patient.
     */
    private String getPatientId(String result)
    {
        String patientId = StringUtils.EMPTY_STRING;
        try
        {
            JSONObject json = new JSONObject(result);
            JSONObject obj = json.getJSONObject("obj");
            patientId = obj.getString("patientid");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return patientId;
    }

    private void callPhone()
    {
        // ACTION_CALL places the call directly instead of opening the dialer, and Android requires
        // the CALL_PHONE permission for it.
        Uri uri = Uri.parse("tel:" + medicalRecord.getCell().trim());
        Intent call = new Intent(Intent.ACTION_CALL, uri);
        startActivity(call);
    }

    private void sendSms()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the trimmed number.
        intent.setData(Uri.parse("smsto:" + medicalRecord.getCell().trim()));
        startActivity(intent);
    }

    private void handleCellClick()
    {
        String[] names =
        {
                "拨打电话", "发短信"
        };
        // Item 0 places a call and item 1 opens SMS, and each logs its own event first.
        // setCanceledOnTouchOutside is applied to the dialog that show() returned, after it is
        // already visible.
        callDlg = new AlertDialog.Builder(this).setItems(names,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                CountlyAgent.onEvent(context, "UMbrowsecell", "拨打电话");
                                callPhone();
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

    /**
     * Sorts timeline rows in descending order: itemnumorder first, then itemdate, then createtime
     * to break ties. It compares the second argument against the first, so an entry with order "2"
     * comes before one with order "1".
     */
    public class ComparatorUser implements Comparator
    {
        public int compare(Object arg0, Object arg1)
        {
            Chart_Timeline user0 = (Chart_Timeline) arg0;
            Chart_Timeline user1 = (Chart_Timeline) arg1;
            // 首先比较itemnumorder,如果itemnumorder相同，则比较itemdate;
            int flag = user1.getItemnumorder().compareTo(user0.getItemnumorder());
            if (flag == 0)
            {
                flag = user1.getItemdate().compareTo(user0.getItemdate());
                if (flag == 0)
                {
                    flag = user1.getCreatetime().compareTo(user0.getCreatetime());
                }
            }
            return flag;
        }
    }

    /**
     * @功能 排序
     */
    private void sort_chart_TimeLines()
    {
        ComparatorUser comparator = new ComparatorUser();
        Collections.sort(chart_Timelines, comparator);

    }

    /**
     * Flips isExpand and then sets visibility for header children from index 2 up to, but not
     * including, the last child. Each child in that range is cast to TextView, so only TextViews
     * may be placed there. Collapsing keeps at most four non-empty lines visible, while expanding
     * shows every non-empty line.
     */
    protected void changeViewDisplay()
    {
        int count = lLayoutPatientInfo.getChildCount();
        if (isExpand)
        {
            isExpand = false;
            imgExpand.setImageResource(R.drawable.dossier_info_close);

            for (int i = 0; i < count - 1; i++)
            {
                if (i > 1)
                {
                    TextView textView = (TextView) lLayoutPatientInfo.getChildAt(i);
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
            imgExpand.setImageResource(R.drawable.dossier_info_open);
            int showCount = 0;

            for (int i = 0; i < count - 1; i++)
            {
                if (i > 1)
                {
                    TextView textView = (TextView) lLayoutPatientInfo.getChildAt(i);
                    int length = textView.getText().length();
                    // showCount starts at 0 and accepts values up to 3, so four lines stay
                    // visible. For example, with six filled lines the first four are shown and the
                    // last two are hidden.
                    if (length > 0 && showCount <= 3)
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

    /**
     * Scans the same child range as changeViewDisplay and returns true as soon as a fifth
     * non-empty TextView is found. It also makes each non-empty line it passes visible, which
     * onResume relies on before deciding whether to collapse.
     */
    private boolean isShowPatientinfoExpand()
    {
        int count = lLayoutPatientInfo.getChildCount();
        int showCount = 0;
        for (int i = 2; i < count - 1; i++)
        {
            View child = lLayoutPatientInfo.getChildAt(i);
            if (child instanceof TextView)
            {
                int length = ((TextView) child).getText().toString().length();
                if (length > 0)
                {
                    child.setVisibility(View.VISIBLE);
                    showCount++;
                    if (showCount > 4)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds and shows the audio popup for one clip. The play controls are wired only when
     * FileUtils.getFilePath reports the file. timelength must be a number of seconds, because
     * Integer.parseInt throws otherwise. The label shows the total time first and "00:00" as the
     * elapsed part.
     */
    public void openMusicPopupwin(final Context context, final String filepath, final String timelength)
    {
        ViewGroup menuView = (ViewGroup) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.musicview_pop, null, true);
        audiu_img = (ImageView) menuView.findViewById(R.id.audiu_img);
        mTextSumTime = (TextView) menuView.findViewById(R.id.audiu_tv);
        if (FileUtils.getFilePath(filepath))
        {
            timecal = Util.cal(Integer.parseInt(timelength)) + "/00:00";
            setTime(mTextSumTime, timecal);
            audiu_img.setVisibility(View.VISIBLE);
            mTextSumTime.setVisibility(View.VISIBLE);

            audiu_img.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isplay)
                    {
                        isplay = false;
                        audiu_img.setBackgroundResource(R.drawable.pause_p);
                        mTextSumTime.setTextColor(getResources().getColor(R.color.audio_playing));
                        sumSeconds = Integer.parseInt(timelength);
                        play(filepath);
                    }
                    else
                    {
                        isplay = true;
                        if (splayer != null)
                        {
                            close();
                        }
                    }
                }
            });
        }
        // The popup is as wide as its parent and as tall as browse_musicpp_h. It is anchored under
        // more_tv and then shifted up by its own height so it overlaps the anchor.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
                getResources().getDimensionPixelSize(R.dimen.browse_musicpp_h));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(findViewById(R.id.more_tv), 0,
                -getResources().getDimensionPixelSize(R.dimen.browse_musicpp_h));
        popupWindow.update();
        // Dismissing the popup in any way stops playback once a player exists. Otherwise the audio
        // and timer would keep running with the popup gone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                popupWindow.dismiss();
                if (splayer != null)
                {
                    close();
                }
            }
        });
        // Any touch on the popup content dismisses it and consumes the event, and the dismiss
        // listener then stops playback.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * Elapsed playback seconds. play() resets it to 0, and the timer thread increments it once a
     * second.
     */
    private int seconds = 1;

    /**
     * Runs on the main thread for each timer tick and updates the label as total/elapsed. When
     * elapsed reaches sumSeconds, it cancels and clears the timer, dismisses the popup and calls
     * close(). For a 3-second clip, ticks arrive at seconds 1, 2 and 3, and the third tick stops
     * playback.
     */
    final Handler musichandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {

            if (seconds >= sumSeconds)
            {
                timer.cancel();
                timer = null;
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                }
                close();
            }
            timecal = Util.cal(sumSeconds) + "/"
                    + Util.cal(seconds);
            setTime(mTextSumTime, timecal);
            return false;
        }
    });

    /**
     * Starts only when there is no player or it is idle, so repeated taps while audio plays do
     * nothing. A new SpeexPlayer is made for the path on each start. The tick task waits 1000 ms
     * before its first run and repeats every 1000 ms, and it touches the UI only by posting to
     * musichandler.
     */
    private void play(String mInputStream)
    {
        if (splayer == null || !splayer.isPlaying())
        {
            if (splayer == null || !splayer.isPlaying())
            {
                splayer = new SpeexPlayer(mInputStream);
                splayer.startPlay();
            }
            if (timer == null)
            {
                timer = new Timer();
            }
            seconds = 0;
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    seconds++;
                    musichandler.sendEmptyMessage(0);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Resets the play icon, label colour and label, stops the player if it is playing, and cancels
     * the timer. It dereferences audiu_img, mTextSumTime and splayer, so it may only run after
     * openMusicPopupwin has built the views and play has created a player.
     */
    public void close()
    {
        isplay = true;
        audiu_img.setBackgroundResource(R.drawable.play_n);
        mTextSumTime.setTextColor(getResources().getColor(R.color.audio_stoped));
        timecal = Util.cal(sumSeconds) + "/00:00";
        setTime(mTextSumTime, timecal);
        if (splayer.isPlaying())
        {
            splayer.stopPlay();
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void setTime(TextView tv, String t)
    {
        tv.setText(t);
    }

    /**
     * Adds a single delete item with id 1, and only when a user id is set (not 0) and the pressed
     * row is not the header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.w(BrowseDossierActivity.class.getSimpleName(), "上下文菜单");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;
        if (Util.getUserId(context) != 0)
        {
            if (listIndex > 0)
            {
                menu.setHeaderTitle("请选择您的操作");
                menu.add(Menu.NONE, 1, Menu.NONE, "删除");
            }
        }

    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        Log.w(BrowseDossierActivity.class.getSimpleName(), "删除1");
        // info.position counts the header, so the timeline index below is listIndex - 1. Rows
        // whose uid is "0" are skipped.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int listIndex = info.position;
        int itemID = item.getItemId();
        switch (itemID)
        {
            case 1:
                new android.app.AlertDialog.Builder(context)
                        .setMessage("将在本地和云端删除该病历附件，确定删除吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (!chart_Timelines.get(listIndex - 1).getUid()
                                        .equals("0"))
                                {
                                    // Deleting marks the timeline row, each of its attachments and
                                    // each attachment relation with a new status. It then raises
                                    // the record version by 2 and reloads the list through message
                                    // 1. findVer must return a numeric string here, since
                                    // Integer.parseInt throws otherwise.
                                    chart_TimelineDao
                                            .updateChart_TimelineStatus(chart_Timelines.get(
                                                    listIndex - 1).getUid());
                                    medicalRecord_Affixs = medicalRecord_AffixDao
                                            .findAllMa_in_Ea(
                                                    chart_Timelines.get(listIndex - 1).getUid(), uid);
                                    for (MedicalRecord_Affix medicalRecord_Affix : medicalRecord_Affixs)
                                    {
                                        medicalRecord_AffixDao
                                                .updateMedicalRecord_AffixStatus(medicalRecord_Affix
                                                        .getUid());
                                        event_Attach_RDao.updateEvent_Attach_RStatus(medicalRecord_Affix
                                                .getUid());
                                    }
                                    medicalRecordDao.updateVersion(
                                            uid,
                                            ""
                                                    + (Integer.parseInt(medicalRecordDao
                                                    .findVer(uid)) + 2));
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Only id 0 is handled here. It returns the same indeterminate ProgressDialog every time,
     * creating it on first use and storing it in the mDialog field. The local variable of the same
     * name is only the return value.
     */
    @Override
    protected synchronized Dialog onCreateDialog(int id)
    {
        Dialog mDialog = null;
        switch (id)
        {
            case 0:
                if (this.mDialog == null)
                {
                    this.mDialog = new ProgressDialog(this);
                    this.mDialog.setMessage(getResources().getString(R.string.recordview_waitting));
                    this.mDialog.setIndeterminate(true);
                }
                mDialog = this.mDialog;
                break;
            default:
                mDialog = super.onCreateDialog(id);
                break;
        }
        return mDialog;
    }

    /**
     * A pending passcode screen is checked first, and if it opens, this screen is already
     * finishing, so nothing else runs. Otherwise the header is reloaded. When Util.isSave() is
     * set, template values are refreshed, the version rises by 2 (only if a version exists) and
     * the timeline is reloaded.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        CountlyAgent.onResume(context);
        if (willOpenPassCodeScreen())
        {
            return;
        }
        initData();
        if (Util.isSave())
        {
            showModifiedTemplateFieldValue();
            if (medicalRecordDao.findVer(uid) != null)
            {
                medicalRecordDao.updateVersion(
                        uid,
                        ""
                                + (Integer.parseInt(medicalRecordDao
                                .findVer(uid)) + 2));
            }
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        if (flag == 0)
        {
            // On the first resume with more than four filled lines, the expand icon is shown and
            // changeViewDisplay collapses the block, since isExpand is still false. Later resumes
            // only show or hide the icon.
            if (isShowPatientinfoExpand())
            {
                imgExpand.setVisibility(View.VISIBLE);
                flag = 1;
                changeViewDisplay();
            }
            else
            {
                imgExpand.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (!isShowPatientinfoExpand())
            {
                imgExpand.setVisibility(View.INVISIBLE);
            }
            else
            {
                imgExpand.setVisibility(View.VISIBLE);
            }
        }

        // Posting to the views delays the measurement until after layout. getLineCount returns 0
        // on a view that has not been laid out, which would hide the expand icons. Each MyOpenTask
        // reports its count to handler as message 1001 or 1002.
        basicinformation.post(new Runnable()
        {
            public void run()
            {
                new MyOpenTask(1001).start();
            }
        });

        diagnose.post(new Runnable()
        {
            public void run()
            {
                new MyOpenTask(1002).start();
            }
        });
    }

    /**
     * Util.isOpenpw() is set by homePressReceiver when the home key is pressed. When the passcode
     * lock is on, the flag is cleared, OpenPdActivity is started and this screen finishes, and
     * true tells onResume to stop.
     */
    private boolean willOpenPassCodeScreen()
    {
        if (Util.isOpenpw())
        {
            if (AppUseStateShareService.getInstance(context).isOpenMyPD())
            {
                Util.setOpenpw(false);
                Intent intent = new Intent();
                intent.setClass(context, OpenPdActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        if (homePressReceiver != null)
        {
            try
            {
                unregisterReceiver(homePressReceiver);
            }
            catch (Exception e)
            {
                ;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CountlyAgent.onPause(context);
    }

    /**
     * The positions follow the popup's order: 0 opens group selection with the record's current
     * group name, 1 shares and 2 deletes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (position)
        {
            case 0:
                MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(
                        context);
                String groupName = medicalRecord_ManageGroupDao.findGroupName(medicalRecord
                        .getGroupid());
                Intent intent = new Intent(this, SelectedGroupActivity.class);
                intent.putExtra("checked_groupname", groupName);
                intent.putExtra("uid", uid);
                intent.putExtra("MedicalRecord", medicalRecord);
                startActivity(intent);
                break;
            case 1:
                share();
                break;
            case 2:
                delete();
                break;
        }
    }

    /**
     * Sharing needs a signed-in user and a record that has been uploaded; an upload status of "0"
     * only shows a hint. After the confirm dialog, builder1 lists the share targets from items.
     */
    private void share()
    {
        if (Util.hasNotLogin(context))
        {
            DialogUtil.showPicLoginDialog(context, LoginAccessDialog.SHARE);
        }
        else if (Util.needActiveOrComplete(context))
        {
            return;
        }
        else
        {
            if (medicalRecord.getUploadStatus().equals("0"))
            {
                ToastWrapper.showText(context, "该病历还未上传。 建议您连接WiFi网络，待自动上传该病历后，继续分享。");
            }
            else
            {
                AlertDialog.Builder deletebuilder = new AlertDialog.Builder(context);
                String msg = getResources().getString(R.string.recordshare_dlg_msg);
                String confirm = getResources()
                        .getString(R.string.recordshare_dlg_confirm);
                final String title = getResources().getString(
                        R.string.recordshare_dlg_title);
                deletebuilder.setMessage(msg)
                        .setPositiveButton(confirm,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        builder1.setTitle(title).setItems(items,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog,
                                                            int i)
                                                    {
                                                        switch (i)
                                                        {
                                                            case 0:
                                                                // Sign-in is checked again because the list is shown
                                                                // after a further dialog. The in-app share passes
                                                                // the ckfriends and ckgroups lists and the uid to
                                                                // NewShare, and this screen then finishes.
                                                                if (Util.hasNotLogin(context))
                                                                {
                                                                    DialogUtil.showPicLoginDialog(context,
                                                                            LoginAccessDialog.SHARE);
                                                                }
                                                                else if (Util.needActiveOrComplete(context))
                                                                {
                                                                    return;
                                                                }
                                                                else
                                                                {
                                                                    Intent it = new Intent(context, NewShare.class);
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putSerializable(
                                                                            "ckfriends", ckfriends);
                                                                    bundle.putSerializable(
                                                                            "ckgroups", ckgroups);
                                                                    bundle.putString(
                                                                            "uid", uid);
                                                                    it.putExtras(bundle);
                                                                    startActivity(it);
                                                                    finish();
                                                                }
                                                                break;
                                                            case 1:
                                                                // 第三方分享
                                                                SocialShare.getInstance(context,
                                                                        clientID)
                                                                        .show(getWindow().getDecorView(),
                                                                                mPageContent,
                                                                                SocialShare.UIWidgetStyle.DEFAULT,
                                                                                new DefaultListener());
                                                                break;
                                                        }
                                                    }
                                                }).show();
                                    }
                                }).show();
            }
        }
    }

    /**
     * Records that belong to a system user id cannot be deleted and get a toast instead. On
     * confirm, reminders for the record are stopped and the record is deleted with its version
     * raised by 2. Util.setSave(true) is then set so other screens reload on resume, and this
     * screen closes.
     */
    private void delete()
    {
        String userID = MedicalRecordDao.getInstance(context).findUserId(uid);
        if (SystemUtils.isNotSystemUserID(userID))
        {
            AlertDialog.Builder deletebuilder = new AlertDialog.Builder(context);
            deletebuilder
                    .setMessage(
                            context.getResources().getString(R.string.recordremove_dlg_ask))
                    .setNegativeButton(
                            getResources().getString(R.string.recordremove_dlg_cancel),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                    .setPositiveButton(
                            getResources().getString(R.string.recordremove_dlg_confirm),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    mindManager.stopremind(uid);
                                    medicalRecordDao.delete(uid, "" +
                                            (Integer.parseInt(medicalRecordDao.findVer(uid)) + 2));
                                    Util.setSave(true);
                                    finish();
                                }
                            }).show();
        }
        else
        {
            ToastWrapper.showText(context, context.getResources().getString(R.string.demo_record_not_del_msg));
        }
    }

    /**
     * Handles the diagnosis block (DiagnosisActivity, request 4), the basic-information block
     * (BaseInformationActivity with the record) and the long-press popup's delete button.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lLayout_diagnose:
                Intent intent = new Intent();
                intent.setClass(context, DiagnosisActivity.class);
                intent.putExtra("uid", uid);
                startActivityForResult(intent, 4);
                break;
            case R.id.lLayout_basicinformation:
                Intent intent1 = new Intent(context, BaseInformationActivity.class);
                intent1.putExtra("info", medicalRecord);
                intent1.putExtra("uid", uid);
                startActivity(intent1);
                break;
            case R.id.tv_del:
                if (_longClickPopup != null)
                {
                    _longClickPopup.dismiss();
                }
                // _selectPosition is -1 after a long press on the header, so that case is skipped.
                // The same status updates run as in the context-menu delete, with the addition of
                // Util.setSave(true).
                if (_selectPosition >= 0 && !chart_Timelines.get(_selectPosition).getUid().equals("0"))
                {
                    chart_TimelineDao
                            .updateChart_TimelineStatus(chart_Timelines.get(_selectPosition)
                                    .getUid());
                    medicalRecord_Affixs = medicalRecord_AffixDao
                            .findAllMa_in_Ea(chart_Timelines.get(_selectPosition).getUid(), uid);
                    for (MedicalRecord_Affix medicalRecord_Affix : medicalRecord_Affixs)
                    {
                        medicalRecord_AffixDao.updateMedicalRecord_AffixStatus(medicalRecord_Affix
                                .getUid());
                        event_Attach_RDao.updateEvent_Attach_RStatus(medicalRecord_Affix.getUid());
                    }
                    Util.setSave(true);
                    medicalRecordDao.updateVersion(uid, ""
                            + (Integer.parseInt(medicalRecordDao.findVer(uid)) + 2));
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == FLAG_OPER_CASE_ATTACHMENT && data != null)
        {
            // The uid returned by the attachment screen replaces the field. Only a non-null,
            // non-empty value is posted as message 2.
            uid = data.getExtras().getString("uid");
            if (uid != null && !uid.equals(""))
            {
                Message msg = new Message();
                msg.obj = uid;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
        if (requestCode == FLAG_MORE_SETINGS && resultCode == FLAG_MORE_SETINGS)
        {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Main-thread handler shared by the whole screen. Message 1 reloads timeline rows for the
     * current login state, sorts them and binds a new adapter. Message 2 binds the list that
     * caseModel returns for a uid. Messages 1001 and 1002 carry measured line counts in arg1.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    chart_Timelines.clear();
                    if (Util.hasNotLogin(context))
                    {
                        chart_Timelines = chart_TimelineDao.noUserfindAllGroup_Attachtype(uid);
                        sort_chart_TimeLines();
                    }
                    else
                    {
                        chart_Timelines = chart_TimelineDao.findAllGroup_Attachtype(uid);
                        sort_chart_TimeLines();
                    }
                    newCasesListAdapter = new NewCasesListAdapter(context, chart_Timelines);
                    browse_list.setAdapter(newCasesListAdapter);
                    break;
                case 2:
                    String uid = (String) msg.obj;
                    chart_Timelines = caseModel.handelMessage(uid);
                    chart_Timelines.clear();
                    newCasesListAdapter = new NewCasesListAdapter(context, chart_Timelines);
                    browse_list.setAdapter(newCasesListAdapter);
                    break;
                case 1001:
                    // The counts are stored so later taps on the expand icons reuse them, and then
                    // the block is set up in its default collapsed form.
                    lineCountBase = msg.arg1;
                    initTextViewShowLines(basicinformation, imgExpand_Base, lineCountBase, 0);
                    break;
                case 1002:
                    lineCountDiagnose = msg.arg1;
                    initTextViewShowLines(diagnose, imgExpand_Diagnosis, lineCountDiagnose, 1);
                    break;
            }
        }
    };

    /**
     * Measured line counts of the basic-information and diagnosis text, 0 until MyOpenTask
     * reports. At 0 or up to 5 lines, the expand icon for that block is hidden.
     */
    private int lineCountBase = 0;
    private int lineCountDiagnose = 0;

    /**
     * Runs DownloadDossier.onDownload off the main thread and shows progress dialog 0 meanwhile.
     * The result string is always empty and is ignored.
     */
    public class GetOneDossiAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showDialog(0);
        }

        @Override
        protected String doInBackground(String... params)
        {
            DownloadDossier downloadDossier = new DownloadDossier(context);
            downloadDossier.onDownload();
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // showDialog(0) in onPreExecute called onCreateDialog, which stored the dialog in the
            // mDialog field, so it is set by this point.
            mDialog.dismiss();
        }

    }

    /**
     * Applies the state a tap leads to, because callers flip the expand flag only after this call.
     * Flag 0 uses isExpand_Base and flag 1 uses isExpand_Diagnosis. Above five lines, a true flag
     * collapses to 5 lines with the open icon, and a false flag shows all lines with the close
     * icon. At five or fewer lines, the flag is cleared and the icon hidden.
     */
    @SuppressWarnings("deprecation")
    private void setTextViewShowLines(TextView textView, ImageView imageView, int lineCount, int flag)
    {
        if (flag == 0)
        {
            if (lineCount > 5)
            {
                if (isExpand_Base)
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
                isExpand_Base = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (lineCount > 5)
            {
                if (isExpand_Diagnosis)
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
                isExpand_Diagnosis = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 根据行数初始化展开图标和显示行数（超过5行时默认收起）
    private void initTextViewShowLines(TextView textView, ImageView imageView, int lineCount, int flag)
    {
        // Unlike setTextViewShowLines, this applies the flag's current state and makes the icon
        // visible. For example, 7 lines with the flag false shows 5 lines and the open icon.
        if (flag == 0)
        {
            if (lineCount > 5)
            {
                imageView.setVisibility(View.VISIBLE);
                if (isExpand_Base)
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
                isExpand_Base = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (lineCount > 5)
            {
                imageView.setVisibility(View.VISIBLE);
                if (isExpand_Diagnosis)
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
                isExpand_Diagnosis = false;
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Defers a line-count read to onPostExecute, which runs on the main thread after the posted
     * layout pass. doInBackground does no work. The tag picks the view: 1001 for basic
     * information, any other value for diagnosis. The tag is also sent back as the message's what.
     */
    private class MyOpenTask extends AsyncTask<Integer, Integer, Integer>
    {
        int _tag;

        public MyOpenTask(int tag)
        {
            _tag = tag;
        }

        protected void onCancelled()
        {
            super.onCancelled();
        }

        public void start()
        {
            // An AsyncTask executes only once, so onResume creates a new instance for each
            // measurement.
            this.execute(new Integer[]
            {
                    0
            });
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {

            return 1;
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            int linecount;
            if (_tag == 1001)
            {
                linecount = basicinformation.getLineCount();
            }
            else
            {
                linecount = diagnose.getLineCount();
            }

            Message msg = new Message();
            msg.what = _tag;
            msg.arg1 = linecount;
            handler.sendMessage(msg);

        }

    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which carries a "reason" extra. Only the "homekey"
     * reason sets Util.setOpenpw(true), and willOpenPassCodeScreen reads that on the next resume.
     * A missing reason is ignored.
     */
    private BroadcastReceiver homePressReceiver = new BroadcastReceiver()
    {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {

                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null)
                {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                    {
                        Util.setOpenpw(true);
                    }
                }
            }
        }
    };

    /**
     * Removes the previously added template views, then rebuilds them from userTemplateFieldList
     * and the record's current values. Patient-info fields have parent id 1 and need usable status
     * 1 plus a stored value; they become TextViews inserted just before othermemo. Base-info
     * fields have parent id 2 and need only usable status 1; they become FoldingViews appended to
     * the base block, with "" when no value is stored.
     */
    private void showModifiedTemplateFieldValue()
    {
        // 移除病人信息的添加的字段或基本信息添加的字段
        for (View view : templateFieldViews)
        {
            if (view instanceof TextView)
            {
                lLayoutPatientInfo.removeView(view);
            }
            else if (view instanceof FoldingView)
            {
                lLayoutBaseInfo.removeView(view);
            }
        }
        valueMap.clear();
        templateFieldViews.clear();
        // The map is reloaded for the record's uid on every call, so values saved in
        // NewCaseActivity or TemplateBaseinfoActivity appear after onResume.
        valueMap = userTemplateFieldValueDao.getTemplateKeyValuePairs(medicalRecord.getUid());
        for (int i = 0; i < userTemplateFieldList.size(); ++i)
        {
            UserTemplateField userTemplateField = userTemplateFieldList.get(i);
            // 病人信息，且值域可用
            if (userTemplateField.getTemplateFieldUseableStatus() == 1
                    && userTemplateField.getTemplateFieldParentID() == 1
                    && valueMap.containsKey(userTemplateField.getTemplateFieldUid()))
            {
                String fieldValue = valueMap.get(userTemplateField.getTemplateFieldUid()).toString();
                TextView patientInfoUserField = initTemplatePatientInfoView(userTemplateField,
                        fieldValue);
                templateFieldViews.add(patientInfoUserField);
                // The row is inserted at othermemo's index, which places it above othermemo and
                // pushes othermemo down.
                lLayoutPatientInfo.addView(patientInfoUserField,
                        lLayoutPatientInfo.indexOfChild(othermemo));

            }
            // 基本信息，且值域可用
            if (userTemplateField.getTemplateFieldUseableStatus() == 1
                    && userTemplateField.getTemplateFieldParentID() == 2)
            {
                String fieldValue = valueMap.containsKey(userTemplateField.getTemplateFieldUid()) ?
                        valueMap.get(userTemplateField.getTemplateFieldUid()).toString() : "";
                FoldingView foldingView = initTemplateBaseInfoView(userTemplateField, fieldValue);
                templateFieldViews.add(foldingView);
                foldingView.setTitleColor(Color.GRAY);
                lLayoutBaseInfo.addView(foldingView);
            }
        }
    }

    /**
     * Builds a collapsible base-info row with the field name as title, showing 3 lines before
     * folding. A tap opens TemplateBaseinfoActivity with the value captured when the view was
     * built, plus the field uid, name, content and record uid.
     */
    private FoldingView initTemplateBaseInfoView(
            final UserTemplateField userTemplateField, final String fieldValue)
    {
        FoldingView foldingView = new FoldingView(context);
        foldingView.setTitleName(userTemplateField.getTemplateFieldName());
        foldingView.setBaseLineCount(3);
        foldingView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, TemplateBaseinfoActivity.class);
                intent.putExtra("value", fieldValue);
                intent.putExtra("fieldUid", userTemplateField.getTemplateFieldUid());
                intent.putExtra("medicalRecordUid", uid);
                intent.putExtra("fieldName", userTemplateField.getTemplateFieldName());
                intent.putExtra("fieldcontent", userTemplateField.getTemplateFieldContent());
                startActivity(intent);
            }
        });
        foldingView.setContent(fieldValue);
        return foldingView;
    }

    /**
     * The text is "name:value" in the content colour at 14sp, so changeViewDisplay and
     * isShowPatientinfoExpand treat it like the other patient lines.
     */
    private TextView initTemplatePatientInfoView(UserTemplateField userTemplateField,
            String fieldValue)
    {
        TextView patientInfoUserField = new TextView(context);
        String keyvalue = userTemplateField.getTemplateFieldName() + ":" + fieldValue;
        patientInfoUserField.setText(keyvalue);
        patientInfoUserField.setTextColor(getResources()
                .getColor(R.color.content));
        patientInfoUserField
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return patientInfoUserField;
    }

    /**
     * Downloads the record using the stored session key and the local version, or "-1" when there
     * is no local copy. A non-null result is saved through downloadMedicalRecord and the list is
     * reloaded with message 1, while null leaves local data unchanged.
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

            String sessionkey = UserInfoShareprefrence.getInstance(context).getLocalSessionKey();
            String ver = medicalRecordDao.findVer(uid);
            if (ver == null)
                ver = "-1";
            return downloadMedicalRecord.getMedicalRecord(sessionkey, uid, ver);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                downloadMedicalRecord.Savedata(result);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Downloads OCR data for this record with the stored session key. A non-null result is saved
     * and reloads the timeline list like getMedicalRecord.
     */
    public class getdownloadOcrDataByMedicalRecord extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String sessionkey = UserInfoShareprefrence.getInstance(context).getLocalSessionKey();
            return downloadMedicalRecord.downloadOcrDataByMedicalRecord(context, sessionkey, uid);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                downloadMedicalRecord.Savedata(result);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Turns SocialShare callbacks into toasts: every completion overload shows success, an error
     * shows failure and a cancel shows nothing.
     */
    private class DefaultListener implements IBaiduListener
    {
        @Override
        public void onComplete(JSONObject response)
        {
            showSuccess();
        }

        @Override
        public void onComplete(JSONArray response)
        {
            showSuccess();
        }

        @Override
        public void onCancel()
        {
        }

        @Override
        public void onError(BaiduException e)
        {
            showFailure();
        }

        @Override
        public void onComplete()
        {
            showSuccess();

        }

        private void showFailure()
        {
            ToastWrapper.showText(context, context.getResources().getString(R.string.recordshare_failure));
        }

        private void showSuccess()
        {
            ToastWrapper.showText(context, context.getResources().getString(R.string.recordshare_success));
        }
    }

}
