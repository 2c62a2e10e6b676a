/*
 * Shows and saves the basic-information text of one medical record, chosen by the "uid" intent
 * extra, with a list of template field editors built beneath it in the same root layout. onCreate
 * builds the views and calls initData, which loads the record on an IO thread and fills the screen
 * on the main thread. Both that result and onResume call showTemplateField, which rebuilds the
 * template editors. Text changes, voice results and listened template editors set the shared
 * isEdit flag. That flag decides whether saving, cancelling or the back key writes anything or
 * just closes. goBack writes the basic information, stores the template editors' values and
 * finishes the screen.
 */
package com.welveza.medchart.baseinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTemplateFieldActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.PatientInfoTemplateView;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 基本信息页
 */
public class BaseInformationActivity extends BaseActivity implements FloatingLabelEditText.EditTextListener{

    /**
     * Format codes compared against a field's format in setTemplateFieldValueFormat: 0 gets a text
     * listener, 1 a numeric input type and listener, 2 a date picker; any other code gets no extra
     * setup there.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    /**
     * Type value passed to getTemplateValuesByType when loading stored values for a record
     * collaborated by others.
     */
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;

    private TopBarView topBar;
    private FloatingLabelEditText baseInfoEdit;
    private ImageView record_input_img1;

    /**
     * Basic information read from the loaded record; whether it is empty sets the isCreateNew
     * tracking label.
     */
    private CharSequence baseStr;
    private USCRecognizerDialog recognizer;

    private LinearLayout rootView;

    private Context context;
    private MedicalRecord medicalRecord;

    private String uid;
    /**
     * User id whose template fields and values are queried; set in initData's result handler from
     * the record's user id, or from the logged-in user when that is empty.
     */
    private int userIdForSearch;

    /**
     * Stored field values keyed by template field uid, cleared and replaced on each rebuild for a
     * record not collaborated by others.
     */
    private HashMap<String, Object> templateFieldValueMap = new HashMap<>();
    private ArrayList<UserTemplateField> userTemplateFieldList;
    /**
     * Template editors currently added to rootView, remembered so showTemplateField can read their
     * text and remove them before building new ones.
     */
    private List<View> templateFieldViews = new ArrayList<>();
    private TextView templateGuide;

    private CaseViewModel caseModel;
    /**
     * Set by text changes, voice results and listened template editors; cleared after loading and
     * after a dialog save. Saving, cancelling and the back key only write data when it is true.
     */
    private boolean isEdit;
    /**
     * Label passed to the save tracking calls.
     */
    private String isCreateNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for toasts, dialogs and building template views.
        context = this;
        setContentView(R.layout.base_information_main);
        // Views must exist before initData, because its result handler writes into baseInfoEdit
        // and rebuilds views in rootView.
        initView();

        uid = getIntent().getStringExtra("uid");
        // caseModel is bound to this record's uid and is used by goBack for lookups and writes.
        caseModel = new CaseViewModel(uid);
        // Placeholder until the loaded record replaces it; onResume can call showTemplateField
        // before the load completes, so a non-null record must exist from the start.
        medicalRecord = new MedicalRecord();

        initData();
    }

    private void initData() {
        Observable<MedicalRecord> observable = Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
            @Override
            public void call(Subscriber<? super MedicalRecord> sub) {
                // Runs on an IO thread. userIdForSearch still holds its value from before this
                // load; showTemplateField reloads the field list after the result handler sets it,
                // for records not collaborated by others.
                MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
                userTemplateFieldList = UserTemplateFieldsDao.getInstance().getMedicalRecordTemplateFields(userIdForSearch);
                // Nothing is delivered when the subscription has already been dropped, for example
                // after the screen closed during the query.
                if (sub.isUnsubscribed()) {
                    return;
                }
                // A missing record is reported as an error carrying a displayable message, which
                // the error handler shows before closing.
                if (medicalRecord == null) {
                    sub.onError(new Throwable(context.getString(R.string.common_db_error_for_display)));
                } else {
                    sub.onNext(medicalRecord);
                }
                sub.onCompleted();
            }
        });

        addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MedicalRecord>() {
            @Override
            public void call(MedicalRecord medicalRecord) {
                BaseInformationActivity.this.medicalRecord = medicalRecord;
                baseStr = BaseInformationActivity.this.medicalRecord.getBasicInformation();
                // "新增" when the record had no basic information yet, otherwise "编辑".
                isCreateNew = (TextUtils.isEmpty(baseStr) ? "新增" : "编辑") ;
                String systemCreateTime = medicalRecord.getUserID();
                // Falls back to the logged-in user's id when the record has none; both ids are
                // parsed as int.
                if (TextUtils.isEmpty(systemCreateTime)) {
                    userIdForSearch = Integer.parseInt(UserSystemUtil.getCurrentUserId());
                } else {
                    userIdForSearch = Integer.valueOf(systemCreateTime);
                }
                // Template editors are rebuilt only after userIdForSearch is set, since the DAO
                // queries in showTemplateField depend on it.
                showTemplateField();
                baseInfoEdit.setInputWidgetText(baseStr);
                // Cleared after filling the editor so the loaded text itself does not count as an
                // edit.
                isEdit = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // Shows the error message and closes the screen, since there is no record to edit.
                ToastWrapper.showText(error.getMessage());
                finish();
            }
        }));
    }

    private void initTitleBar() {
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.patient_detail_basic_information));
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
        topBar.setRightSubmitText(getString(R.string.common_save));
    }

    private void initView() {
        initTitleBar();
        // Root layout that holds the main editor and receives the template editors built in
        // showTemplateField.
        rootView = (LinearLayout) findViewById(com.obleren.R.id.root_view);
        templateGuide = (TextView) findViewById(R.id.template_guide);
        baseInfoEdit = (FloatingLabelEditText) findViewById(R.id.edit);
        record_input_img1 = (ImageView) findViewById(R.id.record_input_img1);
        // Adds 4dp of line spacing, converted to pixels for this screen.
        baseInfoEdit.setLineSpacingExtra(ScreenUtil.dip2px(context, 4));
        baseInfoEdit.setSingleLine(false);
        initListener();
    }

    private void initListener() {
        // Registers this activity on every FloatingLabelEditText in the layout now; template
        // editors added later get it from the call at the end of showTemplateField.
        setTextChangeListener(rootView);
        baseInfoEdit.addInputWidgetTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isEdit = true;
            }
        });

        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                showCancelDialog();
            }

            @Override
            public void rightClick() {
                // Saves only when something changed; otherwise closes without writing.
                if (isEdit) {
                    ToastWrapper.showText(com.obleren.R.string.common_save_success);
                    goBack();
                    // finish inside goBack only schedules the close, so this tracking call still
                    // runs afterwards.
                    MedChartDataAnalyzerHelper.trackInfoSave(uid, "基本病情","保存按钮", isCreateNew);
                } else {
                    finish();
                }
            }
        });

        record_input_img1.setOnClickListener(v -> {
            // From Android 6.0 the PermissionUtils check runs first and recognition starts only on
            // grant; a denial does nothing. Older versions grant permissions at install time, so
            // recognition starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.checkAudioAndPhoneState(this, new PermissionUtils.PermissionCallback(){
                    @Override public void onGranted(){
                        startAudioConvert();
                    }

                    @Override public void onDenied(){

                    }
                });
            }else{
                startAudioConvert();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        templateGuide.setOnClickListener(v->{
            // Template management needs a logged-in user; otherwise the login dialog is shown and
            // nothing opens.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Opens template management only when online; source_page tells that screen which page
            // opened it. On return, onResume rebuilds the editors with any changed fields.
            if (NetworkUtils.isNetworkConnected()){
                MedChartDataAnalyzer.trackPageView("模板管理页", "基本病情页");
                Intent intent = new Intent();
                intent.setClass(this, ManageTemplateFieldActivity.class);
                intent.putExtra("source_page", BaseInformationActivity.class.getSimpleName());
                startActivity(intent);
            }else{
                ToastWrapper.showText(getString(R.string.check_net_toast_failed));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 开始语音转换
     */
    final void startAudioConvert() {
        try {
            // The dialog and its listener are created once and reused on later taps.
            if (recognizer == null) {
                recognizer = new USCRecognizerDialog(this, this.getResources().getString(R.string.uscr_api));
                recognizer.setEngine("medical");
                recognizer.setListener(new USCRecognizerDialogListener() {
                    @Override
                    public void onResult(String text, boolean isFinal) {
                        // Every result is inserted whatever isFinal says. With no cursor (index
                        // below 0), or the cursor at or past the end, it appends. Example: text
                        // "abc", cursor at 1, result "X" gives "aXbc"; cursor at 3 gives "abcX".
                        int index = baseInfoEdit.getSelectionStart();
                        if (index < 0 || index >= baseInfoEdit.length()) {
                            baseInfoEdit.append(text);
                        } else {
                            baseInfoEdit.getInputWidgetText().insert(index, text);
                        }
                        isEdit = true;
                    }

                    @Override
                    public void onEnd(USCError error) {

                    }
                });
            }
            // Sample rate, engine and timeouts are applied on every show, not only when the dialog
            // is created.
            recognizer.setSampleRate(16000);
            recognizer.setEngine("medical");
            recognizer.show();
            recognizer.setVADTimeout(3000, 3000);
            MedChartDataAnalyzerHelper.trackRecognize("基本病情");
        } catch (Throwable e) {
            ToastWrapper.showText(getString(R.string.gardario_error));
            e.printStackTrace();
        }
    }

    private void showTemplateField() {
        // Collects text typed into the current template editors, so unsaved input survives a
        // rebuild such as the one after returning from template management.
        HashMap<String, Object> templateValuesFromView = new HashMap<>();
        int index = 0;
        for (View childView : templateFieldViews) {
            if (childView instanceof PatientInfoTemplateView) {
                PatientInfoTemplateView templateFieldView = (PatientInfoTemplateView) childView;
                String contentFromView = templateFieldView.getEditText().getInputWidgetText().toString();
                // The key comes from the editor's position in userTemplateFieldList, which here is
                // still the list the current editors were built from, so this loop must run before
                // that list is reloaded below.
                String key = getTemplateFieldUid(index);
                // Only non-empty text with a non-blank key is kept; an editor past the end of the
                // list gets the empty key and its text is dropped.
                if (TextUtils.isEmpty(contentFromView) == false && StringUtils.isNotBlank(key)) {
                    templateValuesFromView.put(key, contentFromView);
                }
                index++;
                // index counts only template editors, so other children of rootView do not shift
                // the positions.
                rootView.removeView(childView);
            }
        }

        templateFieldViews.clear();
        templateFieldValueMap.clear();

        // Collaborated records are built from stored values only; text collected above is not
        // reapplied in this branch.
        if (medicalRecord.isCollaboratedByOthers()) {
            ArrayList<UserTemplateFieldValue> templateFieldValueList = UserTemplateFieldValueDao.getInstance()
                    .getTemplateValuesByType(medicalRecord.getUid(), MEDICAL_RECORD_TEMPLATE_FIELD, userIdForSearch);
            for (int i = 0; i < templateFieldValueList.size(); i++) {
                PatientInfoTemplateView child = getCooperationTemplateFieldView(templateFieldValueList.get(i));
                templateFieldViews.add(child);
                rootView.addView(child);
            }
        } else {
            userTemplateFieldList = UserTemplateFieldsDao.getInstance().getMedicalRecordTemplateFields(userIdForSearch);
            templateFieldValueMap = UserTemplateFieldValueDao.getInstance().getTemplateKeyValuePairs(medicalRecord.getUid());

            for (int i = 0; i < userTemplateFieldList.size(); i++) {
                UserTemplateField userTemplateField = userTemplateFieldList.get(i);
                String key = userTemplateField.getTemplateFieldUid();
                // A field starts empty, then takes its stored value, then any text typed before
                // the rebuild.
                String value = "";
                if (templateFieldValueMap != null && templateFieldValueMap.containsKey(key)) {
                    value = templateFieldValueMap.get(key).toString();
                }
                // Example: stored {A:"old"}, typed {A:"new"} gives "new" in A; a field B with
                // neither shows an empty editor.
                if (templateValuesFromView.containsKey(key)) {
                    value = templateValuesFromView.get(key).toString();
                }
                PatientInfoTemplateView child = getTemplateFieldView(userTemplateField, value);
                // Template editors allow several lines, like the main editor.
                child.setSingleLine(false);
                templateFieldViews.add(child);
                rootView.addView(child);
            }
        }
        // Attaches this activity's listener to the editors just added, so their changes set
        // isEdit.
        setTextChangeListener(rootView);
    }

    private String getTemplateFieldUid(int index) {
        // Returns the empty string when the index is past the end of the list, which the caller
        // treats as no key.
        if (userTemplateFieldList.size() > index) {
            return userTemplateFieldList.get(index).getTemplateFieldUid();
        }
        return StringUtils.EMPTY_STRING;
    }

    private void showCancelDialog() {
        // Unchanged screens close at once; edited ones ask first. The dialog's cancel button
        // closes without writing; its OK button saves.
        if (isEdit) {
            DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit), getString(R.string.common_not_save), getString(R.string.common_save), new CommonDialogCallback() {
                @Override
                public void onOKButtonClick() {
                    ToastWrapper.showText(getString(com.obleren.R.string.common_save_success));
                    goBack();
                    MedChartDataAnalyzerHelper.trackInfoSave(uid, "基本病情","弹窗保存",isCreateNew);
                    // Cleared after saving so the flag no longer reports unsaved changes while the
                    // screen closes.
                    isEdit = false;
                }

                @Override
                public void onCancelButtonClick() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 文本编辑框的文字改变
     * @param floatingLabelEditText
     */
    @Override
    public void onTextChanged(FloatingLabelEditText floatingLabelEditText) {
        // Called by every FloatingLabelEditText that has this activity as listener, the main
        // editor or a template editor.
        isEdit = true;
    }

    /**
     * 遍历控件 监听文本改变事件
     *
     * @param viewGroup
     */
    private void setTextChangeListener(View viewGroup) {
        // An edit text gets the listener and its own children are not visited; other ViewGroups
        // are walked depth-first; all other views are ignored.
        if (viewGroup instanceof FloatingLabelEditText) {
            ((FloatingLabelEditText) viewGroup).setEditTextListener(this);
        } else if (viewGroup instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) viewGroup).getChildCount(); i++) {
                View child = ((ViewGroup) viewGroup).getChildAt(i);
                setTextChangeListener(child);
            }
        }
    }

    private PatientInfoTemplateView getCooperationTemplateFieldView(UserTemplateFieldValue userTemplateFieldValue) {
        // Builds an editor from a stored value record. The metadata copied onto the view lets
        // updateTemplateValue rebuild a value record from the view alone.
        PatientInfoTemplateView templateFieldView = new PatientInfoTemplateView(context);
        templateFieldView.setTextSize(16);
        templateFieldView.setLineSpacingExtra(ScreenUtil.dip2px(context, 4));
        templateFieldView.setTextColor(Color.parseColor("#4D4D4D"));

        templateFieldView.setTitle(userTemplateFieldValue.getTemplateFieldName());
        templateFieldView.setContent(userTemplateFieldValue.getTemplateFieldValue());

        templateFieldView.setTemplateUid(userTemplateFieldValue.getTemplateFieldUid());
        templateFieldView.setTemplateFieldParentId(userTemplateFieldValue.getTemplateFieldParentId());
        templateFieldView.setTemplateFieldFormant(userTemplateFieldValue.getTemplateFieldFormat());
        templateFieldView.setTemplateFieldSort(userTemplateFieldValue.getTemplateFieldSort());
        templateFieldView.setTemplateFieldStatus(userTemplateFieldValue.getTemplateFieldStatus());
        templateFieldView.setTemplateFieldName(userTemplateFieldValue.getTemplateFieldName());
        templateFieldView.setUserId(userTemplateFieldValue.getUserId());

        setTemplateFieldValueFormat(templateFieldView, userTemplateFieldValue.getTemplateFieldFormat());
        return templateFieldView;
    }

    private PatientInfoTemplateView getTemplateFieldView(UserTemplateField userTemplateField, String value) {
        // Builds an editor from a field definition and the chosen value; the status comes from the
        // definition's useable status.
        PatientInfoTemplateView templateFieldView = new PatientInfoTemplateView(context);
        templateFieldView.setTextSize(16);
        templateFieldView.setLineSpacingExtra(ScreenUtil.dip2px(context, 4));
        templateFieldView.setTextColor(Color.parseColor("#4D4D4D"));

        templateFieldView.setTitle(userTemplateField.getTemplateFieldName());
        templateFieldView.setContent(value);

        templateFieldView.setTemplateUid(userTemplateField.getTemplateFieldUid());
        templateFieldView.setTemplateFieldParentId(userTemplateField.getTemplateFieldParentID());
        templateFieldView.setTemplateFieldFormant(userTemplateField.getTemplateFieldFormat());
        templateFieldView.setTemplateFieldSort(userTemplateField.getTemplateFieldSort());
        templateFieldView.setTemplateFieldStatus(userTemplateField.getTemplateFieldUseableStatus());
        templateFieldView.setTemplateFieldName(userTemplateField.getTemplateFieldName());
        templateFieldView.setUserId(userTemplateField.getUserId());

        setTemplateFieldValueFormat(templateFieldView, userTemplateField.getTemplateFieldFormat());
        return templateFieldView;
    }

    private void setTemplateFieldValueFormat(PatientInfoTemplateView templateFieldView, int format) {
        // Date editors take no keyboard focus on touch; a tap on the cover view opens the picker
        // seeded with the editor's current text.
        if (format == TEMPLATE_FIELD_FORMAT_DATE) {
            templateFieldView.setDateType();
            templateFieldView.getEditText().setFocusableInTouchMode(false);
            templateFieldView.getCoverView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTimePicker(templateFieldView.getEditText(), templateFieldView.getEditText().getInputWidgetText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (format == TEMPLATE_FIELD_FORMAT_NUMBER) {
            // Numeric editors also get this activity as listener, so changes mark the screen
            // edited.
            templateFieldView.setNumericType();
            templateFieldView.getEditText().setEditTextListener(this);
        } else if (format == TEMPLATE_FIELD_FORMAT_TEXT) {
            templateFieldView.getEditText().setEditTextListener(this);
        }
    }

    private void showDateTimePicker(FloatingLabelEditText editText, String date) {
        // An empty or missing date starts the picker at today's date from TimeUtil.getTimeYMD.
        if (date == null || date.equals(""))
            date = TimeUtil.getTimeYMD();
        DateCustomView cd = new DateCustomView(context);
        cd.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
            @Override
            public void onSelectDate(String date) {
                // The chosen date replaces the editor text; cancelling leaves the text unchanged.
                editText.setInputWidgetText(date);
            }

            @Override
            public void onCancel() {
            }
        });
        cd.showDateTimePicker(date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the same save prompt as the cancel button, and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回数据到上一个页面
     */
    private void goBack() {
        // The detail event is posted first, before any record or template value is written.
        EventMessage.MedicalRecordDetailEventMessage message = new EventMessage.MedicalRecordDetailEventMessage(60);
        EventBus.getDefault().post(message);
        // Insert or update is chosen by whether the record is in the database now, not by the
        // record loaded in initData.
        MedicalRecord medicalRecord = caseModel.findMedicalRecord(uid);
        if (medicalRecord == null) {
            if (isEdit) {
                // No stored record: a new one is inserted holding the current text.
                insertMedicalRecord(uid);
            }
        } else {
            if (isEdit) {
                // Existing record: the DAO writes the basic information with status "3", then
                // Update writes it again through caseModel with the status read by
                // findMedicalRecord above.
                draftSaveupdateMedicalRecordStatus();
                Update(medicalRecord);
            }
        }
        if (isEdit) {
            // On Wi-Fi the toast is short; otherwise it is the longer message that recommends
            // connecting to Wi-Fi.
            boolean isWifi = NetworkUtils.isWifi();
            String toastMessage = "病历已保存。建议您连接WiFi，病历夹会自动上传备份到云端，永不丢失";
            if (isWifi) {
                toastMessage = "病历已保存";
            } else if (NetworkUtils.isNetworkConnected()) {
                AppUseStateShareService.getInstance().isSaveDataModeOff();
            }
            ToastWrapper.showText(toastMessage);
        }
        // Template values are stored on every call, whether or not isEdit is set.
        updateTemplateValue();
        finish();
    }

    protected void Update(MedicalRecord medicalRecord) {
        try {
            // Any exception is printed and swallowed, so goBack still stores template values and
            // finishes.
            String status = medicalRecord.getStatus();
            String basicInformation = baseInfoEdit.getInputWidgetText().toString();
            caseModel.update(status, basicInformation, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTemplateValue() {
        // The list stays empty when rootView has no template editors.
        ArrayList<UserTemplateFieldValue> userTemplateFieldValueList = new ArrayList<>();
        if (medicalRecord.isCollaboratedByOthers()) {
            // Only direct children of rootView are read, which is where showTemplateField adds the
            // template editors.
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View childView = rootView.getChildAt(i);
                if (childView instanceof PatientInfoTemplateView) {
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    PatientInfoTemplateView templateFieldView = (PatientInfoTemplateView) childView;
                    // Each record takes the editor's current text plus the metadata that was
                    // copied onto the view when it was built.
                    userTemplateFieldValue.setTemplateFieldUid(templateFieldView.getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(templateFieldView.getEditText().getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(templateFieldView.getUserId());

                    userTemplateFieldValue.setTemplateFieldName(templateFieldView.getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(templateFieldView.getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(templateFieldView.getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(templateFieldView.getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(templateFieldView.getTemplateFieldStatus());
                    // Create and update times are both set to now, and the value is marked as not
                    // yet uploaded.
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    userTemplateFieldValue.setUnUploaded();
                    userTemplateFieldValueList.add(userTemplateFieldValue);
                }
            }
        } else {
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View childView = rootView.getChildAt(i);
                if (childView instanceof PatientInfoTemplateView) {
                    UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                    PatientInfoTemplateView templateFieldView = (PatientInfoTemplateView) childView;
                    userTemplateFieldValue.setTemplateFieldUid(templateFieldView.getTemplateUid());
                    userTemplateFieldValue.setTemplateFieldValue(templateFieldView.getEditText().getInputWidgetText().toString());
                    userTemplateFieldValue.setUserId(templateFieldView.getUserId());

                    userTemplateFieldValue.setTemplateFieldName(templateFieldView.getTemplateFieldName());
                    userTemplateFieldValue.setTemplateFieldParentId(templateFieldView.getTemplateFieldParentId());
                    userTemplateFieldValue.setTemplateFieldFormat(templateFieldView.getTemplateFieldFormant());
                    userTemplateFieldValue.setTemplateFieldSort(templateFieldView.getTemplateFieldSort());
                    userTemplateFieldValue.setTemplateFieldStatus(templateFieldView.getTemplateFieldStatus());
                    userTemplateFieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    userTemplateFieldValue.setMedicalRecordUid(uid);
                    userTemplateFieldValue.setUnUploaded();
                    userTemplateFieldValueList.add(userTemplateFieldValue);
                }
            }
        }

        // The whole list is passed in one call, an empty list when there are no template editors.
        UserTemplateFieldValueDao.getInstance().saveOrUpdateFieldValue(userTemplateFieldValueList);
    }

    private void insertMedicalRecord(String uid) {
        // Inserts a new record with the current time and the editor's basic information; all other
        // string arguments are empty.
        String basicInfo = baseInfoEdit.getInputWidgetText().toString();
        caseModel.insertMedicalRecord(uid, new MedicalRecord(), TimeUtil.gettimeYMDkkms(), "", "", "", "", "", "", "", "", basicInfo, "", "", "");
    }

    protected void draftSaveinsertMedicalRecord(String uid) {
        // Same insert call as insertMedicalRecord, with the editor's current text.
        String basicInformation = baseInfoEdit.getInputWidgetText().toString();
        caseModel.insertMedicalRecord(uid, new MedicalRecord(), TimeUtil.gettimeYMDkkms(), "", "", "", "", "", "", "", "", basicInformation, "", "", "");
    }

    protected void draftSaveupdateMedicalRecordStatus() {
        String basicInformation = baseInfoEdit.getInputWidgetText().toString();
        // Writes the current text and status "3" for this uid directly through MedicalRecordDao.
        MedicalRecordDao.getInstance().updateBasicInformation(basicInformation, "3", uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the template editors each time the screen returns, such as from template
        // management, keeping text typed before leaving.
        showTemplateField();
    }
}
