/*
 * Base for screens with a back-arrow title bar. Its setContentView override inflates the layout
 * and then runs initTitleBar, initView, initData and initListener in that fixed order, so
 * subclasses only fill in those hooks and the title text.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public abstract class CommonTitleActivity extends BaseActivity {

    /**
     * Set in onCreate right after the superclass call, so it is ready before a subclass's
     * setContentView triggers the hooks.
     */
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Because the hooks run inside this call, a subclass must call it after super.onCreate and
     * after setting up any fields its hooks read.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
        initView();
        initData();
        initListener();
    }

    /**
     * The layout must contain back_title_back and back_title_title, because both are dereferenced
     * here without a null check.
     */
    protected void initTitleBar() {
        findViewById(R.id.back_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((TextView)findViewById(R.id.back_title_title)).setText(getTitleString());
    }

    protected abstract String getTitleString();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();
}
