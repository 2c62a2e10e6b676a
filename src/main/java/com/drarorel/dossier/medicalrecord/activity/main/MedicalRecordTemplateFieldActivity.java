/*
 * Lets the user view, add and delete custom medical-record template fields, holding changes in
 * memory until they are saved. Stored fields are loaded from UserTemplateFieldsDao into
 * TemplateFieldView rows below a fixed system row. New fields come back from
 * AddTemplateFieldActivity through onActivityResult into addedTemplateFieldUidList, and confirmed
 * deletions go into deletedTemplateFieldUidList, both setting isChanged. Saving, or confirming the
 * leave dialog, writes the pending inserts and deletions to the DAO and starts
 * UpLoadTemplateFieldsTask, which serializes the user's stored fields, uploads them and posts the
 * result over EventBus. The top bar's right button toggles an edit mode that shows delete buttons
 * and hides the save, add and system rows.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TemplateFieldView;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理病历模板字段Activity
 */
public class MedicalRecordTemplateFieldActivity extends BaseActivity
{
    //病历字段的最大数量
    private static final int TEMPLATE_FIELD_MAX_COUNT = 10;
    /**
     * Used three ways: as the tag that marks user field rows, as the request code for
     * AddTemplateFieldActivity, and as the templateType extra sent to it.
     */
    private static final int MEDICAL_RECORD_TEMPLATE_FIELD = 2;
    /**
     * Format code given to the fixed system row through setTemplateFieldValueType.
     */
    private static final int TEMPLATE_FIELD_FORMAT_TEXT = 0;
    /**头部标题栏*/
    private TopBarView topBar;
    /**是否处于编辑状态*/
    private boolean isInEditState;
    /**该模板是否有改动*/
    boolean isChanged;
    /**保存修改框*/
    private RelativeLayout saveLayout;
    /**添加模板字段的Layout*/
    private RelativeLayout addTemplateField;
    /**系统病历字段的View*/
    private LinearLayout systemFieldRootView;
    /**模板字段的View容器*/
    LinearLayout templateFieldRootView;
    private Context context;
    /**模板字段List集合*/
    List<TemplateFieldView> templateFieldViews = new ArrayList<>();
    /**所要删除的字段ID*/
    List<String> deletedTemplateFieldUidList = new ArrayList<String>();
    /**要新添加的字段*/
    private List<UserTemplateField> addedTemplateFieldUidList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicalrecord_template_field);
        // Must be set before initView, because initTitleBar and every TemplateFieldView
        // constructor read context; left unset they would receive null.
        this.context = this;
        initView();
        // Runs after initView because it attaches listeners to topBar, addTemplateField and
        // saveLayout, which initView looks up.
        initListener();
    }

    private void initView()
    {
        initTitleBar();
        saveLayout = (RelativeLayout)findViewById(R.id.edit_save);
        systemFieldRootView = (LinearLayout)findViewById(R.id.template_field_system_root);
        templateFieldRootView = (LinearLayout)findViewById(R.id.template_field_user_root);
        addTemplateField = (RelativeLayout)findViewById(R.id.add_template_field);
        // The system row is built first, so the stored user fields are shown after it.
        initSystemFieldView();
        initTemplateFieldView();
    }

    private void initTitleBar()
    {
        topBar = (TopBarView) findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.manage_medical_record_templete));
        topBar.setRightVisible(true);
        topBar.setLeftIConInvisible(false, context);
        topBar.setRightText(getString(R.string.common_edit));
        topBar.setLeftText(getString(R.string.common_cancel));
    }

    @SuppressWarnings("deprecation")
    private void initSystemFieldView()
    {
        TemplateFieldView templateFieldView = new TemplateFieldView(context);
        templateFieldView.setTemplateFieldName("基本病情");
        templateFieldView.setTemplateFieldValueType(TEMPLATE_FIELD_FORMAT_TEXT);
        systemFieldRootView.addView(templateFieldView);
    }

    @SuppressWarnings("deprecation")
    private void initTemplateFieldView()
    {
        // On the first call from initView the list is still empty, so this check and the removal
        // loop below do nothing; visibility then depends on the DAO result.
        if(templateFieldViews.size() > 0)
        {
        	templateFieldRootView.setVisibility(View.VISIBLE);
        }
        
        for (TemplateFieldView view : templateFieldViews)
        {
        	// Every row in the list receives an Integer tag in createTemplateFieldView, so this
        	// unboxing cast always has a value.
        	int tag = (Integer)view.getTag();
        	if(MEDICAL_RECORD_TEMPLATE_FIELD == tag)
        	{
        		templateFieldRootView.removeView(view);
        	}
		}
        
        // The current user id is stored as a string and parsed here; a non-numeric id would throw
        // NumberFormatException.
        ArrayList<UserTemplateField> userTemplateFields = UserTemplateFieldsDao.getInstance().getMedicalRecordTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        if (userTemplateFields.size() > 0)
        {
            templateFieldRootView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < userTemplateFields.size(); i++)
        {
            // Each stored field becomes one row, appended in the order the DAO returns them.
            createTemplateFieldView(userTemplateFields.get(i));
        }
    }

    @SuppressWarnings("deprecation")
    private void createTemplateFieldView(final UserTemplateField field)
    {
        final TemplateFieldView view = new TemplateFieldView(context);
        view.setTemplateFieldName(field.getTemplateFieldName());
        view.setTemplateFieldValueType(field.getTemplateFieldFormat());
        view.setTag(MEDICAL_RECORD_TEMPLATE_FIELD);
        // Adding the row to templateFieldViews matters: that list drives the count limit in
        // isAllowedToInsert, the edit-mode check and the delete-button toggling.
        templateFieldViews.add(view);
        templateFieldRootView.addView(view);
        // Delete asks for confirmation first; only the OK path changes anything, and the DAO is
        // not touched until updateTemplateField runs.
        view.setOnDeleteTemplateFieldClickListener(() ->
                DialogUtil.showCommonDialog(context, "", getString(R.string.delete_template_field_dialog),
                        getString(R.string.common_cancel), getString(R.string.common_delete),
                        new CommonDialogCallback()
                        {
                            @Override
                            public void onOKButtonClick()
                            {
                                // 模板已编辑
                                isChanged = true;
                                // The uid is queued for deletion, and the row leaves both the
                                // layout and templateFieldViews, so the next limit check counts
                                // one row fewer and frees a slot.
                                deletedTemplateFieldUidList.add(field.getTemplateFieldUid());
                                templateFieldRootView.removeView(view);
                                templateFieldViews.remove(view);
                            }

                            @Override
                            public void onCancelButtonClick()
                            {
                            }
                        }));
    }

    private void initListener()
    {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            public void rightClick()
            {
                // Leaving edit mode: delete buttons are hidden and the save, add and system rows
                // come back before the mode flag is cleared.
                if (isInEditState)
                {
                    setDeleteViewVisibility(false);
                    topBar.setRightText(getString(R.string.common_edit));
                    topBar.setTitle("管理病历模板");
                    saveLayout.setVisibility(View.VISIBLE);
                    addTemplateField.setVisibility(View.VISIBLE);
                    systemFieldRootView.setVisibility(View.VISIBLE);
                    // May hide the user container again, depending on how many children it still
                    // holds.
                    checkTemplateFieldVisibility();
                    isInEditState = false;
                }
                else
                {
                    // Entering edit mode: delete buttons are switched on first; with no user rows
                    // the warning dialog appears instead, and the mode flag stays false.
                    setDeleteViewVisibility(true);
                    if (templateFieldViews.size() <= 0)
                    {
                        showWarnDialog();
                    }
                    else
                    {
                        topBar.setRightText(getString(R.string.common_complete));
                        topBar.setTitle("编辑模板");
                        saveLayout.setVisibility(View.GONE);
                        addTemplateField.setVisibility(View.GONE);
                        systemFieldRootView.setVisibility(View.GONE);
                        isInEditState = true;
                    }
                }
            }

            public void leftClick()
            {
                showCancelDialog();
            }
        });

        addTemplateField.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Adding is blocked once TEMPLATE_FIELD_MAX_COUNT rows exist; with 10 rows the
                // warning dialog shows instead of the add screen.
                if (isAllowedToInsert())
                {
                    Intent intent = new Intent();
                    intent.setClass(MedicalRecordTemplateFieldActivity.this, AddTemplateFieldActivity.class);
                    intent.putExtra("source_page", MedicalRecordTemplateFieldActivity.class.getSimpleName());
                    intent.putExtra("templateType", MEDICAL_RECORD_TEMPLATE_FIELD);
                    // The result comes back to onActivityResult under the same constant used here
                    // as the request code.
                    startActivityForResult(intent, MEDICAL_RECORD_TEMPLATE_FIELD);
                }
                else
                {
                    DialogUtil.showCommonDialog(context, "", getString(R.string.add_template_field_warn_dialog_title), "",
                            getString(R.string.common_ok), new CommonDialogCallback()
                            {
                                @Override
                                public void onOKButtonClick()
                                {
                                }

                                @Override
                                public void onCancelButtonClick()
                                {
                                }
                            });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Only a changed template is written and uploaded; the screen finishes either way,
                // and the upload task keeps running after finish and reports through EventBus.
                if (isChanged)
                {
                    updateTemplateField();
                }
                MedicalRecordTemplateFieldActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void showWarnDialog()
    {
        DialogUtil.showCommonDialog(context, "", getString(R.string.edit_template_field_dialog_title), "",
                getString(R.string.common_ok), new CommonDialogCallback()
                {
                    @Override
                    public void onOKButtonClick()
                    {
                    }

                    @Override
                    public void onCancelButtonClick()
                    {
                    }
                });
    }

    private boolean isAllowedToInsert()
    {
        // Counts the rows on screen, which include fields added but not yet saved and exclude
        // fields already deleted; 9 rows allow one more, 10 do not.
        if (templateFieldViews.size() < TEMPLATE_FIELD_MAX_COUNT)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 更新模板字段
     */
    private void updateTemplateField()
    {
        // Pending inserts are written before pending deletions; both lists are left as they are
        // because each caller finishes the screen right afterwards.
        if (addedTemplateFieldUidList.size() > 0)
        {
        	UserTemplateFieldsDao.getInstance().insertNew(addedTemplateFieldUidList);
        }
        if (deletedTemplateFieldUidList.size() > 0)
        {
        	UserTemplateFieldsDao.getInstance().deleteTemplateFields(deletedTemplateFieldUidList);
        }
        // 上传服务器
        new UpLoadTemplateFieldsTask().execute();
    }

    private void checkTemplateFieldVisibility()
    {
        // Compares the container's total child count, not the size of templateFieldViews, against
        // 2; with two children the container is hidden.
        if (templateFieldRootView.getChildCount() <= 2)
        {
            templateFieldRootView.setVisibility(View.GONE);
        }
    }

    private void setDeleteViewVisibility(boolean visibility)
    {
        for (TemplateFieldView view : templateFieldViews)
        {
        	// Only rows carrying the user-field tag get their delete button toggled.
        	int tag = (Integer) view.getTag();
        	if(MEDICAL_RECORD_TEMPLATE_FIELD == tag)
        	{
        		if (visibility)
        		{
        			view.setDeleteViewVisibility(true);
        		}
        		else
        		{
        			view.setDeleteViewVisibility(false);
        		}
        	}
        }
    }

    private void showCancelDialog()
    {
        // Without changes the screen simply finishes. With changes, OK writes the pending changes
        // and uploads, while Cancel drops the pending lists but still uploads what the DAO already
        // holds.
        if (isChanged)
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.apply_template_field_dialog_title),
                    getString(R.string.common_cancel), getString(R.string.common_ok), new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            updateTemplateField();
                            MedicalRecordTemplateFieldActivity.this.finish();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            new UpLoadTemplateFieldsTask().execute();
                            MedicalRecordTemplateFieldActivity.this.finish();
                        }
                    });
        }
        else
        {
            MedicalRecordTemplateFieldActivity.this.finish();
        }
    }

    /**
     * 响应back键
     */
    @Override
    public void onBackPressed()
    {
        // The back key goes through the same confirmation as the top bar's left button, so pending
        // changes are never left without a choice.
        showCancelDialog();
    }

    /**
     * page回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for the add request is used; a cancelled add leaves every list
        // and flag untouched.
        if (requestCode == MEDICAL_RECORD_TEMPLATE_FIELD && resultCode == RESULT_OK)
        {
            isChanged = true;
            // 生成本地UserTemplateField模型
            UserTemplateField templateField = getNewTemplateField(data);
            // 将添加的模板字段放进List集合
            addedTemplateFieldUidList.add(templateField);
            // 生成新的View
            addView(templateField);
            // 重新设置监听器
            initListener();
        }
    }

    /**
     * 根据从page回调返回回来的数据，生成本地UserTemplateField模型
     */
    private UserTemplateField getNewTemplateField(Intent intent)
    {
        // Missing extras fall back to 0 for type and format, and getStringExtra returns null when
        // no name was sent.
        int templateType = intent.getIntExtra("templateType", 0);
        int templateFormat = intent.getIntExtra("templateFormat", 0);
        String templateName = intent.getStringExtra("templateName");
        UserTemplateField templateField = new UserTemplateField();
        // A fresh UUID identifies the field locally, so it can be queued for deletion or inserted
        // without a server-assigned id.
        templateField.setTemplateFieldUid(SystemUtils.generateUUID());
        templateField.setTemplateFieldName(templateName);
        templateField.setTemplateFieldParentID(templateType);
        // Creation and update times both take the same current date from TimeUtil.getTimeYMD.
        templateField.setCreateTime(TimeUtil.getTimeYMD());
        templateField.setUpdateTime(TimeUtil.getTimeYMD());
        templateField.setTemplateFieldFormat(templateFormat);
        templateField.setTemplateFieldUseableStatus(1);
        // The owner id is parsed from the current user id string, as in initTemplateFieldView, so
        // the DAO's per-user queries find this field after insertion.
        templateField.setUserId(Integer.parseInt(UserSystemUtil.getCurrentUserId()));

        return templateField;
    }

    /**
     * 根据模型动态增加View
     */
    @SuppressWarnings("deprecation")
    private void addView(UserTemplateField userTemplateField)
    {
        // The container is made visible first because it may have been hidden while it held no
        // user rows.
        templateFieldRootView.setVisibility(View.VISIBLE);
        createTemplateFieldView(userTemplateField);
    }

    public class UpLoadTemplateFieldsTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Serializes every stored field of the current user, not only the changed ones, on the
            // worker thread, then uploads that JSON.
            String medicalStr = JsonUtil.getJsonTemplateField(UserTemplateFieldsDao.getInstance().getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId())));
            return HttpServese.uploadUserTemplateField(medicalStr);
        }

        @Override
        protected void onPostExecute(String resultMsg)
        {
            // A non-null reply that BaseJsonResult reports as successful posts code 41, which the
            // manage screen shows as the success toast, plus a MedicalRecordDetailEventMessage
            // with code 60; any other reply posts 42, which it shows as the failure toast.
            if (resultMsg != null && BaseJsonResult.isSuccessful(resultMsg))
            {
                EventBus.getDefault().post(new EventMessage.ManageTemplateFieldEventMessage(41));
                EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
            }
            else
            {
                EventBus.getDefault().post(new EventMessage.ManageTemplateFieldEventMessage(42));
            }
        }
    }
}
