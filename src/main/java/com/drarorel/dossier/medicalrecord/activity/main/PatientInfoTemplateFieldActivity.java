/*
 * Shows the current user's patient-info template fields as rows and lets the user add new ones
 * through AddTemplateFieldActivity or delete existing ones. Changes are held in memory until
 * saved: new fields go in addedTemplateFieldUidList, deleted field UIDs go in
 * deletedTemplateFieldUidList, and isChanged records that either happened. Saving writes both
 * lists to UserTemplateFieldsDao, then an AsyncTask uploads all of the user's template fields and
 * posts the result on EventBus. The top bar's right button toggles an edit state that shows the
 * delete controls on each row and hides the save, add and system-field areas.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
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
 * 病历模板字段展示和添加页面
 *
 */
public class PatientInfoTemplateFieldActivity extends BaseActivity
{

    /**
     * Upper bound on the rows in templateFieldViews; isAllowedToInsert opens the add screen only
     * while the count is below it, so at 10 rows the warning dialog is shown instead.
     */
    private static final int TEMPLATE_FIELD_MAX_COUNT = 10;
    /**
     * Serves as the tag on every row built here, as the templateType extra sent to the add screen,
     * and as the request code that onActivityResult checks.
     */
    private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;

    private TopBarView topBar;
    /**
     * False at start; rightClick reads it to choose between entering and leaving edit state.
     */
    private boolean isInEditState;
    private Context context;
    private LinearLayout systemFieldRootView;
    LinearLayout templateFieldRootView;
    private RelativeLayout addTemplateField;
    /**
     * Every row made by createTemplateFieldView, in the order added; its size drives the max-count
     * check and whether edit state may be entered.
     */
    List<TemplateFieldView> templateFieldViews = new ArrayList<>();
    /**
     * UIDs of confirmed deletions, written to the DAO only when updateTemplateField runs.
     */
    List<String> deletedTemplateFieldUidList = new ArrayList<>();
    /**
     * Fields built from add-screen results, inserted into the DAO only when updateTemplateField
     * runs.
     */
    private List<UserTemplateField> addedTemplateFieldUidList = new ArrayList<>();
    /**
     * Set by any add or confirmed delete; the save button writes only when it is true, and back or
     * cancel shows the apply dialog only when it is true.
     */
    boolean isChanged;
    private RelativeLayout saveLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patientinfo_template_field);
        // context must be assigned before initView, because initTitleBar passes it to
        // setLeftIConInvisible.
        context = this;
        initView();
        initListener();
    }

    private void initView()
    {
        initTitleBar();
        saveLayout = findViewById(R.id.edit_save);
        systemFieldRootView = (LinearLayout) findViewById(R.id.template_field_system_root);
        templateFieldRootView = (LinearLayout) findViewById(R.id.template_field_user_root);
        addTemplateField = (RelativeLayout) findViewById(R.id.add_template_field);
        initTemplateFieldView();
    }

    /**
     * Detaches from the layout any tagged rows already present, then loads this user's
     * patient-info fields from the DAO and builds one row per field. Integer.parseInt throws
     * NumberFormatException if the current user id is not numeric.
     */
    private void initTemplateFieldView()
    {
        if (templateFieldViews.size() > 0)
        {
            templateFieldRootView.setVisibility(View.VISIBLE);
        }
        for (TemplateFieldView view : templateFieldViews)
        {
            if (PATIENT_INFO_TEMPLATE_FIELD == (int) view.getTag())
            {
                templateFieldRootView.removeView(view);
            }
        }
        ArrayList<UserTemplateField> patientInfoTemplateField = UserTemplateFieldsDao.getInstance().
                getPatientInfoTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));

        if (patientInfoTemplateField.size() > 0)
        {
            templateFieldRootView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < patientInfoTemplateField.size(); i++)
        {
            createTemplateFieldView(patientInfoTemplateField.get(i));
        }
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

    private void initListener()
    {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void leftClick()
            {
                showCancelDialog();
            }

            @Override
            public void rightClick()
            {
                // Leaving edit state: hide the delete controls, let checkTemplateFieldVisibility
                // hide the user-field container, and bring back the normal title and the hidden
                // areas.
                if (isInEditState)
                {
                    setDeleteViewVisibility(false);
                    checkTemplateFieldVisibility();
                    topBar.setRightText(getString(R.string.common_edit));
                    topBar.setTitle(getString(R.string.manage_medical_record_templete));
                    saveLayout.setVisibility(View.VISIBLE);
                    addTemplateField.setVisibility(View.VISIBLE);
                    systemFieldRootView.setVisibility(View.VISIBLE);
                    isInEditState = false;
                }
                else
                {
                    // Delete controls are switched on before the size check; with no rows the
                    // warning dialog is shown and isInEditState stays false.
                    setDeleteViewVisibility(true);
                    if (templateFieldViews.size() > 0)
                    {
                        topBar.setRightText(getString(R.string.common_complete));
                        topBar.setTitle(getString(R.string.edit_tempete));
                        saveLayout.setVisibility(View.GONE);
                        addTemplateField.setVisibility(View.GONE);
                        systemFieldRootView.setVisibility(View.GONE);
                        isInEditState = true;
                    }
                    else
                    {
                        showWarnDialog();
                    }
                }
            }
        });
        // The add screen is started for a result with PATIENT_INFO_TEMPLATE_FIELD as the request
        // code, so its answer arrives in onActivityResult.
        addTemplateField.setOnClickListener(v -> {
            if (isAllowedToInsert())
            {
                Intent intent = new Intent();
                intent.setClass(this, AddTemplateFieldActivity.class);
                intent.putExtra("source_page", PatientInfoTemplateFieldActivity.class.getSimpleName());
                intent.putExtra("templateType", PATIENT_INFO_TEMPLATE_FIELD);
                startActivityForResult(intent, PATIENT_INFO_TEMPLATE_FIELD);
            }
            else
            {
                DialogUtil.showCommonDialog(context, "",
                        getString(R.string.add_template_field_warn_dialog_title), "",
                        getString(R.string.common_ok), null);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Writes happen only when something changed, but the page finishes either way; the upload
        // task's onPostExecute can run after the activity has finished.
        saveLayout.setOnClickListener(v -> {
            if (isChanged)
            {
                updateTemplateField();
            }
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void showWarnDialog()
    {
        DialogUtil.showCommonDialog(context, "",
                getString(R.string.edit_template_field_dialog_title), "",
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
        return templateFieldViews.size() < TEMPLATE_FIELD_MAX_COUNT;
    }

    /**
     * Inserts run before deletes, and the upload reads the whole user table only after both, so
     * the server gets the state after this session's edits. Empty lists skip their DAO call.
     */
    private void updateTemplateField()
    {
        if (addedTemplateFieldUidList.size() > 0)
        {
            UserTemplateFieldsDao.getInstance().insertNew(addedTemplateFieldUidList);
        }

        if (deletedTemplateFieldUidList.size() > 0)
        {
            UserTemplateFieldsDao.getInstance().deleteTemplateFields(deletedTemplateFieldUidList);
        }

        new UpLoadTemplateFieldsTask().execute();
    }

    /**
     * doInBackground reads all of the user's template fields and uploads them as JSON off the main
     * thread. onPostExecute runs on the main thread and posts two events when the reply is
     * non-null and BaseJsonResult.isSuccessful accepts it, and a single different event otherwise.
     */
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
            ArrayList<UserTemplateField> userTemplateFields = UserTemplateFieldsDao.getInstance().
                    getAllUserTemplateFields(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
            return HttpServese.uploadUserTemplateField(JsonUtil.getJsonTemplateField(userTemplateFields));
        }

        @Override
        protected void onPostExecute(String resultJson)
        {
            if (resultJson != null && BaseJsonResult.isSuccessful(resultJson))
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


    /**
     * Counts the container's own children, not templateFieldViews, and hides it when there are two
     * or fewer.
     */
    private void checkTemplateFieldVisibility()
    {

        if (templateFieldRootView.getChildCount() <= 2)
        {
            templateFieldRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows tagged with PATIENT_INFO_TEMPLATE_FIELD are touched; createTemplateFieldView gives
     * that tag to every row it builds.
     */
    private void setDeleteViewVisibility(boolean visibility)
    {
        for (TemplateFieldView view : templateFieldViews)
        {
            if (PATIENT_INFO_TEMPLATE_FIELD == (int) view.getTag())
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

    /**
     * With pending changes, the dialog's OK runs the DAO writes and the upload, while its cancel
     * button runs only the upload, so the buffered adds and deletes never reach the DAO; both then
     * finish. Without changes the page closes at once.
     */
    private void showCancelDialog()
    {
        if (isChanged)
        {
            DialogUtil.showCommonDialog(context, "", getString(R.string.apply_template_field_dialog_title),
                    getString(R.string.common_cancel), getString(R.string.common_ok), new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            updateTemplateField();
                            finish();
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            new UpLoadTemplateFieldsTask().execute();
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
     * Only a RESULT_OK reply to this request code is taken; the new field is buffered for saving
     * and shown as a row right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PATIENT_INFO_TEMPLATE_FIELD && resultCode == Activity.RESULT_OK)
        {
            isChanged = true;
            UserTemplateField field = getNewTemplateField(data);
            addedTemplateFieldUidList.add(field);
            addView(field);
            initListener();
        }
    }

    /**
     * A missing int extra defaults to 0 and a missing name gives null. Each call makes a fresh
     * UUID, sets the creation and update time from the same TimeUtil.getTimeYMD value, stores
     * templateType as the parent id and sets usable status to 1.
     */
    private UserTemplateField getNewTemplateField(Intent data)
    {
        int type = data.getIntExtra("templateType", 0);
        int format = data.getIntExtra("templateFormat", 0);
        String name = data.getStringExtra("templateName");

        UserTemplateField field = new UserTemplateField();
        field.setTemplateFieldUid(SystemUtils.generateUUID());
        field.setTemplateFieldName(name);
        field.setTemplateFieldParentID(type);

        field.setCreateTime(TimeUtil.getTimeYMD());
        field.setUpdateTime(TimeUtil.getTimeYMD());

        field.setTemplateFieldFormat(format);
        field.setTemplateFieldUseableStatus(1);

        field.setUserId(Integer.parseInt(UserSystemUtil.getCurrentUserId()));

        return field;
    }

    private void addView(UserTemplateField field)
    {
        templateFieldRootView.setVisibility(View.VISIBLE);
        createTemplateFieldView(field);
    }

    /**
     * The delete listener captures this field and this row. Confirming records the UID, removes
     * the row from both the layout and templateFieldViews, and so frees a slot under
     * TEMPLATE_FIELD_MAX_COUNT. For example, deleting a field added in this session leaves it in
     * both pending lists; updateTemplateField inserts it and then deletes it.
     */
    private void createTemplateFieldView(UserTemplateField field)
    {
        TemplateFieldView view = new TemplateFieldView(context);
        view.setTemplateFieldName(field.getTemplateFieldName());
        view.setTemplateFieldValueType(field.getTemplateFieldFormat());
        view.setTag(PATIENT_INFO_TEMPLATE_FIELD);
        templateFieldViews.add(view);
        templateFieldRootView.addView(view);
        view.setOnDeleteTemplateFieldClickListener(()-> {
            DialogUtil.showCommonDialog(context, "", getString(R.string.delete_template_field_dialog),
                    getString(R.string.common_cancel),
                    getString(R.string.common_delete),
                    new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            isChanged = true;
                            deletedTemplateFieldUidList.add(field.getTemplateFieldUid());
                            templateFieldRootView.removeView(view);
                            templateFieldViews.remove(view);

                        }

                        @Override
                        public void onCancelButtonClick()
                        {

                        }
                    });
        });
    }

}
