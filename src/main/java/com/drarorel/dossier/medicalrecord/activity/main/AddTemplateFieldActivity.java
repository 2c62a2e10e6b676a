/*
 * Lets the user pick a custom field to add to either the patient-info template (type 1) or the
 * medical-record template (type 2), chosen by the templateType intent extra. Preset candidate rows
 * are laid out first, followed by a row that opens UserTemplateFieldActivity to create a new
 * field. Picking a preset while the stored count for the type is under 10 returns templateType,
 * templateFormat and templateName with RESULT_OK. A field created on the other screen is relayed
 * back with the same three extras, and cancel finishes with no result set.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.views.TemplateFieldView;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.timeview.AddTemplateFieldView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddTemplateFieldActivity extends BaseActivity {

    /**
     * 患者基本信息内的自定义字段
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;
    /**
     * 新门诊内的自定义字段
     */
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    /**
     * 文本
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    /**
     * 数字
     */
    private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
    /**
     * 日期
     */
    private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;

    /**
     * 患者基本信息/新门诊的最多可自定义的字段个数
     */
    private static final int TEMPLATE_FIELD_MAX_COUNT = 10;

    private Context context;

    private TopBarView topBar; //顶部topbar

    private LinearLayout rootView;
    private AddTemplateFieldView addView;

    private int templateType; //自定义字段类型，患者基本信息/新门诊

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template_field);
        context = this;
        // A missing extra gives 0, which matches neither case in initView, so only the create row
        // is shown with no presets.
        templateType = getIntent().getIntExtra("templateType", 0);
        initView();
        initListener();
    }

    private void initView() {
        initTitleBar();
        rootView = findViewById(R.id.template_field_root_view);
        switch (templateType) {
            case PATIENT_INFO_TEMPLATE_FIELD:
                initPatientInfoAlternativeView();
                break;
            case MEDICAL_RECORD_TEMPLATE_FIELD:
                initMedicalRecordAlternativeView();
                break;
        }
        // Added after the presets so the create row sits at the bottom of rootView.
        initAddTemplateFieldView();
    }

    private void initTitleBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitle("添加字段");
        topBar.setLeftIConInvisible(false, context);
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    /**
     * 患者基本信息类型下可供新增的自定义字段
     */
    private void initPatientInfoAlternativeView() {
        // HashMap keeps no insertion order, so the preset rows can appear in a different order
        // from these put calls.
        HashMap<String, Integer> patientInfoAlternativesList = new HashMap<>();
        //value值代表显示格式
        patientInfoAlternativesList.put("身高", TEMPLATE_FIELD_FORMAT_NUMBER);
        patientInfoAlternativesList.put("体重", TEMPLATE_FIELD_FORMAT_NUMBER);
        patientInfoAlternativesList.put("死亡日期", TEMPLATE_FIELD_FORMAT_DATE);
        patientInfoAlternativesList.put("血液型", TEMPLATE_FIELD_FORMAT_TEXT);
        getAlternativeView(patientInfoAlternativesList);
    }

    /**
     * 新门诊类型下可供新增的自定义字段
     */
    private void initMedicalRecordAlternativeView() {
        HashMap<String, Integer> medicalRecordAlternativesList = new HashMap<>();
        medicalRecordAlternativesList.put("既往史", TEMPLATE_FIELD_FORMAT_TEXT);
        medicalRecordAlternativesList.put("现病史", TEMPLATE_FIELD_FORMAT_TEXT);
        medicalRecordAlternativesList.put("家族史", TEMPLATE_FIELD_FORMAT_TEXT);
        medicalRecordAlternativesList.put("辅助检查", TEMPLATE_FIELD_FORMAT_TEXT);
        getAlternativeView(medicalRecordAlternativesList);
    }

    /**
     * 初始化可供新增的自定义字段
     */
    private void getAlternativeView(HashMap<String, Integer> mapStrList) {
        // The raw Iterator and Map.Entry need the casts below, which hold because both callers put
        // only String keys and Integer values.
        Iterator iter = mapStrList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TemplateFieldView view = new TemplateFieldView(context);
            view.setTemplateFieldName(((String) entry.getKey())); //字段名
            view.setTemplateFieldValueType(((Integer) entry.getValue())); //显示格式
            view.setAddViewVisibility(true); //显示+按钮
            rootView.addView(view);
            // The lambda captures this row's view, so each + button returns its own name and
            // format; the limit is checked again on every click rather than counted here.
            view.setOnAddTemplateFieldClickListener(() -> {
                //判断新增自定义字段个数是否超限
                if (checkTemplateFieldCount()) {
                    Intent intent = new Intent();
                    intent.putExtra("templateType", templateType); //模块类型
                    intent.putExtra("templateFormat", view.getTemplateFieldFormat()); //显示格式
                    intent.putExtra("templateName", view.getTemplateFieldName()); //字段名
                    // The result is set before finish so the calling activity receives these
                    // extras in its onActivityResult.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    //提示用户自定义字段超限
                    DialogUtil.showCommonDialog(context, "",
                            getString(R.string.add_template_field_warn_dialog_title),
                            "", getString(R.string.common_ok),
                            null);
                }
            });
        }
    }

    /**
     * 判断是否超限
     */
    private boolean checkTemplateFieldCount() {
        // Counts fields already stored for this type; 9 stored gives 9 < 10 and the pick goes
        // through, while 10 gives false and the warning dialog shows.
        int count = UserTemplateFieldsDao.getInstance().getTemplateFieldsCountByType(templateType);
        return count < TEMPLATE_FIELD_MAX_COUNT;
    }

    private void initAddTemplateFieldView() {
        addView = new AddTemplateFieldView(context);
        addView.setTitle(getString(R.string.create_custom_fields));
        rootView.addView(addView);
    }

    private void initListener() {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                finish();
            }
        });

        // The request code 1 is not checked on return; onActivityResult treats any RESULT_OK from
        // the started activity as a newly created field.
        addView.setOnClickListener(v -> {
            Intent it = new Intent();
            it.setClass(AddTemplateFieldActivity.this, UserTemplateFieldActivity.class);
            it.putExtra("source_page", AddTemplateFieldActivity.class.getSimpleName());
            it.putExtra("templateType", templateType);
            startActivityForResult(it, 1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as backing out of the creation page, leaves this screen open
        // for another choice.
        if (resultCode == Activity.RESULT_OK) {
            Intent it = new Intent();
            // The extras are copied under the same keys the preset path uses, so the caller
            // handles both paths alike; a missing int extra defaults to 0.
            it.putExtra("templateType", data.getIntExtra("templateType", 0));
            it.putExtra("templateFormat", data.getIntExtra("templateFormat", 0));
            it.putExtra("templateName", data.getStringExtra("templateName"));
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }
}
