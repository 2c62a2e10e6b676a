/*
 * Screen where the user asks to import old patient data by phoning a fixed number. The go helper
 * opens it without extras. onCreate binds the views before attaching listeners, because the
 * listeners are set on fields that initView fills. The call row and the call text both reach call
 * through onClick, and the back area finishes the activity.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.SecurityUtil;

public class FollowupImportOldPatientDataActivity extends BaseActivity implements View.OnClickListener
{

    private TextView call;
    private LinearLayout backLinearLayout;
    private RelativeLayout addOldPatientData_call;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context.
     */
    public static void go(Context context)
    {
        Intent intent = new Intent(context, FollowupImportOldPatientDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup_import_old_patient_data);
        initView();
        initClickListener();
    }

    private void initClickListener()
    {
        backLinearLayout.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        addOldPatientData_call.setOnClickListener(this);
        call.setOnClickListener(this);
    }

    private void call()
    {
        SecurityUtil.setStartNewActivity(true);
        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is required.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "400-000-0000"));
        startActivity(intent);
    }

    private void initView()
    {
        initTitle();
        call = (TextView)findViewById(R.id.follow_import_old_patient_data_call);
        addOldPatientData_call = (RelativeLayout)findViewById(R.id.addOldPatientData_call);
    }

    private void initTitle()
    {
        // Unlike the call views, the back area gets a lambda listener rather than this activity's
        // onClick.
        backLinearLayout = (LinearLayout)findViewById(R.id.back_title_back);
        ((TextView)findViewById(R.id.back_title_title)).setText("申请导入老患者数据");
    }

    @Override
    public void onClick(View v)
    {
        // Both registered ids lead to the same call. Any other id does nothing but still reaches
        // the analytics tracking below.
        switch (v.getId())
        {
            case R.id.addOldPatientData_call:
                call();
                break;
            case R.id.follow_import_old_patient_data_call:
                call();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
