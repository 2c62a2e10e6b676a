/*
 * Edits a doctor's basic profile fields and returns them to the caller. A caller starts this
 * screen through go with a serializable FollowupPersonalSiteBasicInfo. onCreate binds the views,
 * copies that object onto the screen, then wires the clicks. Position, title, hospital and
 * department are typed in place, while the name changes only when UserInfoManagerActivity returns
 * a user. Saving writes the four typed fields back into the same info object and returns it as the
 * BASIC_INFO extra with RESULT_OK; the back button finishes with no result set.
 */
package com.drarorel.dossier.followup.personalsite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.usercenter.activities.UserInfoManagerActivity;
import com.drarorel.usercenter.models.user.UserInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 个人主页 编辑
 */
public class FollowupPersonalSiteBasicInfoActivity extends BaseActivity
{
    /**
     * Extra key for both the incoming object and the result. BASIC_INFO_EXTRA holds the same
     * string, so either constant reads the same extra.
     */
    public static final String BASIC_INFO = "BASIC_INFO";
    public static final String BASIC_INFO_EXTRA = "BASIC_INFO";
    /**
     * Request code for the name edit screen. go starts this screen itself with request code 102,
     * which the caller must match in its own onActivityResult.
     */
    public static final int REQUEST_CODE_NAME = 101;

    private LinearLayout goBack;
    private EditText position; //医生职位
    private EditText title;   //医生职称
    private EditText hospital;  //所在医院
    private EditText department;  //所在科室
    private TextView save;
    /**
     * The object received in the intent; edits are written into it in place, and that same object
     * is returned on save.
     */
    private FollowupPersonalSiteBasicInfo info; //一些基本信息
    private TextView nameEditLink;

    public static void go(Activity activity, FollowupPersonalSiteBasicInfo info) {
        Intent intent = new Intent(activity, FollowupPersonalSiteBasicInfoActivity.class);
        intent.putExtra(BASIC_INFO, info);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_personal_site_basic_info);
        // Views must be looked up before initData fills them and before initListener attaches
        // listeners. If initData finishes because the extra is missing, initListener still runs,
        // since finish does not end onCreate.
        initView();
        initData();
        initListener();
    }

    private void initListener()
    {
        goBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        nameEditLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(FollowupPersonalSiteBasicInfoActivity.this, UserInfoManagerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NAME);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSave();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 保存
     */
    private void doSave()
    {
        // Copies the edit texts into info first, so the returned extra carries what is on screen.
        updateInfo();

        Intent intent = new Intent();
        intent.putExtra(BASIC_INFO, info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 设置info值
     */
    private void updateInfo()
    {
        info.setPosition(position.getText().toString());
        info.setTitle(title.getText().toString());
        info.setHospital(hospital.getText().toString());
        info.setDepartment(department.getText().toString());
    }

    private void initData() {
        info = (FollowupPersonalSiteBasicInfo)getIntent().getSerializableExtra(BASIC_INFO);
        if (info == null) {
            showToast(getString(R.string.load_error));
            finish();
        } else {
            refreshViews();
        }
    }

    /**
     * 根据info刷新页面
     */
    private void refreshViews()
    {
        // doctor_position and the other three ids are the EditTexts found in initView, so these
        // calls pre-fill the editable fields; doctor_name is display only.
        setTextViewText(R.id.doctor_name, info.getName());
        setTextViewText(R.id.doctor_position, info.getPosition());
        setTextViewText(R.id.doctor_title, info.getTitle());
        setTextViewText(R.id.doctor_hospital, info.getHospital());
        setTextViewText(R.id.doctor_department, info.getDepartment());
    }

    private void initView() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        position = (EditText) findViewById(R.id.doctor_position);
        title = (EditText) findViewById(R.id.doctor_title);
        hospital = (EditText) findViewById(R.id.doctor_hospital);
        department = (EditText) findViewById(R.id.doctor_department);
        save = (TextView) findViewById(R.id.save);
        nameEditLink = (TextView) findViewById(R.id.doctor_name_edit);
        setTextViewText(R.id.back_title_title, "个人信息");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_NAME:
                    // UserInfoManagerActivity's result is read from a bundle under UserInfoBundle
                    // that holds a serialized UserInfo; if either is absent, the name stays
                    // unchanged.
                    Bundle bundle = data.getBundleExtra("UserInfoBundle");
                    if (bundle != null) {
                        UserInfo userInfo = (UserInfo) bundle.getSerializable("UserInfo");
                        if (userInfo != null) {
                            info.setName(userInfo.getProfile().getFullName());
                            // Only the name is rewritten from info; the four typed fields keep
                            // their current text.
                            setTextViewText(R.id.doctor_name, info.getName());
                        }
                    }
                    
                    break;
                default:
                    break;
            }
        }
    }
    
}
