/*
 * Explains the collaboration feature and offers a start button. Start closes the page with
 * RESULT_OK, while the top bar's left action closes it without setting a result, so the caller can
 * tell whether the user chose to begin.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 协作功能说明页面
 *
 */
public class WhatIsCooperationActivity extends BaseActivity {

    private TextView gettingStart;//开始使用协作功能
    private TopBarView topBarView;//公共标题栏
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_is_cooperation_layout);
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        gettingStart = (TextView)findViewById(R.id.what_is_cooperation_getting_start);
        topBarView = (TopBarView)findViewById(R.id.what_is_cooperation_top_bar);
        topBarView.setTitle(getString(R.string.hint_collaboration));
    }

    /**
     * 初始化点击事件等
     */
    private void initListener() {
        gettingStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so it reaches the caller.
                setResult(RESULT_OK);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                // Leaving this way sets no result, so the caller gets the default cancelled code.
                finish();
            }
        });
    }
}
