/*
 * Edits the free-text basic condition of one medical record, along with the user-defined template
 * fields shown under it, and writes both to the local store when the user leaves. onCreate reads
 * the record, its text and a field-value map from the intent. It then picks whose template fields
 * to load, builds the views and wires the listeners. onResume rebuilds the template-field views.
 * Typing and speech results mark the screen as edited. The save button and the cancel dialog both
 * lead to goBack, which inserts or updates the record, saves every template value read back from
 * rootView's children, then finishes.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.UITools;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.PatientInfoTemplateView;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;
import com.welveza.statistics.DataAnalysisManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基本病情 界面
 * 
 */
public class BaseInformationActivity extends BaseActivity implements FloatingLabelEditText.EditTextListener
{
    /**
     * Used only by draftSaveupdateMedicalRecordStatus, which writes the text and status straight
     * through the DAO; the other record writes go through caseModel.
     */
    private MedicalRecordDao medicalRecordDao;
    
    /**
     * Built in onCreate with the uid from the intent, before any view work; goBack uses it to look
     * up, insert and update the record.
     */
    private CaseViewModel caseModel;
    private Context context;
    private TopBarView topBar;
    /**
     * Stays null if construction throws inside initListener; the mic click listener is attached
     * only after it is built.
     */
    private USCRecognizerDialog recognizer;
    
    /**
     * Created by the first text change in baseInfoEdit. goBack and the discard branch of the
     * cancel dialog cancel it and reset it to null, so a later edit could start a fresh one.
     */
    private Timer timer;
    
    // 医历信息
    private MedicalRecord medicalRecord;
    // 基本病情
    private CharSequence baseStr;
    
    /**
     * The main text box; its current text is what the insert, update and draft-status methods
     * persist.
     */
    private FloatingLabelEditText baseInfoEdit;
    
    /**
     * Record uid from the intent; an empty string marks a new record. goBack calls equals on it,
     * so it must be non-null by then.
     */
    private String uid;
    /**
     * Set by any edit. It decides whether leaving goes through goBack (saving) or straight to
     * finish, and whether the cancel dialog appears.
     */
    private boolean isEdit = false;
    
    private ImageView record_input_img1;
    private RelativeLayout saveLayout;
    /**
     * Holds the layout's own views followed by the template-field views appended by
     * showTemplateField; updateTemplateValue reads the values back from its children.
     */
    private LinearLayout rootView;
    private TextView templateGuide;
    
    private UserTempletFieldsDao userTemplateFieldDao;
    /**
     * 当前用户的所有模板字段列表
     */
    private ArrayList<UserTemplateField> userTemplateFieldList;
    /**
     * 当前医历的模板字段值-键值对
     */
    private HashMap<String, Object> templateFieldValueMap;
    /**
     * Remembers the views this screen appended, so showTemplateField can remove exactly those
     * before rebuilding.
     */
    private List<View> templateFieldViews = new ArrayList<View>();
    
    private UserTemplateFieldValueDao userTemplateFieldValueDao;
    
    /**
     * Owner whose template fields and stored values are looked up: the record's user ID when
     * present, otherwise the current user.
     */
    private int userIdForSearch;
    
    /**
     * Compared against the record's isShare value by isCooperationMedicalRecordFromOut.
     */
    private static final String MEDICAL_RECORD_IS_SHARE = "1";
    /**
     * 字段格式类型 文本
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    /**
     * 字段格式类型 数字
     */
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    /**
     * 字段格式类型 日期
     */
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    /**
     * 医历模板字段表, 类型为 模板字段
     */
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    
    /**
     * Receives the empty message that the timer posts every two seconds from its own thread.
     */
    final Handler txthandler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            return false;
        }
    });
    
    /**
     * Order matters here: the DAOs and caseModel must exist before showTemplateField queries them,
     * and initView must run first so rootView and baseInfoEdit are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_information_main);
        context = this;
        medicalRecordDao = new MedicalRecordDao(context);
        userTemplateFieldValueDao = new UserTemplateFieldValueDao(context);
        userTemplateFieldDao = new UserTempletFieldsDao(context);
        
        Intent intent = getIntent();
        medicalRecord = (MedicalRecord)intent.getSerializableExtra("info");
        baseStr = intent.getStringExtra("baseInformation");
        templateFieldValueMap = ((HashMap<String, Object>)getIntent().getSerializableExtra("templateKeyValues"));
        uid = intent.getStringExtra("uid");
        caseModel = new CaseViewModel(this, uid);
        
        // When a record object is passed, its own basic information replaces the "baseInformation"
        // extra.
        if (medicalRecord != null)
        {
            baseStr = medicalRecord.getBasicInformation();
        }
        // An empty record user ID falls back to the current user's ID. Both branches parse a
        // string as an int, so a non-numeric ID throws NumberFormatException.
        String userId = medicalRecord.getUserID();
        if (TextUtils.isEmpty(userId))
        {
            userIdForSearch = Integer.parseInt(UserSystemUtil.getCurrentUserId());
        }
        else
        {
            userIdForSearch = Integer.valueOf(userId);
            
        }
        
        // Loaded once here for the user chosen above; showTemplateField then builds one view per
        // entry in the non-shared case.
        userTemplateFieldList = userTemplateFieldDao.getMedicalRecordTemplateFields(userIdForSearch);
        initView();
        
        showTemplateField();
        initListener();
        
    }
    
    /**
     * Sets up the top bar: a fixed title, the left icon, and the cancel text on the left button;
     * its click handling is wired later in initListener.
     */
    private void initTitleBar()
    {
        topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle("\u75c5\u60c5\u4fe1\u606f");
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
    }
    
    private void initView()
    {
        initTitleBar();
        rootView = (LinearLayout)findViewById(R.id.root_view);
        saveLayout = (RelativeLayout)findViewById(R.id.edit_save);
        templateGuide = (TextView)findViewById(R.id.template_guide);
        baseInfoEdit = (FloatingLabelEditText)findViewById(R.id.edit);
        record_input_img1 = (ImageView)findViewById(R.id.record_input_img1);
        
        // The text is set before initListener attaches the TextWatcher, so loading the saved text
        // does not count as an edit or start the timer.
        baseInfoEdit.setInputWidgetText(baseStr);
        // Adds 4dp of line spacing, converted to pixels; template views use the same spacing.
        baseInfoEdit.setLineSpacingExtra(UITools.convertDiptoPix2(context, 4));
        
    }
    
    /**
     * 初始化event 监听器
     */
    private void initListener()
    {
        // Registers this activity on every FloatingLabelEditText already under rootView, so typing
        // in any of them reaches onTextChanged.
        setTextChangeListener(rootView);
        baseInfoEdit.addInputWidgetTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            // Marks the record dirty. The timer is created only when none exists, so repeated
            // keystrokes never stack timers; it first fires after 2000 ms and then every 2000 ms.
            @Override
            public void afterTextChanged(Editable s)
            {
                Global.setSave(true);
                isEdit = true;
                if (timer == null)
                {
                    timer = new Timer();
                    
                    timer.schedule(new TimerTask()
                    {
                        
                        @Override
                        public void run()
                        {
                            txthandler.sendEmptyMessage(0);
                        }
                    }, 2000, 2000);
                }
            }
        });
        
        // With edits, it confirms the save with a toast, clears isEdit and runs goBack. Without
        // edits it only finishes, so nothing is written and template values are not saved.
        saveLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (isEdit)
                {
                    
                    ToastWrapper.showText("\u4fdd\u5b58\u6210\u529f");
                    isEdit = false;
                    goBack();
                    
                }
                else
                {
                    finish();
                }
            }
        });
        
        // Only the left button acts. It shares showCancelDialog with the back key, so both exits
        // ask the same question.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            
            @Override
            public void rightClick()
            {
            }
            
            @Override
            public void leftClick()
            {
                
                showCancelDialog();
                
            }
        });
        
        // Any Throwable thrown while creating or configuring the speech recognizer, errors
        // included, is caught here. It shows a toast and leaves the mic image without a click
        // listener, so the rest of the screen still works.
        try
        {
            recognizer = new USCRecognizerDialog(this, getResources().getString(R.string.uscr_api));
            
            recognizer.setListener(new USCRecognizerDialogListener()
            {
                
                @Override
                public void onResult(String result, boolean isLast)
                {
                    // Inserts recognized text at the cursor. A negative selection or a cursor at
                    // the end appends instead. Example: with text "abc", cursor 1 gives "a" +
                    // result + "bc", while cursor 3 equals the length and appends.
                    int index = baseInfoEdit.getSelectionStart();
                    if (index < 0 || index >= baseInfoEdit.length())
                    {
                        baseInfoEdit.append(result);
                    }
                    else
                    {
                        baseInfoEdit.getInputWidgetText().insert(index, result);
                    }
                    isEdit = true;
                    
                }
                
                @Override
                public void onEnd(USCError error)
                {
                    
                }
            });
            
            // Each tap logs an event, sets a 16000 Hz sample rate and the "medical" engine, and
            // shows the dialog. It sets the two VAD timeouts (3000 each) and records the analytics
            // event last.
            record_input_img1.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    CountlyAgent.onEvent(BaseInformationActivity.this, "UMUSC", "基本病情");
                    
                    recognizer.setSampleRate(16000);
                    recognizer.setEngine("medical");
                    recognizer.show();
                    recognizer.setVADTimeout(3000, 3000);
                    
                    trackRecoginze();
                }
            });
        }
        catch (Throwable e)
        {
            ToastWrapper.showText("\u8bed\u97f3\u529f\u80fd\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            e.printStackTrace();
        }
        
        // Opening template management needs a logged-in user and a network connection; otherwise
        // it shows the login dialog or a network toast. When that screen returns, onResume
        // rebuilds the field views.
        templateGuide.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!UserSystemUtil.hasUserLogin())
                {
                    UserSystemUtil.showLoginDialog(BaseInformationActivity.this);
                    return;
                }
                
                if (NetworkUtils.isNetworkConnected())
                {
                    Intent intent = new Intent();
                    intent.setClass(BaseInformationActivity.this, ManageTemplateFieldActivity.class);
                    intent.putExtra("source_page", BaseInformationActivity.class.getSimpleName());
                    BaseInformationActivity.this.startActivity(intent);
                }
                else
                {
                    ToastWrapper.showText(getString(R.string.check_net_toast_failed));
                }
                
            }
        });
    }
    
    /**
     * Sends a voice-click event to DataAnalysisManager with alternating key and value strings.
     * Exceptions are printed and swallowed, so an analytics failure cannot stop the recognizer
     * from showing.
     */
    private void trackRecoginze()
    {
        try
        {
            DataAnalysisManager.getInstance().track("medchart$voice",
                    new String[] {"action", "click", "page", "基本病情"});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 显示模板字段
     */
    private void showTemplateField()
    {
        // 移除所有已经显示的模板字段
        for (View view : templateFieldViews)
        {
            // Removes the views appended by the previous call. onCreate and onResume both run this
            // method on first launch, so without this step the fields would appear twice.
            if (view instanceof PatientInfoTemplateView)
            {
                rootView.removeView(view);
            }
        }
        
        templateFieldViews.clear();
        // Cleared before rebuilding; the non-shared branch below replaces it with the values
        // stored for this record.
        templateFieldValueMap.clear();
        // For a record shared from another user, the fields come from the values stored with this
        // record (type 2), not from the current user's template list. The labels and metadata
        // therefore follow the record itself.
        if (isCooperationMedicalRecordFromOut())
        {
            ArrayList<UserTemplateFieldValue> templateFieldValues =
                    userTemplateFieldValueDao.getTemplateValuesByType(medicalRecord.getUid(),
                            MEDICAL_RECORD_TEMPLATE_FIELD, userIdForSearch);
            for (int i = 0; i < templateFieldValues.size(); i++)
            {
                PatientInfoTemplateView templateView = getCooperationTemplateFieldView(templateFieldValues.get(i));
                templateFieldViews.add(templateView);
                rootView.addView(templateView);
            }
        }
        else
        {
            
            // For the user's own records, one view is built per template field. Its content is the
            // stored value for that field's uid, or "" when the map is null or lacks the key.
            for (int i = 0; i < userTemplateFieldList.size(); i++)
            {
                userTemplateFieldList = userTemplateFieldDao.getMedicalRecordTemplateFields(userIdForSearch);
                templateFieldValueMap = userTemplateFieldValueDao.getTemplateKeyValuePairs(medicalRecord.getUid());
                
                UserTemplateField userTemplateField = userTemplateFieldList.get(i);
                String fieldUid = userTemplateField.getTemplateFieldUid();
                String fieldValue = "";
                if (templateFieldValueMap != null && templateFieldValueMap.containsKey(fieldUid))
                {
                    fieldValue = templateFieldValueMap.get(fieldUid).toString();
                }
                
                PatientInfoTemplateView templateView = getTemplateFieldView(userTemplateField, fieldValue);
                templateFieldViews.add(templateView);
                rootView.addView(templateView);
            }
        }
        // Registers this activity on the edit texts inside the views just added.
        setTextChangeListener(rootView);
    }
    
    /**
     * 是否是外来的合作病历
     * 
     * @return true 合作病历，false 普通病历
     */
    private boolean isCooperationMedicalRecordFromOut()
    {
        // True only when isShare is non-blank, equals "1", and the record's user ID differs from
        // the current user's. Example: isShare "1", owner "12" and current user "34" give true;
        // owner "34" gives false.
        return StringUtils.isNotBlank(medicalRecord.getIsShare())
                && medicalRecord.getIsShare().equals(MEDICAL_RECORD_IS_SHARE)
                && !medicalRecord.getUserID().equals(UserSystemUtil.getCurrentUserId());
    }
    
    /**
     * 取消dialog
     */
    private void showCancelDialog()
    {
        // An unedited screen closes at once. Otherwise a two-button dialog appears: the positive
        // button saves through goBack, and the negative one stops the timer and finishes without
        // writing anything.
        if (isEdit)
        {
            DialogUtil.showCommonDialog(context, "", "\u4fdd\u5b58\u672c\u6b21\u7f16\u8f91?",
                    "\u4e0d\u4fdd\u5b58",
                    "\u4fdd\u5b58", new CommonDialogCallback()
                    {
                        
                        @Override
                        public void onOKButtonClick()
                        {
                            ToastWrapper.showText("\u4fdd\u5b58\u6210\u529f");
                            isEdit = false;
                            goBack();
                        }
                        
                        @Override
                        public void onCancelButtonClick()
                        {
                            if (timer != null)
                            {
                                timer.cancel();
                                timer = null;
                            }
                            BaseInformationActivity.this.finish();
                        }
                    });
        }
        else
        {
            finish();
        }
    }
    
    /**
     * Depth-first walk over the view tree. A FloatingLabelEditText is treated as a leaf, because
     * of the else-if, and any other ViewGroup has each child visited in order.
     */
    private void setTextChangeListener(View view)
    {
        if (view instanceof FloatingLabelEditText)
        {
            ((FloatingLabelEditText)view).setEditTextListener(this);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                View child = ((ViewGroup)view).getChildAt(i);
                setTextChangeListener(child);
            }
        }
    }
    
    /**
     * Builds a field view from a stored value and copies all of its metadata into the view, so
     * updateTemplateValue can rebuild the same value from the view later.
     */
    private PatientInfoTemplateView getCooperationTemplateFieldView(UserTemplateFieldValue userTemplateFieldValue)
    {
        PatientInfoTemplateView templateView = new PatientInfoTemplateView(context);
        templateView.setTextSize(16f);
        templateView.setLineSpacingExtra(UITools.convertDiptoPix2(context, 4));
        templateView.setTextColor(Color.parseColor("#4D4D4D"));
        
        templateView.setTitle(userTemplateFieldValue.getTemplateFieldName());
        templateView.setContent(userTemplateFieldValue.getTemplateFieldValue());
        templateView.setTemplateUid(userTemplateFieldValue.getTemplateFieldUid());
        templateView.setTemplateFieldParentId(userTemplateFieldValue.getTemplateFieldParentId());
        templateView.setTemplateFieldFormant(userTemplateFieldValue.getTemplateFieldFormat());
        templateView.setTemplateFieldSort(userTemplateFieldValue.getTemplateFieldSort());
        templateView.setTemplateFieldStatus(userTemplateFieldValue.getTemplateFieldStatus());
        templateView.setTemplateFieldName(userTemplateFieldValue.getTemplateFieldName());
        templateView.setUserId(userTemplateFieldValue.getUserId());
        setTemplateFieldValueFormat(templateView, userTemplateFieldValue.getTemplateFieldFormat());
        return templateView;
    }
    
    /**
     * Builds a field view from the user's template definition plus the given value. The view's
     * status comes from the field's usable status.
     */
    private PatientInfoTemplateView getTemplateFieldView(UserTemplateField userTemplateField, String fieldValue)
    {
        PatientInfoTemplateView templateView = new PatientInfoTemplateView(context);
        templateView.setTextSize(16f);
        templateView.setLineSpacingExtra(UITools.convertDiptoPix2(context, 4));
        templateView.setTextColor(Color.parseColor("#4D4D4D"));
        templateView.setTitle(userTemplateField.getTemplateFieldName());
        templateView.setContent(fieldValue);
        templateView.setTemplateUid(userTemplateField.getTemplateFieldUid());
        templateView.setTemplateFieldParentId(userTemplateField.getTemplateFieldParentID());
        templateView.setTemplateFieldFormant(userTemplateField.getTemplateFieldFormat());
        templateView.setTemplateFieldSort(userTemplateField.getTemplateFieldSort());
        templateView.setTemplateFieldStatus(userTemplateField.getTemplateFieldUseableStatus());
        templateView.setTemplateFieldName(userTemplateField.getTemplateFieldName());
        templateView.setUserId(userTemplateField.getUserId());
        setTemplateFieldValueFormat(templateView, userTemplateField.getTemplateFieldFormat());
        return templateView;
    }
    
    /**
     * Only format values 0, 1 and 2 are handled; a view with any other format gets no listener
     * from this method.
     */
    private void setTemplateFieldValueFormat(final PatientInfoTemplateView templateView, int templateFieldFormat)
    {
        if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_DATE)
        {
            templateView.setDateType();
            
            // Turning off touch focus keeps the keyboard from opening, so the date can only be
            // changed through the picker opened from the cover view.
            templateView.getEditText().setFocusableInTouchMode(false);
            templateView.getCoverView().setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View paramView)
                {
                    showDateTimePicker(templateView.getEditText(), templateView.getEditText().getInputWidgetText()
                            .toString(), false);
                }
            });
            
        }
        else if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_NUMBER)
        {
            templateView.setNumericType();
            // Number fields also report edits through onTextChanged, the same way as text fields
            // below.
            templateView.getEditText().setEditTextListener(this);
            
        }
        else if (templateFieldFormat == TEMPLATE_FIELD_FORMAT_TEXT)
        {
            templateView.getEditText().setEditTextListener(this);
        }
    }
    
    /**
     * A null or empty time falls back to today's date from TimeUtil. Only onSelectDate acts,
     * writing the chosen string into the field; choosing an age or cancelling leaves the field
     * unchanged.
     */
    private void showDateTimePicker(final FloatingLabelEditText textView, String time, boolean isSelectBirthday)
    {
        if ((time == null) || (time.equals("")))
        {
            time = TimeUtil.getTimeYMD();
        }
        final DateCustomView dateCustomView = new DateCustomView(context);
        dateCustomView.setonSelectDateListener(new DateCustomView.onSelectDateListener()
        {
            @Override
            public void onSelectDate(String dateStr)
            {
                textView.setInputWidgetText(dateStr);
            }
            
            @Override
            public void onSelectAge(String dateStr)
            {
            }
            
            @Override
            public void onCancel()
            {
            }
        });
        // The only caller passes false, so the picker is never in birthday mode from this screen.
        dateCustomView.showDateTimePicker(isSelectBirthday, textView.getInputWidgetText().toString(), null, null, time);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens the cancel dialog and consumes the key event. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showCancelDialog();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Stops the timer first. Record writes happen only while the save flag in Global is set. An
     * empty uid gets a new UUID and an insert; a uid with no stored record is inserted under that
     * uid; an existing record is updated.
     */
    private void goBack()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // The uid is replaced before updateTemplateValue runs further down, so template values
        // saved for a new record carry the generated uid.
        if (uid.equals(""))
        {
            if (Global.isSave())
            {
                // 新建病例返回时草稿保存
                uid = SystemUtils.generateUUID();
                insertMedicalRecord(uid);
            }
        }
        else
        {
            // 查询是否存在这个病历
            MedicalRecord r = caseModel.findMedicalRecord(uid);
            if (r == null)
            {
                if (Global.isSave())
                {
                    // 不存在，新建并保存
                    insertMedicalRecord(uid);
                }
            }
            else
            {
                if (Global.isSave())
                {
                    // Update(r) runs first with the status r had when it was loaded, then the
                    // status is written as "3".
                    Update(r);
                    draftSaveupdateMedicalRecordStatus();
                }
            }
        }
        String info = "\u75c5\u5386\u5df2\u4fdd\u5b58\u3002\u5efa\u8bae\u60a8\u8fde\u63a5WiFi\uff0c\u75c5\u5386\u5939\u4f1a\u81ea\u52a8\u4e0a\u4f20\u5907\u4efd\u5230\u4e91\u7aef\uff0c\u6c38\u4e0d\u4e22\u5931";
        // The Wi-Fi and 3G checks are independent. Wi-Fi picks the short message; 3G picks the
        // short message only when data-saving mode is off, and the long one otherwise. With no
        // connection the long default stays.
        if (NetworkUtils.isNetworkConnected())
        {
            if (NetworkUtils.isWifiNetwork())
            {
                info = "\u75c5\u5386\u5df2\u4fdd\u5b58";
            }
            
            if (NetworkUtils.is3GNetwork())
            {
                if (AppUseStateShareService.getInstance(this).isSaveDataModeOff())
                {
                    info = "\u75c5\u5386\u5df2\u4fdd\u5b58";
                }
                else
                {
                    info = "\u75c5\u5386\u5df2\u4fdd\u5b58\u3002\u5efa\u8bae\u60a8\u8fde\u63a5WiFi\uff0c\u75c5\u5386\u5939\u4f1a\u81ea\u52a8\u4e0a\u4f20\u5907\u4efd\u5230\u4e91\u7aef\uff0c\u6c38\u4e0d\u4e22\u5931";
                }
            }
        }
        if (isEdit)
        {
            ToastWrapper.showText(info);
        }
        
        // Runs whether or not the save flag is set, so template field values are written on every
        // goBack.
        updateTemplateValue();
        finish();
    }
    
    /**
     * Passes the record's stored status and the current text to caseModel.update. Exceptions are
     * printed and swallowed, so goBack still goes on to the status write.
     */
    protected void Update(MedicalRecord r)
    {
        try
        {
            String status = r.getStatus();
            
            r.getVer();
            
            String basicInformation = baseInfoEdit.getInputWidgetText().toString();
            
            caseModel.update(status, basicInformation, uid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds one value per PatientInfoTemplateView child of rootView, in child order. Each value
     * carries the view's current text and metadata, fresh create and update times, this screen's
     * uid and the un-uploaded mark. The whole list goes to the DAO in one call, and an empty list
     * when there are no such views.
     */
    private void updateTemplateValue()
    {
        ArrayList<UserTemplateFieldValue> userTemplateFieldValues = new ArrayList<UserTemplateFieldValue>();
        if (isCooperationMedicalRecordFromOut())
        {
            for (int i = 0; i < rootView.getChildCount(); i++)
            {
                View view = rootView.getChildAt(i);
                if (view instanceof PatientInfoTemplateView)
                {
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    userTemplateFieldValue.setTemplateFieldUid(((PatientInfoTemplateView)view).getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(((PatientInfoTemplateView)view).getEditText()
                            .getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(((PatientInfoTemplateView)view).getUserId());
                    userTemplateFieldValue.setTemplateFieldName(((PatientInfoTemplateView)view).getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(((PatientInfoTemplateView)view)
                            .getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(((PatientInfoTemplateView)view)
                            .getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(((PatientInfoTemplateView)view).getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(((PatientInfoTemplateView)view)
                            .getTemplateFieldStatus());
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    userTemplateFieldValue.setUnUploaded();
                    userTemplateFieldValues.add(userTemplateFieldValue);
                }
            }
        }
        else
        {
            for (int i = 0; i < rootView.getChildCount(); i++)
            {
                View view = rootView.getChildAt(i);
                if (view instanceof PatientInfoTemplateView)
                {
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    userTemplateFieldValue.setTemplateFieldUid(((PatientInfoTemplateView)view).getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(((PatientInfoTemplateView)view).getEditText()
                            .getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(((PatientInfoTemplateView)view).getUserId());
                    userTemplateFieldValue.setTemplateFieldName(((PatientInfoTemplateView)view).getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(((PatientInfoTemplateView)view)
                            .getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(((PatientInfoTemplateView)view)
                            .getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(((PatientInfoTemplateView)view).getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(((PatientInfoTemplateView)view)
                            .getTemplateFieldStatus());
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    userTemplateFieldValue.setUnUploaded();
                    userTemplateFieldValues.add(userTemplateFieldValue);
                }
            }
        }
        userTemplateFieldValueDao.saveOrUpdateFieldValue(userTemplateFieldValues);
    }
    
    /**
     * Inserts a new blank MedicalRecord with the current timestamp. Only the basic information is
     * filled; every other text field passed is an empty string.
     */
    private void insertMedicalRecord(String setuid)
    {
        String basicInformation = baseInfoEdit.getInputWidgetText().toString();
        
        caseModel.insertMedicalRecord(setuid, new MedicalRecord(), TimeUtil.gettimeYMDkkms().toString(), "", "", "", "",
                "", "", "", "", basicInformation, "", "", "");
    }
    
    /**
     * Uses the same arguments as insertMedicalRecord.
     */
    protected void draftSaveinsertMedicalRecord(String setuid)
    {
        String basicInformation = baseInfoEdit.getInputWidgetText().toString();
        
        caseModel.insertMedicalRecord(setuid, new MedicalRecord(), TimeUtil.gettimeYMDkkms().toString(), "", "", "", "",
                "", "", "", "", basicInformation, "", "", "");
    }
    
    /**
     * Writes the current text and status "3" for this uid directly through the DAO.
     */
    protected void draftSaveupdateMedicalRecordStatus()
    {
        String basicInformation = baseInfoEdit.getInputWidgetText().toString();
        medicalRecordDao.updateBasicInformation(basicInformation, "3", uid);
    }
    
    /**
     * Called by every FloatingLabelEditText this activity registered on. It sets both flags, so
     * goBack writes the record and the cancel path asks before discarding.
     */
    @Override
    public void onTextChanged(FloatingLabelEditText source, String text)
    {
        Global.setSave(true);
        isEdit = true;
    }
    
    /**
     * Rebuilds the template-field views, so fields added or changed in the template management
     * screen show up on return.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        showTemplateField();
    }
}
