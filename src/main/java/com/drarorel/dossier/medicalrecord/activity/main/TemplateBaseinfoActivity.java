/*
 * Lets the user edit one template field value of a medical record and saves it locally when
 * leaving. onCreate reads the field's value, metadata and hint text from the launching Intent.
 * initView then shapes the input by format: a date picker, a decimal number field, or free text
 * with voice input. initListener wires the top bar, the text watcher and the buttons. The isEdit
 * flag decides whether leaving asks to save and whether goBack writes a UserTemplateFieldValue
 * through UserTemplateFieldValueDao and returns the text to the caller with result code 100.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;

import java.util.Arrays;

/**
 * 基本病情编辑页面，包含文本框和语音菜单组件
 */
@Deprecated
public class TemplateBaseinfoActivity extends BaseActivity 
{
    /**门诊数据字段名称：容器*/
    public static final String FIELD_CONTENT = "fieldContent";

    /**病历UID*/
    public static final String MEDICAL_RECORD_UID = "medicalRecordUid";

    /**门诊数据字段名称：UID*/
    public static final String FIELD_UID = "fieldUid";
    
    /**
     * Intent key for the int user id stored with the saved value; when absent, the parsed current
     * user id is used instead.
     */
    public static final String FIELD_USER_ID = "fieldUserId";

    /**门诊数据字段名称：名称*/
    public static final String FIELD_NAME = "fieldName";

    /**门诊数据字段名称：格式*/
    public static final String FIELD_FORMAT = "fieldFormat";

    /**门诊数据字段名称：父字段*/
    public static final String FIELD_PARENT_ID = "fieldParentId";
    
    /**门诊数据字段名称：顺序*/
    public static final String FIELD_SORT = "fieldSort";
    
    /**门诊数据字段名称：状态*/
    public static final String FIELD_STATUES = "fieldStatus";
    
    /**门诊数据字段名称：字段值*/
    public static final String FIELD_VALUE = "value";

    /**
     * 类型， 数字型
     */
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    /**
     * 类型， 日期型
     */
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;

    private ImageView recordButton;// 调用语音识别的button
    private EditText edit;
    private USCRecognizerDialog recognizer;
    private RelativeLayout saveLayout;// 保存的功能区
    /**
     * Becomes true on any text change made after the listeners are attached, so the initial fill
     * in initView does not count; it gates both the save prompt and the database write.
     */
    private boolean isEdit;// 是否有过编辑
    private Context context;
    private TopBarView topBar;
    private TextView titleView;
    private String baseStr;
    private String fieldContent;
    private String uid;
    private String fieldUid;
    /**
     * Field name; it replaces the fixed title text set in initTitleBar and is saved with the
     * value.
     */
    private String fiedlName;
    private int fieldFormat;
    private int fieldParentId;
    private int fieldSort;
    private int fieldStatus;
    private int userId;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_baseinfo_edit);
        context = this;
        baseStr = getIntent().getStringExtra(FIELD_VALUE);
        fieldContent = getIntent().getStringExtra(FIELD_CONTENT);
        uid = getIntent().getStringExtra(MEDICAL_RECORD_UID);
        fieldUid = getIntent().getStringExtra(FIELD_UID);
        fiedlName = getIntent().getStringExtra(FIELD_NAME);
        // Format is 0 when absent, which falls through to the plain-text branch in initView;
        // status defaults to 1.
        fieldFormat = getIntent().getIntExtra(FIELD_FORMAT, 0);
        fieldParentId = getIntent().getIntExtra(FIELD_PARENT_ID, 0);
        fieldSort = getIntent().getIntExtra(FIELD_SORT, 0);
        fieldStatus = getIntent().getIntExtra(FIELD_STATUES, 1);
        // The default argument is evaluated on every call, before the extra is looked up, so the
        // current user id must parse as an int even when the extra is present.
        userId = getIntent().getIntExtra(FIELD_USER_ID, Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        // initView must run first: initListener attaches listeners to views that initView looks
        // up, and the text is set before the watcher exists, so loading it does not mark the page
        // edited.
        initView();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initView()
    {
        // initTitleBar assigns topBar and titleView, which the title text below and initListener
        // rely on.
        initTitleBar();
        edit = (EditText) findViewById(R.id.template_baseinfo_edittext);
        View cover = findViewById(R.id.template_edit_text_cover);
        recordButton = (ImageView) findViewById(R.id.template_baseinfo_record);
        saveLayout = (RelativeLayout) findViewById(R.id.edit_save);
        titleView.setText(fiedlName);
        edit.setText(baseStr);
        
        // Date fields: the picker opens at once, seeded with the current text. The disabled
        // EditText is overlaid by a visible cover that reopens the picker on each tap, so the
        // value can only change through the picker.
        if (fieldFormat == TEMPLATE_FIELD_FORMAT_DATE)
        {
            recordButton.setVisibility(View.GONE);
            showDateTimePicker(edit, edit.getText().toString());
            edit.setEnabled(false);
            cover.setVisibility(View.VISIBLE);
            cover.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDateTimePicker(edit, edit.getText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        else if(fieldFormat == TEMPLATE_FIELD_FORMAT_NUMBER)
        {
            // Number fields hide voice input and allow digits with a decimal point; every other
            // format, including the default 0, keeps voice input and free text.
            recordButton.setVisibility(View.GONE);
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            edit.setHint(R.string.input_templete_content);
            
        }
        else
        {
            edit.setHint(R.string.input_templete_content);
        }
        
        TextView contentView = (TextView) findViewById(R.id.template_baseinfo_content);
        // Hint text shown only when not blank. Each literal backslash-n pair becomes a real line
        // break, then one trailing break is dropped. For example, a, backslash-n, b, backslash-n
        // becomes a, newline, b, newline and is shown as two lines a and b.
        if (StringUtils.isNotBlank(fieldContent))
        {
            // 将字符串中的“\n”替换成“换行符”
            fieldContent = fieldContent.replace("\\n", "\n");
            if (fieldContent.endsWith("\n"))
            {
                fieldContent = fieldContent.substring(0, fieldContent.length() - 1);
            }
            contentView.setText(fieldContent);
            contentView.setVisibility(View.VISIBLE);

        }
        // Puts the cursor after the loaded text; the length check skips this when the incoming
        // value was missing or empty.
        if (edit.getText().length() > 0)
        {
            edit.setSelection(baseStr.length());
        }
    }

    private void initTitleBar()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        titleView = topBar.getTitle();
        topBar.setTitle("基本病情");
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    /**
     * 初始化监听
     */
    private void initListener()
    {
        // Cancel on the left goes through the same save prompt as the back key; the right action
        // does nothing.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                showCancelDialog();
            }
        });
        // 为输入框添加文字改变的监听器
        edit.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence chars, int start, int count, int after)
            {

            }
            public void beforeTextChanged(CharSequence chars, int start, int count, int after)
            {

            }

            // Fires for typing, voice inserts and date-picker selections alike.
            public void afterTextChanged(Editable editable)
            {
                isEdit = true;
            }
        });
        // 语音按钮的点击监听
        recordButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // From Android 6.0 (M), the audio and phone-state permissions are checked at run
                // time and recognition starts only if they are granted; a denial leaves the page
                // unchanged. Earlier versions grant them at install, so recognition starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.checkAudioAndPhoneState(TemplateBaseinfoActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startAudioConvert();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                }else{
                    startAudioConvert();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }

        });
        saveLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }
    private void startAudioConvert() {
        try
        {
            // A new recognizer dialog is built on each tap from the uscr_api string resource. Any
            // exception while building or showing it becomes a toast instead of ending the page.
            recognizer = new USCRecognizerDialog(TemplateBaseinfoActivity.this, getResources()
                    .getString(R.string.uscr_api));
            recognizer.setListener(new USCRecognizerDialogListener()
            {
                @Override
                public void onResult(String text, boolean last)
                {
                    // Results go in at the cursor when it sits strictly inside the text; otherwise
                    // they are appended. Example: with "abc" and cursor 1 the result lands after
                    // "a"; with cursor 3 (the end) or -1 it is appended.
                    int cursor = edit.getSelectionStart();
                    if (cursor >= 0 && cursor < edit.length())
                    {
                        edit.getEditableText().insert(cursor, text);
                    }
                    else
                    {
                        edit.append(text);
                    }
                    isEdit = true;
                }

                @Override
                public void onEnd(USCError error)
                {

                }
            });
            recognizer.setSampleRate(16000);
            recognizer.setEngine("medical");
            recognizer.show();
            recognizer.setVADTimeout(3000, 3000);


        }
        catch (Exception e) // 调用语音识别失败
        {
            ToastWrapper.showText(getString(R.string.gardario_error));
            e.printStackTrace();
        }


    }

    private void showCancelDialog()
    {
        // With no edits the page closes without setting a result. Save toasts success and runs
        // goBack, which writes the value and finishes; Not save finishes without writing.
        if (isEdit)
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit),
                    getString(R.string.common_not_save), getString(R.string.common_save),
                    new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            ToastWrapper.showText(getString(R.string.common_save_success));
                            goBack();
                            isEdit = false;
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            finish();
                        }
                    });
        }
        else
        {
            finish();
        }
    }

    private void showDateTimePicker(final EditText dateText, String date)
    {
        // A null or empty current value seeds the picker with today's date from TimeUtil;
        // otherwise the existing text is passed as the starting date.
        String time = "";
        if (date == null || date.equals(""))
        {
            time = TimeUtil.getTimeYMD();
        }
        else
        {
            time = date;
        }
        DateCustomView dateCustomView = new DateCustomView(context);
        dateCustomView.setOnSelectDateListener(new DateCustomView.onSelectDateListener()
        {
            @Override
            public void onSelectDate(String date)
            {
                // Setting the text here fires the watcher, marking the page edited; cancelling
                // leaves the text unchanged.
                dateText.setText(date);
            }

            @Override
            public void onCancel()
            {
            }
        });
        dateCustomView.showDateTimePicker(time);
    }

    // 结束当前activity，回到主页面,编辑过才会保存
    private void goBack()
    {
       
        // Only edited values are written. Creation and update times get the same current timestamp
        // string, and the record carries the field and medical record UIDs from the Intent.
        // saveOrUpdateFieldValue takes a list, so the single value is wrapped in a one-element
        // list.
        if (isEdit)
        {
            String value = edit.getText().toString();
            UserTemplateFieldValue fieldValue = new UserTemplateFieldValue();
            fieldValue.setTemplateFieldValue(value);
            fieldValue.setCreateTime(TimeUtil.gettimeYMDkkms());
            fieldValue.setUpdateTime(TimeUtil.gettimeYMDkkms());
            fieldValue.setTemplateFieldUid(fieldUid);
            fieldValue.setMedicalRecordUid(uid);
            fieldValue.setTemplateFieldName(fiedlName);
            fieldValue.setTemplateFieldParentId(fieldParentId);
            fieldValue.setTemplateFieldFormat(fieldFormat);
            fieldValue.setTemplateFieldSort(fieldSort);
            fieldValue.setTemplateFieldStatus(fieldStatus);
            fieldValue.setUserId(userId);
            UserTemplateFieldValueDao.getInstance().saveOrUpdateFieldValue(Arrays.asList(new UserTemplateFieldValue[]{fieldValue}));
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("fieldvalue", value);
            intent.putExtras(bundle);
            // The caller receives code 100 with the text under "fieldvalue". Without edits no
            // result is set, so the caller sees the default cancelled result.
            setResult(100, intent);
            
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back follows the same path as the left bar button.
        showCancelDialog();
    }

}
