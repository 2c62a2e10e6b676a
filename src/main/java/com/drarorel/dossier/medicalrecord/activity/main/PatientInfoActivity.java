/*
 * Shows and edits the patient details of one medical record, chosen by the "uid" intent extra, and
 * saves them back. onCreate builds the views, attaches listeners, then fills every field from the
 * stored record and adds one PatientInfoTemplateView per user-defined template field, inserted
 * just above the collapsible "more info" section. Every text change sets the shared Global save
 * flag; the back key, the cancel button and the save button all read that flag to decide whether
 * to just close, ask first, or validate and save. Saving runs the field checks in a fixed order,
 * writes the record through CaseViewModel, then writes the template values through
 * UserTemplateFieldValueDao. onResume rebuilds the template views, so changes made on the template
 * management screen show up when the user returns.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.DepartmentTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.SexTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DepartmentView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.NumberView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SexView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.PatientInfoTemplateView;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:View when Clicking Patient-information Button in newcase page
 * */
public class PatientInfoActivity extends BaseActivity implements SexTextViewListener,
        FloatingLabelEditText.EditTextListener, DepartmentTextViewListener
{

    public static final String TAG = PatientInfoActivity.class.getSimpleName();

    /**
     * Holds this activity; it is used as the Context for the DAOs, the picker views and the
     * dialogs.
     */
    private Context context;
    private ViewGroup rootView;
    private MedicalRecordDao medicalRecordDao;
    private MediacalspecialityDao medicalSpecialityDao;
    private String uid;
    private TextView saveButton, switchButton;
    /**
     * Loaded once in initData. updatePatientInfo and saveAge overwrite its fields from the form
     * just before it is handed to caseModel for writing.
     */
    private MedicalRecord medicalRecord;
    /**
     * Built from the same uid as medicalRecord; updatePatientInfo passes the edited record to it
     * to be written.
     */
    private CaseViewModel caseModel;

    private FloatingLabelEditText patientName;
    private FloatingLabelEditText patientGender;
    /**
     * Each "cover" view is the click target for a field that cannot be typed into (input type
     * TYPE_NULL and no key listener). Its click handler opens a picker, and the picker's callback
     * writes the chosen value back into the field.
     */
    private View genderCover;
    private FloatingLabelEditText patientBirthday;
    private View birthdayCover;
    private FloatingLabelEditText patientAge;
    private FloatingLabelEditText patientPhoneNumber;
    private FloatingLabelEditText patientIdNumber;
    private RelativeLayout ageLayout;
    private FloatingLabelEditText patientEncounterTime;
    private View encounterTimeCover;
    private FloatingLabelEditText department;
    private View departmentCover;
    private FloatingLabelEditText caseCode1Type;
    private View caseCode1TypeCover;
    private FloatingLabelEditText caseCode1Code;
    private TextView ageUnit;
    private FloatingLabelEditText caseCode2Type;
    private View caseCode2TypeCover;
    private FloatingLabelEditText caseCode2Code;
    private FloatingLabelEditText patientLandline;
    private FloatingLabelEditText patientEmail;
    private FloatingLabelEditText patientAddress;
    private FloatingLabelEditText patientOccupation;
    private FloatingLabelEditText patientContactPerson;
    private FloatingLabelEditText patientIntroducer;
    private FloatingLabelEditText remark;

    private LinearLayout moreInfoLayout;
    private TopBarView topBar;
    private UserTempletFieldsDao userTemplateFieldDao;
    private UserTemplateFieldValueDao userTemplateFieldValueDao;
    /**
     * Template field definitions for userIdForSearch. showUserTemplateFieldView uses it only for
     * records that are not shared in from another user.
     */
    private ArrayList<UserTemplateField> userTemplateFieldList;
    /**
     * Starts as the "templateKeyValues" intent extra. showUserTemplateFieldView clears it and, for
     * the record's own fields, replaces it with the stored values, keyed by template field uid.
     */
    private HashMap<String, Object> templateFieldValueMap;
    /**
     * Type code passed to getTemplateValuesByType to fetch patient-info values for a shared
     * record.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    /**
     * Compared with MedicalRecord.getIsShare() in isCooperationMedicalRecordFromOut.
     */
    private static final String MEDICAL_RECORD_IS_SHARE = "1";
    /**
     * Remembers the template views added to rootView, so the next rebuild can remove exactly those
     * views before adding fresh ones.
     */
    private List<View> templateFieldViews = new ArrayList<View>();
    private ScrollView scrollView;
    /**
     * Format codes checked in setTemplateFieldValueFormat: 0 is text, 1 is numeric, 2 is date. A
     * field with any other format gets no change listener there.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    private TextView templateTitle;
    private TextView templateGuide;//模板设置入口
    /**
     * Owner id used to look up template fields and values. It is the record's own user id, or the
     * current user's id when the record has none.
     */
    private int userIdForSearch;
    /**
     * on create called by OS, init views, listeners and data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order of these calls matters: initListener needs the views found by initView, and
        // initData fills the fields only after change listeners are attached.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.patient_info_layout);
        initView();
        initListener();
        initData();
        // Clears the modified flag after the fields have been filled, so change callbacks fired
        // while loading do not count as user edits.
        Global.setSave(false);

    }

    /**
     * init topbar of this page
     */
    private void initTitleBar()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle("患者信息");
        topBar.setLeftIConInvisible(false, context);
        // The left top-bar item reads as cancel; its click goes to backWarning through the
        // listener set in initListener.
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    /**
     * init all layouts & views.
     */
    private void initView()
    {
        initTitleBar();
        rootView = (ViewGroup) findViewById(R.id.patient_info_root);
        patientName = (FloatingLabelEditText) findViewById(R.id.patient_name);
        patientGender = (FloatingLabelEditText) findViewById(R.id.patient_gender);
        // With no input type and no key listener, the keyboard cannot edit gender. Its value comes
        // only from the SexView picker opened by genderCover.
        patientGender.setInputWidgetInputType(InputType.TYPE_NULL);
        patientGender.setInputWidgetKeyListener(null);
        genderCover = findViewById(R.id.genderCover);
        patientBirthday = (FloatingLabelEditText) findViewById(R.id.patient_brithday);
        patientBirthday.setInputWidgetInputType(InputType.TYPE_NULL);
        patientBirthday.setInputWidgetKeyListener(null);
        birthdayCover = findViewById(R.id.birthday_cover);
        patientAge = (FloatingLabelEditText) findViewById(R.id.patient_age);
        // Age takes digits only, which ageInvalid relies on when it parses the text with
        // Integer.valueOf.
        patientAge.setInputWidgetInputType(InputType.TYPE_CLASS_NUMBER);
        ageUnit = (TextView) findViewById(R.id.patient_age_unit);
        patientPhoneNumber = (FloatingLabelEditText) findViewById(R.id.patient_phone_number);
        patientPhoneNumber.setInputWidgetInputType(InputType.TYPE_CLASS_NUMBER);
        patientIdNumber = (FloatingLabelEditText) findViewById(R.id.patient_id_number);
        ageLayout = (RelativeLayout) findViewById(R.id.patient_info_age_layout);
        patientEncounterTime = (FloatingLabelEditText) findViewById(R.id.patient_encounter_time);
        patientEncounterTime.setInputWidgetInputType(InputType.TYPE_NULL);
        patientEncounterTime.setInputWidgetKeyListener(null);
        encounterTimeCover = findViewById(R.id.encounter_time_over);
        department = (FloatingLabelEditText) findViewById(R.id.department);
        department.setInputWidgetInputType(InputType.TYPE_NULL);
        department.setInputWidgetKeyListener(null);
        departmentCover = findViewById(R.id.department_cover);
        caseCode1Type = (FloatingLabelEditText) findViewById(R.id.casecode1_type);
        caseCode1Type.setInputWidgetInputType(InputType.TYPE_NULL);
        caseCode1Type.setInputWidgetKeyListener(null);
        caseCode1TypeCover = findViewById(R.id.casecode1_type_cover);
        caseCode1Code = (FloatingLabelEditText) findViewById(R.id.casecode1_code);
        caseCode2Type = (FloatingLabelEditText) findViewById(R.id.casecode2_type);
        caseCode2Type.setInputWidgetInputType(InputType.TYPE_NULL);
        caseCode2Type.setInputWidgetKeyListener(null);
        caseCode2TypeCover = findViewById(R.id.casecode2_type_cover);
        caseCode2Code = (FloatingLabelEditText) findViewById(R.id.casecode2_code);
        patientLandline = (FloatingLabelEditText) findViewById(R.id.patient_landline_number);
        patientEmail = (FloatingLabelEditText) findViewById(R.id.patient_email);
        patientAddress = (FloatingLabelEditText) findViewById(R.id.patient_address);
        patientOccupation = (FloatingLabelEditText) findViewById(R.id.patient_occupation);
        patientContactPerson = (FloatingLabelEditText) findViewById(R.id.patient_contact);
        patientIntroducer = (FloatingLabelEditText) findViewById(R.id.patient_introducer);
        remark = (FloatingLabelEditText) findViewById(R.id.remark);
        moreInfoLayout = (LinearLayout) findViewById(R.id.patient_info_more);
        switchButton = (TextView) findViewById(R.id.patient_info_switch_button);
        saveButton = (TextView) findViewById(R.id.patient_info_save);
        scrollView = (ScrollView) findViewById(R.id.patient_scrollview);
        templateTitle = (TextView) findViewById(R.id.patient_info_template_title);
        templateGuide = (TextView) findViewById(R.id.template_guide);
        // The hide is posted to the view's message queue, so it runs after the current setup. The
        // section then starts collapsed, and the first toggleLayout click expands it.
        moreInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                moreInfoLayout.setVisibility(View.GONE);
            }
        });
        // Must run after rootView is found, since the transition is installed on it.
        addLayoutTransition();
    }

    /**
     * when layout gone or visible, set automatic animation
     */
    private void addLayoutTransition()
    {
        // LayoutTransition's type indices are 0 for CHANGE_APPEARING, 1 for CHANGE_DISAPPEARING, 2
        // for APPEARING and 3 for DISAPPEARING. Nulling 2 and 3 makes views that appear or vanish
        // do so at once, while their siblings still slide into place over 100 ms.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(100);
        transition.setAnimator(0, transition.getAnimator(0));
        transition.setAnimator(2, null);
        transition.setAnimator(3, null);
        transition.setAnimator(1, transition.getAnimator(1));
        rootView.setLayoutTransition(transition);
    }

    /**
     * init data, read the medical record and template fields from local database
     * */
    private void initData()
    {
        medicalRecordDao = new MedicalRecordDao(context);
        medicalSpecialityDao = new MediacalspecialityDao(context);
        userTemplateFieldDao = new UserTempletFieldsDao(context);
        userTemplateFieldValueDao = new UserTemplateFieldValueDao(context);
        // The uid from the caller selects the record. It is also stamped onto every template value
        // written in updateTemplateValue.
        uid = getIntent().getStringExtra("uid");
        caseModel = new CaseViewModel(context, uid);

        // The result is used directly below without a check, so the caller must pass the uid of an
        // existing record.
        medicalRecord = medicalRecordDao.findMedicalRecord(uid);
        patientName.setInputWidgetText(medicalRecord.getPatientName());
        patientGender.setInputWidgetText(medicalRecord.getGender());
        if (medicalRecord.getBirthday() != null)
        {
            // Only the first 10 characters are shown, matching a yyyy-MM-dd date. For example,
            // "yyyy-MM-dd HH:mm:ss" is cut to "yyyy-MM-dd".
            if (medicalRecord.getBirthday().length() > 10)
            {// 日期长度是10
                patientBirthday.setInputWidgetText(StringUtils.nullSafeTrim(medicalRecord.getBirthday().substring(0,
                        10)));
            }
            else
            {
                patientBirthday.setInputWidgetText(StringUtils.nullSafeTrim(medicalRecord.getBirthday()));
            }
        }
        // Fills the age field and its unit label; see updateAge for the cases.
        updateAge(medicalRecord);
        patientPhoneNumber.setInputWidgetText(medicalRecord.getCell());
        patientIdNumber.setInputWidgetText(medicalRecord.getIDCardNumber());
        // A blank encounter time is shown as today's date. Unless the user clears it, that date is
        // saved along with any other change.
        if (StringUtils.isBlank(medicalRecord.getEncounterTime()))
        {
            patientEncounterTime.setInputWidgetText(TimeUtil.getTimeYMD());
        }
        else
        {
            patientEncounterTime.setInputWidgetText(medicalRecord.getEncounterTime());
        }
        // The record stores a department id, but the field shows the name. updatePatientInfo turns
        // the name back into an id with UserInfoHelper.
        department.setInputWidgetText(medicalSpecialityDao.getDepartmentNameById(medicalRecord.getDepartment()));
        caseCode1Type.setInputWidgetText(medicalRecord.getCaseCodeType());
        caseCode1Code.setInputWidgetText(medicalRecord.getCaseCode());
        caseCode2Type.setInputWidgetText(medicalRecord.getOtherCaseCodeType());
        caseCode2Code.setInputWidgetText(medicalRecord.getOtherCaseCode());
        patientLandline.setInputWidgetText(medicalRecord.getTel());
        patientEmail.setInputWidgetText(medicalRecord.getEmail());
        patientAddress.setInputWidgetText(medicalRecord.getAddress());
        patientOccupation.setInputWidgetText(medicalRecord.getPatientOccupation());
        patientContactPerson.setInputWidgetText(medicalRecord.getContactPersonName());
        patientIntroducer.setInputWidgetText(medicalRecord.getIntroducer());
        remark.setInputWidgetText(medicalRecord.getOtherMemo());
        
        // Must be set before showUserTemplateFieldView runs, because that method clears this map
        // at the start.
        templateFieldValueMap = (HashMap<String, Object>) getIntent().getSerializableExtra("templateKeyValues");
        String userId = medicalRecord.getUserID();
        // The record's owner id is parsed as a number, and the current user's id is used when the
        // record has none. Either string must hold an integer.
        if(TextUtils.isEmpty(userId)){
        	userIdForSearch = Integer.parseInt(UserSystemUtil.getCurrentUserId());
        }else{
        	userIdForSearch = Integer.valueOf(userId);
        }
        // Loads the definitions first, because showUserTemplateFieldView iterates over this list
        // for the user's own records.
        userTemplateFieldList = userTemplateFieldDao
                .getPatientInfoTemplateFields(userIdForSearch);
        showUserTemplateFieldView();
    }

    /**
     * init listener of click and touch
     */
    private void initListener()
    {
        // Registers this activity as the text listener on every FloatingLabelEditText already in
        // the layout. Template views added later are covered again at the end of
        // showUserTemplateFieldView.
        setTextChangeListener(rootView);
        // The right top-bar click does nothing. The left click behaves like the back key and goes
        // through backWarning.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void rightClick()
            {

            }

            @Override
            public void leftClick()
            {
                backWarning();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleLayout();
            }
        });
        genderCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Ignores a second tap that comes too fast, so rapid taps cannot open two sex
                // pickers.
                if (!Util.isFastDoubleClick())
                {
                    showSex(patientGender.getInputWidgetText().toString());
                }

            }
        });
        departmentCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDepartment(department.getInputWidgetText().toString());
            }
        });
        birthdayCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The true flag marks this as the birthday picker. Only then does its onSelectAge
                // callback fill in the age and unit.
                showDateTimePicker(patientBirthday, patientBirthday.getInputWidgetText().toString(), true);
            }
        });
        encounterTimeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The encounter-time picker passes false, so picking a date here never changes the
                // age.
                showDateTimePicker(patientEncounterTime, patientEncounterTime.getInputWidgetText().toString(), false);
            }

        });
        caseCode1TypeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The picker opens with the field's current text as the preselected value, and the
                // chosen code type is written back into that field.
                NumberView dialog = new NumberView(context);
                dialog.setOnSelectNumberListener(new NumberView.onSelectNumberListener() {

                    @Override
                    public void onSelectNumber(String number)
                    {
                        caseCode1Type.setInputWidgetText(number);//设置选中的编号种类
                    }
                });
                dialog.showNumber("编号种类", null, caseCode1Type.getInputWidgetText().toString(), "1");
            }
        });
        caseCode2TypeCover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                NumberView dialog = new NumberView(context);
                dialog.setOnSelectNumberListener(new NumberView.onSelectNumberListener() {

                    @Override
                    public void onSelectNumber(String number)
                    {
                        caseCode2Type.setInputWidgetText(number);
                    }
                });
                dialog.showNumber("编号种类", null, caseCode2Type.getInputWidgetText().toString(), "2");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goBackSave();
            }
        });
        // Opens the template manager only for a logged-in user with a network connection;
        // otherwise it shows a login dialog or a toast. When the user comes back, onResume
        // rebuilds the template views from the database.
        templateGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserSystemUtil.hasUserLogin()){
                    UserSystemUtil.showLoginDialog(PatientInfoActivity.this);
                }else{
                    if(NetworkUtils.isNetworkConnected()){
                        Intent intent = new Intent();
                        intent.setClass(PatientInfoActivity.this,
                            ManageTemplateFieldActivity.class);
                    intent.putExtra("source_page", PatientInfoActivity.class.getSimpleName());
                    PatientInfoActivity.this.startActivity(intent);
                    }else{
                        ToastWrapper.showText(PatientInfoActivity.this.getString(R.string.check_net_toast_failed));
                    }
                }
            }
        });
        // Tapping anywhere in the age row focuses the age input and opens the keyboard, so the
        // small field is easy to hit.
        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                patientAge.requestFocus();
                Util.showKeyboard(context);
            }
        });
        // Closes the keyboard as soon as the user drags the scroll view. Returning false leaves
        // the event to the ScrollView, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_MOVE:
                    Util.closeKeyboard(context, topBar.getLeftTextView());
                    break;
                }
                return false;
            }
        });
        
    }

    /**
     * 覆盖onKeyDown, 按返回键是提示修改信息
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed here and goes through the same unsaved-changes check as the
        // cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { // 点击返回时，判断数据是否修改
            backWarning();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * show commondialog for waring information of data changes
     */
    private void backWarning()
    {
        // 判断数据是否修改
        if (Global.isSave())
        {
            // Shown only when some field changed. Choosing save goes to goBackSave, which stays on
            // this page if a check fails. Choosing cancel closes the screen and drops the edits.
            DialogUtil.showCommonDialog(context, "", "信息已修改，是否保存？",
                    getString(R.string.common_cancel), "保存", new CommonDialogCallback() {

                        @Override
                        public void onOKButtonClick()
                        {// 保存
                            goBackSave();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            finish();// 不保存，直接退出
                        }
                    });
        }
        else
        {
            finish();
        }
    }

    /**
     * toggle showing the layout when clicking patient_info_switch_button
     * 
     */
    private void toggleLayout()
    {
        // Switches the extra section between shown and hidden. The arrow icon and label change
        // with it, so they always describe what the next tap will do.
        if (moreInfoLayout.getVisibility() == View.GONE)
        {
            moreInfoLayout.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.patient_info_switch_arrow_up);
            // setCompoundDrawables draws a drawable only within its bounds, so they are set to the
            // drawable's own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switchButton.setCompoundDrawables(null, null, drawable, null);
            switchButton.setText("收起");
        }
        else
        {
            moreInfoLayout.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.patient_info_switch_arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            switchButton.setCompoundDrawables(null, null, drawable, null);
            switchButton.setText("显示更多");
        }
    }

    /**
     * 递归循环，得到所有的FloatingLabelEditText类控件，并给它们设置改数据后的监听器
     * 
     * @param view
     */
    private void setTextChangeListener(View view)
    {
        // A FloatingLabelEditText gets the listener and is not searched further. Any other
        // ViewGroup is walked child by child, so edit texts nested at any depth are reached.
        if (view instanceof FloatingLabelEditText)
        {
            ((FloatingLabelEditText) view).setEditTextListener(this);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View tmpView = ((ViewGroup) view).getChildAt(i);
                setTextChangeListener(tmpView);
            }
        }
    }

    /**
     * 显示自定义模板字段
     * */
    private void showUserTemplateFieldView()
    {
        // initData and onResume both call this, so on first display it runs twice. Removing the
        // previous template views first keeps each field from showing up twice.
        for (View templateFieldView : templateFieldViews)
        {
            if (templateFieldView instanceof PatientInfoTemplateView)
            {
                rootView.removeView(templateFieldView);
            }
        }
        templateFieldViews.clear();
        // Drops any values held from the previous build; the branches below repopulate what they
        // need.
        templateFieldValueMap.clear();

        // A record shared in by another user shows that user's stored values and field metadata,
        // not the current user's definitions.
        if (this.isCooperationMedicalRecordFromOut())
        {
            ArrayList<UserTemplateFieldValue> templateFieldValues = userTemplateFieldValueDao
                    .getTemplateValuesByType(medicalRecord.getUid(),
                    PATIENT_INFO_TEMPLATE_FIELD, userIdForSearch);
            for (int i = 0; i < templateFieldValues.size(); i++)
            {
                // The section title is shown only when at least one template view is added. With
                // no fields, it keeps whatever visibility it already had.
                templateTitle.setVisibility(View.VISIBLE);
                PatientInfoTemplateView customerView = getCooperationPatientInfoTemplateView(templateFieldValues
                        .get(i));
                templateFieldViews.add(customerView);
                // Each view is inserted at moreInfoLayout's current index, which pushes
                // moreInfoLayout down by one. With moreInfoLayout at index k, the first field goes
                // to k, the second to k+1, and so on, so the fields keep list order just above the
                // collapsible section.
                rootView
                        .addView(customerView, rootView.indexOfChild((View) moreInfoLayout));
            }
        }
        else
        {
            for (int i = 0; i < userTemplateFieldList.size(); i++)
            {
                userTemplateFieldList = userTemplateFieldDao
                        .getPatientInfoTemplateFields(userIdForSearch);
                // Maps each template field uid to the value stored for this record, so a field
                // with no stored value shows as empty.
                templateFieldValueMap = userTemplateFieldValueDao
                        .getTemplateKeyValuePairs(medicalRecord.getUid());
                UserTemplateField templateField = userTemplateFieldList.get(i);
                String fieldUid = templateField.getTemplateFieldUid();
                String fieldValue = "";
                if (templateFieldValueMap != null && templateFieldValueMap.containsKey(fieldUid))
                {
                    fieldValue = templateFieldValueMap.get(fieldUid).toString();
                }
                templateTitle.setVisibility(View.VISIBLE);

                PatientInfoTemplateView customerView = getPatientInfoTemplateView(templateField,
                        fieldValue);
                templateFieldViews.add(customerView);
                rootView
                        .addView(customerView, rootView.indexOfChild((View) moreInfoLayout));
            }
        }
        // Attaches the change listener to the edit texts inside the template views that were just
        // added.
        setTextChangeListener(rootView);
    }
    /**
     * 这是 其他用户发来的病历（协作的病历）
     * 
     * */
    private boolean isCooperationMedicalRecordFromOut()
    {
        // True only when the record is flagged as shared ("1") and its owner differs from the
        // logged-in user. A shared record owned by the current user still counts as its own.
        return MEDICAL_RECORD_IS_SHARE.equals(medicalRecord.getIsShare())
                && !UserSystemUtil.getCurrentUserId().equals(medicalRecord.getUserID());
    }

    @NonNull
    private PatientInfoTemplateView getPatientInfoTemplateView(UserTemplateField templateField, String fieldValue)
    {
        // Copies the definition's metadata onto the view, so updateTemplateValue can rebuild a
        // full value object from the view alone.
        final PatientInfoTemplateView customerView = new PatientInfoTemplateView(context);
        customerView.setTitle(templateField.getTemplateFieldName());
        customerView.setContent(fieldValue);
        customerView.setTemplateUid(templateField.getTemplateFieldUid());
        customerView.setTemplateFieldParentId(templateField.getTemplateFieldParentID());
        customerView.setTemplateFieldFormant(templateField.getTemplateFieldFormat());
        customerView.setTemplateFieldSort(templateField.getTemplateFieldSort());
        customerView.setTemplateFieldStatus(templateField.getTemplateFieldUseableStatus());
        customerView.setTemplateFieldName(templateField.getTemplateFieldName());
        customerView.setUserId(templateField.getUserId());
        this.setTemplateFieldValueFormat(customerView, templateField.getTemplateFieldFormat());
        return customerView;
    }

    /**
     * Same as getPatientInfoTemplateView, but the title, content and metadata all come from a
     * stored value object, as shared records have no local definitions.
     */
    private PatientInfoTemplateView getCooperationPatientInfoTemplateView(UserTemplateFieldValue userTemplateFieldValue)
    {
        final PatientInfoTemplateView customerView = new PatientInfoTemplateView(context);
        customerView.setTitle(userTemplateFieldValue.getTemplateFieldName());
        customerView.setContent(userTemplateFieldValue.getTemplateFieldValue());
        customerView.setTemplateUid(userTemplateFieldValue.getTemplateFieldUid());
        customerView.setTemplateFieldParentId(userTemplateFieldValue.getTemplateFieldParentId());
        customerView.setTemplateFieldFormant(userTemplateFieldValue.getTemplateFieldFormat());
        customerView.setTemplateFieldSort(userTemplateFieldValue.getTemplateFieldSort());
        customerView.setTemplateFieldStatus(userTemplateFieldValue.getTemplateFieldStatus());
        customerView.setTemplateFieldName(userTemplateFieldValue.getTemplateFieldName());
        customerView.setUserId(userTemplateFieldValue.getUserId());
        this.setTemplateFieldValueFormat(customerView, userTemplateFieldValue.getTemplateFieldFormat());
        return customerView;
    }

    /**
     * Date fields cannot be typed into; their cover view opens the date picker, which writes the
     * result into the field. Numeric and text fields get this activity as a change listener, so
     * editing them marks the page as modified.
     */
    private void setTemplateFieldValueFormat(final PatientInfoTemplateView customerView, int templateFieldFormant)
    {
        if (templateFieldFormant == TEMPLATE_FIELD_FORMAT_DATE)
        {
            customerView.setDateType();
            customerView.getEditText().setFocusableInTouchMode(false);
            customerView.getCoverView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showDateTimePicker(customerView.getEditText(), customerView.getEditText().getInputWidgetText()
                            .toString(), false);
                }
            });
        }
        else if (templateFieldFormant == TEMPLATE_FIELD_FORMAT_NUMBER)
        {
            customerView.setNumericType();
            customerView.getEditText().setEditTextListener(this);
        }
        else if(templateFieldFormant == TEMPLATE_FIELD_FORMAT_TEXT){
            customerView.getEditText().setEditTextListener(this);
        }
    }

    /**
     * show the dateTimePicker dialog
     * @param isSelectBirthday 出生日期选择的
     */
    private void showDateTimePicker(final FloatingLabelEditText textView, String time,
            final boolean isSelectBirthday)
    {
        // A missing or empty current value makes the picker start at today's date.
        if (time == null || time.equals(""))
        {
            time = TimeUtil.getTimeYMD();
        }
        DateCustomView dateCustomView = new DateCustomView(context);
        dateCustomView.setonSelectDateListener(new DateCustomView.onSelectDateListener() {

            @Override
            public void onSelectDate(String datenum)
            {
                textView.setInputWidgetText(datenum);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onSelectAge(String age)
            {
                // Only the birthday picker fills in the age. Util splits the age string into a
                // number and a unit, and the unit label is shown.
                if (isSelectBirthday)
                {
                    String ageNumber = Util.getAgeInt(age);
                    String ageUnitStr = Util.getAgeunit(age);
                    patientAge.setInputWidgetText(ageNumber);//设置年龄
                    ageUnit.setText(ageUnitStr); //设置单位
                    ageUnit.setVisibility(View.VISIBLE);
                }

            }

        });
        // The current encounter-time text is passed with every call, and time is the date the
        // picker starts from.
        dateCustomView.showDateTimePicker(isSelectBirthday, patientEncounterTime
                .getInputWidgetText().toString(), null, null, time);
    }

    /**
     * 
     * 更新年龄
     * 
     * @param tempMedicalRecord
     */
    private void updateAge(MedicalRecord tempMedicalRecord)
    {
        // Blank age hides the unit label. When the numeric part is "0", the age field is left
        // empty. Otherwise the number is shown with the stored unit, or with the unit parsed from
        // the age string when no unit is stored.
        if (StringUtils.isBlank(tempMedicalRecord.getAge()))
        {
            ageUnit.setVisibility(View.GONE);
        }
        else
        {
            String ageStr = tempMedicalRecord.getAge();
            if (!Util.getAgeInt(ageStr).equals("0"))
            {
                ageUnit.setVisibility(View.VISIBLE); //显示单位
                if (tempMedicalRecord.getAgeunit().trim().equals(""))
                { //加载年龄和相应的单位 
                    
                    patientAge.setInputWidgetText(Util.getAgeInt(ageStr));
                    ageUnit.setText(Util.getAgeunit(ageStr));

                }
                else
                {
                    patientAge.setInputWidgetText(Util.getAgeInt(ageStr));
                    ageUnit.setText(tempMedicalRecord.getAgeunit().trim());
                }
            }
        }
    }

    /**
     * 存入年龄
     * 
     */
    private void saveAge()
    {
        // A non-empty age is saved as its numeric part plus the unit label's current text. An
        // empty field clears both age and unit on the record.
        if (patientAge.getInputWidgetText().toString().length() > 0)
        {
            String age = patientAge.getInputWidgetText().toString().trim();
            String ageNumber = Util.getAgeInt(age);
            medicalRecord.setAge(ageNumber);
            medicalRecord.setAgeunit(ageUnit.getText().toString());
        }
        else
        {
            medicalRecord.setAge("");
            medicalRecord.setAgeunit("");
        }
    }

    /**
     * select department
     * */
    private void showDepartment(String selectedDepartment)
    {
        // The department picker reports the selection back through updateDepartmentTextView, since
        // this activity is passed as its listener.
        DepartmentView departmentView = new DepartmentView();
        departmentView.showDepartment("科室选择", this, context, selectedDepartment);
    }

    /**
     * select sex
     * */
    private void showSex(String selected)
    {
        // The sex picker reports the selection back through updateSexTextView.
        SexView.showSex("性别选择", this, context, selected);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilds the template views from the database each time the screen returns to the
        // foreground. Values typed into the record's own template fields but not yet saved are
        // then replaced by the stored ones.
        showUserTemplateFieldView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void updateSexTextView(String sex)
    {
        patientGender.setInputWidgetText(sex);
    }

    @Override
    public void onTextChanged(FloatingLabelEditText targetTextView,
            String newContent)
    {
        // Any change to any registered field marks the page as modified. The unit label is toggled
        // only while the age field has focus, so age text set by code (updateAge, the birthday
        // picker) leaves the label alone.
        Global.setSave(true);
        if (targetTextView.getId() == R.id.patient_age && patientAge.hasFocus())
        {
            String age = patientAge.getInputWidgetText().toString();
            if (StringUtils.isNotBlank(age))
            {
                this.ageUnit.setVisibility(View.VISIBLE);
            }
            else
            {
                ageUnit.setVisibility(View.GONE);
                // Clearing the age hides the unit and resets it to the default "岁", so the next
                // age typed in starts with that unit.
                this.ageUnit.setText("岁");
            }
        }

    }

    @Override
    public void updateDepartmentTextView(String newtxt)
    {
        department.setInputWidgetText(newtxt);

    }
    public String getIdCardNumber(){

        // Normalizes the ID number for both validation and saving: the text is trimmed, blank
        // becomes the empty string, and letters are uppercased, so a trailing "x" becomes "X".
        String cardNumber = StringUtils.nullSafeTrim(patientIdNumber.getInputWidgetText()
                    .toString());
        if(StringUtils.isBlank(cardNumber)){
            return StringUtils.EMPTY_STRING;
        }else{
            return cardNumber.toUpperCase(); //小写的英文x切换成大写
        }
        
    }
    /**
     * 保存时校验各个字段长度
     * @return是否有不合法字段。
     */
    private boolean patientNameCheck(){//姓名长度校验
        // Each check below returns true when its field is invalid, after it has already shown its
        // own warning dialog.
        String patientsName = patientName.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "姓名最多可输入20个字", patientsName);
    }
    private boolean caseCode1Check(){
        String caseCode1 = caseCode1Code.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "编号最多可输入20个字", caseCode1);
    }
    private boolean caseCode2Check(){
        String caseCode2 = caseCode2Code.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "编号最多可输入20个字", caseCode2);
    }
    private boolean landLineCheck(){
        String landLine = patientLandline.getInputWidgetText().toString();
        return this.fieldLengthExceeds(16, "固定电话最多可输入16个字", landLine);
    }
    private boolean occupationCheck(){ //职业校验
        String occupation = patientOccupation.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "患者职业最多可输入20个字", occupation);
    }
    private boolean contactPersonCheck(){//联系人校验
        String contactPerson = patientContactPerson.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "患者联系人最多可输入20个字", contactPerson);
    }
    private boolean patientIntroducerCheck(){
        String introducer = patientIntroducer.getInputWidgetText().toString();
        return this.fieldLengthExceeds(20, "介绍人最多可输入20个字", introducer);
    }
    
    /**
     * Blank text always passes. Otherwise the text passes if its length is at or under the limit.
     * For example, a 21-character name against a limit of 20 shows the warning and returns true.
     */
    private boolean fieldLengthExceeds(int fieldLength, String warnContent, String fieldString){
        if(StringUtils.isNotBlank(fieldString)){
            if(fieldString.length()<=fieldLength){
                return false;
            }else{
                showDialog(warnContent);
                return true;
            }
        }else{
            return false;
        }
    }
    private boolean addressCheck(){
        String address = patientAddress.getInputWidgetText().toString();
        return this.fieldLengthExceeds(128, "地址最多可输入128个字", address);
    }
    private boolean emailCheck(){//Email格式校验
        String email = patientEmail.getInputWidgetText().toString();
        // A non-blank address must first pass the format check; only then is its length checked
        // against 128.
        if (StringUtils.isNotBlank(email) && (!Util.checkEmail(email)))
        {
            showDialog("邮箱格式不正确。\n请检查。");
            return  true;
        }
        return this.fieldLengthExceeds(128, "邮箱最多可输入128个字", email);
    }
    /**
     * 判断手机号
     * @return
     */
    private boolean phoneNumberInvalid()
    {
        String phoneNumber = patientPhoneNumber.getInputWidgetText().toString();
        // A non-blank number must pass Util.isMobileNo. The scroll and focus are posted, so they
        // run after the dialog call returns and bring the field back into view.
        if (StringUtils.isNotBlank(phoneNumber) && (!Util.isMobileNo(phoneNumber)))
        {
            showDialog("手机号码格式不正确。\n请检查。");
            scrollView.post(new Runnable() {
                
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    patientPhoneNumber.requestFocus();
                }
            });
            return true;
        }
        return false;
    }
    /**
     * 判断身份证号
     * @return
     */
    private boolean idNumberInvalid()
    {

        // The ID check runs on the normalized (trimmed, uppercased) value, the same value that
        // updatePatientInfo saves.
        if(StringUtils.idNumberInvalid(this.getIdCardNumber())){
            showDialog("身份证号码格式不正确。\n请检查。");
            scrollView.post(new Runnable() {
                
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    patientIdNumber.requestFocus();
                }
            });
            return true;
        }else{
            return false;
        }
       
    }
    /**
     * 校验年龄
     * @return
     */
    private boolean ageInvalid()
    {
        String age = patientAge.getInputWidgetText().toString();
        // The limit is inclusive: "199" passes and "200" fails. The input accepts digits only, so
        // only the upper bound is checked here.
        if (StringUtils.isNotBlank(age) && Integer.valueOf(age)>199)
        {
            showDialog("年龄格式不正确。\n请输入［0-199］的整数。");
            scrollView.post(new Runnable() {
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    patientAge.requestFocus();
                }
            });
            return true;
        }
        return false;
    }
    private void showDialog(String content){
        // An empty cancel label and two empty callbacks make this a plain notice that closes on
        // OK.
        DialogUtil.showCommonDialog(context, "", content, "" ,
                getString(R.string.common_ok), new CommonDialogCallback() {
                    
                    @Override
                    public void onOKButtonClick()
                    {}
                    
                    @Override
                    public void onCancelButtonClick()
                    {}
                });
    }
    /**
     * 
     * 
     * go back save the patient information
     */
    private void goBackSave()
    {
        // An unchanged page closes without writing. Otherwise the checks run in this order and
        // stop at the first failure, so the user sees one message at a time. Only when all pass
        // are the record and template values written and the page closed.
        if (!Global.isSave())
        { // 没有修改信息， 直接退出
            finish();
        }
        else if( patientNameCheck()){
            return; //用户姓名过长，保存不成功
        }
        else if (ageInvalid()){
            return; // 年龄不合法，保存不成功
        }else if(phoneNumberInvalid()){//手机校验
            return; //手机号码不合法
        }else if(idNumberInvalid()){ //证件号码校验
            return;
        }else if(caseCode1Check())//编号校验
        {
            return;
        }else if(caseCode2Check())
        {
            return;
        }else if(landLineCheck()){
            return;
        }else if(emailCheck()){
            return;
        }else if(addressCheck()){
            return; 
        }else if(occupationCheck())
        {
            return;
        }else if(contactPersonCheck()){
            return;
        }else if(patientIntroducerCheck()){
            return; 
        }
        else    //所有项校验完毕合法，从控件中取值
        { 
            this.updatePatientInfo();
            this.updateTemplateValue();// 保存自定义模板
            ToastWrapper.showText("保存成功");
            finish();
        }
    }


    private void updatePatientInfo(){
        medicalRecord.setEncounterTime(patientEncounterTime.getInputWidgetText().toString());
        if (StringUtils.isNotBlank(patientEncounterTime.getInputWidgetText().toString()))
        {
            // The encounter tag is the first 7 characters of the date, for example "yyyy-MM" from
            // "yyyy-MM-dd", so a non-blank time must be at least 7 characters long.
            medicalRecord.setEncountertimetag(patientEncounterTime.getInputWidgetText().toString().substring(0, 7));
        }
        medicalRecord.setCaseCode(caseCode1Code.getInputWidgetText().toString());
        medicalRecord.setGender(patientGender.getInputWidgetText().toString());
        medicalRecord.setCaseCodeType(caseCode1Type.getInputWidgetText().toString());
        // Converts the department name shown in the field back into the id that the record stores.
        medicalRecord.setDepartment(UserInfoHelper.getInstance().getDepartmentId(department.getInputWidgetText().toString()));
        // Age and unit are copied through saveAge, which handles the empty case.
        saveAge();
        medicalRecord.setBirthday(patientBirthday.getInputWidgetText().toString());
        medicalRecord.setOtherCaseCodeType(caseCode2Type.getInputWidgetText().toString());
        medicalRecord.setOtherCaseCode(caseCode2Code.getInputWidgetText().toString());
        String patientName =  this.patientName.getInputWidgetText().toString();
        medicalRecord.setPatientName(patientName);

        //存储姓名首字母
        medicalRecord.setPatientnametag("");
        // The name tag is reset first. A name starting with a Chinese character gets its uppercase
        // pinyin initial, and one starting with an English letter gets that letter in uppercase.
        // Any other first character, such as a digit, leaves the tag empty.
        if (!TextUtils.isEmpty(patientName)) {
            if (Util.checkCh(patientName
                    .substring(0, 1))) {
                medicalRecord.setPatientnametag(Util.getPinYinHeadChar(
                        patientName.substring(0, 1)).toUpperCase());
            } else if (Util.checkEn(patientName.substring(0, 1))) {
                medicalRecord.setPatientnametag(patientName
                        .substring(0, 1).toUpperCase());
            }
        }

        medicalRecord.setIDCardNumber(this.getIdCardNumber());
        medicalRecord.setCell(patientPhoneNumber.getInputWidgetText().toString());

        medicalRecord.setTel(patientLandline.getInputWidgetText().toString());//固定电话
        medicalRecord.setEmail(patientEmail.getInputWidgetText().toString());
        medicalRecord.setAddress(patientAddress.getInputWidgetText().toString());
        medicalRecord.setContactPersonName(patientContactPerson.getInputWidgetText().toString());
        medicalRecord.setIntroducer(patientIntroducer.getInputWidgetText().toString());
        medicalRecord.setPatientOccupation(patientOccupation.getInputWidgetText()
                .toString()); //患者职业

        medicalRecord.setOtherMemo(remark.getInputWidgetText().toString());
        medicalRecord.setEditStatus("3");
        // Marks the record as changed before handing it to the view model to be written.
        medicalRecord.setChanged();
        caseModel.updateMedicalRecord(medicalRecord);
    }

    private void updateTemplateValue(){


        ArrayList<UserTemplateFieldValue> mUserTemplateFieldValues = new ArrayList<UserTemplateFieldValue>();
        if (this.isCooperationMedicalRecordFromOut())
        {
            // Only direct children of rootView are scanned, which is where
            // showUserTemplateFieldView inserted the template views. Each value is rebuilt from
            // the view's metadata and current text, with both timestamps set to now.
            for (int i = 0; i < rootView.getChildCount(); i++)
            {
                View childView = rootView.getChildAt(i);
                if (childView instanceof PatientInfoTemplateView)
                {
                    PatientInfoTemplateView patientInfoTemplateView = (PatientInfoTemplateView) childView;
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    userTemplateFieldValue.setTemplateFieldUid(patientInfoTemplateView.getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(patientInfoTemplateView.getEditText()
                            .getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(patientInfoTemplateView.getUserId());
                    userTemplateFieldValue.setTemplateFieldName(patientInfoTemplateView
                            .getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(patientInfoTemplateView
                            .getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(patientInfoTemplateView
                            .getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(patientInfoTemplateView
                            .getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(patientInfoTemplateView
                            .getTemplateFieldStatus());
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    mUserTemplateFieldValues.add(userTemplateFieldValue);
                }
            }
        }
        else
        {
            for (int i = 0; i < rootView.getChildCount(); i++)
            {
                View childView = rootView.getChildAt(i);
                if (childView instanceof PatientInfoTemplateView)
                {
                    PatientInfoTemplateView patientInfoTemplateView = (PatientInfoTemplateView) childView;
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    userTemplateFieldValue.setTemplateFieldUid(patientInfoTemplateView.getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(patientInfoTemplateView.getEditText()
                            .getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(patientInfoTemplateView.getUserId());
                    userTemplateFieldValue.setTemplateFieldName(patientInfoTemplateView
                            .getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(patientInfoTemplateView
                            .getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(patientInfoTemplateView
                            .getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(patientInfoTemplateView
                            .getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(patientInfoTemplateView
                            .getTemplateFieldStatus());
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    // Only the record's own template values are flagged as not uploaded; values
                    // for a shared record are saved without this flag.
                    userTemplateFieldValue.setUnUploaded();
                    mUserTemplateFieldValues.add(userTemplateFieldValue);
                }
            }
        }
        // Every template value collected on this page is written in one call, as a save or an
        // update.
        userTemplateFieldValueDao.saveOrUpdateFieldValue(mUserTemplateFieldValues);

    }
    
    
}
