/*
 * Shows two rows that open the patient-info and medical-record template field editors, and on
 * creation downloads the user's template fields in a background task that rebuilds the local store
 * when the reply arrives. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy, where it also cancels the download task. While registered, update
 * results posted as ManageTemplateFieldEventMessage are turned into toasts. A null download reply,
 * or a rebuild that does not succeed, shows the failure toast, and in both cases the progress
 * overlay is hidden once the reply is handled.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 模板字段管理Activity
 */
public class ManageTemplateFieldActivity extends BaseActivity
{
    private LinearLayout patientInfoTemplateField;
    private LinearLayout medicalRecordTemplateField;
    private RelativeLayout progressBar;

    /**
     * Kept as a field so onDestroy can cancel the download; a cancelled AsyncTask does not run
     * onPostExecute, so no toast or view change follows the screen's destruction.
     */
    private AsyncTask<String, Void, String> downLoadTemplateFieldTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_template_field);

        // Registration comes before the download and lasts until onDestroy, so upload results
        // posted by the editor screens reach onEventMainThread while this screen stays in the back
        // stack.
        EventBus.getDefault()
                .register(this);
        initView();
        initListener();
        // Started last, after the views exist, because onPostExecute hides progressBar, which
        // initView looks up.
        downLoadTemplateFieldTask = new DownLoadTemplateFieldsTask().execute();
    }

    private void initView()
    {
        initTitleBar();
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        patientInfoTemplateField = (LinearLayout)findViewById(R.id.patient_info_template);
        medicalRecordTemplateField = (LinearLayout)findViewById(R.id.medical_record_template);
    }

    private void initTitleBar()
    {
        TopBarView title = (TopBarView) findViewById(R.id.topbar);
        title.setTitle("模板管理");
        title.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            public void rightClick()
            {

            }
            public void leftClick()
            {
                ManageTemplateFieldActivity.this.finish();
            }
        });
    }

    private void initListener() {
        patientInfoTemplateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ManageTemplateFieldActivity.this, PatientInfoTemplateFieldActivity.class);
                // The child screen learns which screen launched it through the source_page extra,
                // set to this class's simple name.
                intent.putExtra("source_page", ManageTemplateFieldActivity.class.getSimpleName());
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        medicalRecordTemplateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ManageTemplateFieldActivity.this, MedicalRecordTemplateFieldActivity.class);
                intent.putExtra("source_page", ManageTemplateFieldActivity.class.getSimpleName());
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering happens before cancelling, so an event posted during teardown is not
        // delivered to a destroyed screen.
        downLoadTemplateFieldTask.cancel(true);
    }

    /**
     * 模板字段更新消息主题
     */
    public void onEventMainThread(EventMessage.ManageTemplateFieldEventMessage message)
    {
        // EventBus calls this on the main thread by the onEventMainThread naming convention; code
        // 41 shows the success toast, 42 the failure toast, and any other code is ignored.
        int type = message.getType();
        switch (type)
        {
            case 41:
                ToastWrapper.showText(getString(R.string.template_field_update_toast_success));
                break;
            case 42:
                ToastWrapper.showText(getString(R.string.template_field_update_toast_faile));
                break;
        }
    }


    /** 从云端下载模板字段并重建本地数据 **/
    public class DownLoadTemplateFieldsTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params)
        {
            // Runs on a worker thread; a null return is what onPostExecute treats as a failed
            // download.
            return HttpServese.downloadUserTemplateField();
        }
        @Override
        protected void onPostExecute(String resultMsg)
        {
            if (resultMsg != null)
            {
                ArrayList<UserTemplateField> userTemplateFields = JsonMedicalRecordParsing.getJsonUserTemplateField(resultMsg);
                // The local store is rebuilt before the user can open the child screens from the
                // rows, so those screens read the downloaded fields; a rebuild that could not be
                // stored keeps the old fields and says the update failed.
                if (!UserTemplateFieldsDao.getInstance()
                        .rebuildUserTemplates(userTemplateFields))
                {
                    ToastWrapper.showText(getString(R.string.template_field_update_toast_faile));
                }
                // The overlay is hidden after the rebuild attempt, whether the rebuild succeeded
                // or not.
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                // The overlay is hidden before the failure toast, so the screen becomes usable
                // again even when nothing was downloaded.
                progressBar.setVisibility(View.GONE);
                ToastWrapper.showText(getString(R.string.template_field_update_toast_faile));
            }
        }
    }
}
