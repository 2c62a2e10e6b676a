/*
 * Collects the name and value format of a new custom template field and hands them back to the
 * calling screen; it does not store the field itself. The template type arrives in the Intent.
 * Each of the three format rows shows its own check image and sets templateFieldFormat. Save
 * checks the name and the per-type field limit before finishing with RESULT_OK and the extras
 * "templateType", "templateFormat" and "templateName". Edits to the name set isEdit, which makes
 * cancel and back ask before leaving.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.EmojiFilter;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 模板自定义字段的添加
 *
 */
public class UserTemplateFieldActivity extends BaseActivity {
    
    /**
     * Format codes written into the result; the number and date codes match those used by
     * TemplateBaseinfoActivity.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    
    /**
     * A template type may hold at most this many custom fields; see checkTemplateFieldCount.
     */
    private static final int TEMPLATE_FIELD_MAX_COUNT =10;
       
    private RelativeLayout saveLayout;
    private TopBarView topBar;
    
    private int templateType;
    /**
     * Starts at 0, so a field saved without tapping any format row is returned as a text field.
     */
    private int templateFieldFormat;
    
    private boolean isEdit;
    private Context context;
    
    private EditText templateFieldName;
    
    private ImageView textType;
    private ImageView dateType;
    private ImageView numberType;
    private LinearLayout valueTypeDate;
    private LinearLayout valueTypeText;
    private LinearLayout valueTypeNumber;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_template_field);
        // Template type, passed back unchanged and used for the count check; 0 when absent.
        templateType = this.getIntent().getIntExtra("templateType", 0);
        context = this;
        initView();
        initListener();
    }


    private void initView()
    {
        initTitleBar();
        saveLayout = (RelativeLayout) findViewById(R.id.edit_save);
        
        templateFieldName = (EditText) findViewById(R.id.template_field_name);
        valueTypeDate = (LinearLayout) findViewById(R.id.template_field_type_date);
        valueTypeText = (LinearLayout) findViewById(R.id.template_field_type_text);
        valueTypeNumber = (LinearLayout) findViewById(R.id.template_field_type_number);
        textType = (ImageView) findViewById(R.id.template_field_img_text);
        dateType = (ImageView) findViewById(R.id.template_field_img_date);
        numberType = (ImageView) findViewById(R.id.template_field_img_number);
    }

    private void initTitleBar()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.create_custom_fields));
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
    }


    private void initListener()
    {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                showCancelDialog();
            }
        });
        
        // 设置过滤表情输入的过滤器
        templateFieldName.setFilters(new InputFilter[]{new EmojiFilter()});
        // 为输入框添加文字改变的监听器
        templateFieldName.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence chars, int start, int count, int after)
            {

            }
            public void beforeTextChanged(CharSequence chars, int start, int count, int after)
            {

            }

            // Only the name marks the page edited; picking a format alone does not trigger the
            // save prompt.
            public void afterTextChanged(Editable editable)
            {
                isEdit = true;
            }
        });
        
        // Each row shows its own check image and hides the other two, so after a tap exactly one
        // format appears selected.
        valueTypeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                textType.setVisibility(View.VISIBLE);
                dateType.setVisibility(View.GONE);
                numberType.setVisibility(View.GONE);
                templateFieldFormat = TEMPLATE_FIELD_FORMAT_TEXT;
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        valueTypeDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dateType.setVisibility(View.VISIBLE);
                textType.setVisibility(View.GONE);
                numberType.setVisibility(View.GONE);
                templateFieldFormat = TEMPLATE_FIELD_FORMAT_DATE;
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        valueTypeNumber.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                numberType.setVisibility(View.VISIBLE);
                textType.setVisibility(View.GONE);
                dateType.setVisibility(View.GONE);
                templateFieldFormat = TEMPLATE_FIELD_FORMAT_NUMBER;
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        saveLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBackSave();
                
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
    }
    

    private void showCancelDialog()
    {
        // Save reuses goBackSave, so a blank name or a full type shows its dialog and the page
        // stays open. Not save finishes without a result.
        if (isEdit)
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit),
                    getString(R.string.common_not_save), getString(R.string.common_save),
                    new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            goBackSave();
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
    
    @Override
    public void onBackPressed()
    {
        showCancelDialog();
    }
    
    
    /**
     * A name that StringUtils.isBlank rejects gets a dialog and the page stays open. Otherwise the
     * name is returned exactly as typed, without trimming.
     */
    private void goBackSave() 
    {
        String fieldName = templateFieldName.getText().toString();
        if (StringUtils.isBlank(fieldName)) 
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.add_user_template_field_dialog_title),
                    "", getString(R.string.common_ok), new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                        }

                        @Override
                        public void onCancelButtonClick() {
                        }
                    });
        }
        else 
        {
            // The count is read when saving, not when the page opens. Example: with 9 fields of
            // this type saved, 9 < 10 and the result is returned; at 10 the warning dialog shows
            // instead.
            if (checkTemplateFieldCount()) 
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("templateType", templateType);
                resultIntent.putExtra("templateFormat", templateFieldFormat);
                resultIntent.putExtra("templateName", fieldName);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
            else 
            {
                // Limit reached: the page stays open and nothing is returned.
                DialogUtil.showCommonDialog(context, "", getString(R.string.add_template_field_warn_dialog_title),
                        "", getString(R.string.common_ok), null);
            }
        }
    }
    
    /**
     * 检查当前类型下的自定义字段数是否少于10个
     */
    private boolean checkTemplateFieldCount() 
    {
        // Counts the custom fields stored for this template type through UserTemplateFieldsDao.
        int count = UserTemplateFieldsDao.getInstance().getTemplateFieldsCountByType(templateType);
        return count < TEMPLATE_FIELD_MAX_COUNT;
    }
}
