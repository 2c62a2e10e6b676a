/*
 * Shows a visit's detail screen in two modes that switch in place. The read-only view has back and
 * remove buttons; the edit mode swaps the site label for an input field. The right title button's
 * text doubles as the mode flag: it holds the edit label in view mode and the confirm label in
 * edit mode. Back, remove and confirm all simply finish the screen, while cancel returns to view
 * mode.
 */
package com.drarorel.dossier.followup.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class VisitsTimeDetailActivity extends BaseActivity
{
    
    private View backButton;
    private TextView cancelButton;
    private View removeButton;
    private EditText editVisitsSite;
    private TextView visitsSite;
    private TextView title;
    private TextView rightButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_visits_time_detail);
        
        initView();
        initListener();
        
    }
    
    private void initView()
    {
        backButton = findViewById(R.id.back_title_left_img);
        cancelButton = (TextView)findViewById(R.id.back_title_left_cancel);
        removeButton = findViewById(R.id.remove_button);
        editVisitsSite = (EditText)findViewById(R.id.edit_visits_site);
        // The screen starts in view mode, so the edit field stays hidden until edit is tapped.
        editVisitsSite.setVisibility(View.GONE);
        visitsSite = (TextView)findViewById(R.id.visits_site);
        
        // title
        title = (TextView)findViewById(R.id.back_title_title);
        title.setText("出诊详情");
        rightButton = (TextView)findViewById(R.id.back_title_right_text);
        rightButton.setText(getString(R.string.common_edit));
    }
    
    private void initListener()
    {
        backButton.setOnClickListener(clickListener ->
        {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
        
        // In view mode this button's text is empty; it shows a label only after
        // setEditVisitsDetailView gives it the cancel text.
        cancelButton.setOnClickListener(clickListener ->
        {
            setVisitsDetailLayout();
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
        
        rightButton.setOnClickListener(clickListener ->
        {
            // Compares against the same resource that initView and setVisitsDetailLayout write, so
            // this text test tells which mode is showing.
            if (getString(R.string.common_edit).equals(rightButton.getText()))
            {
                setEditVisitsDetailView();
                SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
            }
            else
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
            }
        });
        
        removeButton.setOnClickListener(clickListener ->
        {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
    }
    
    /**
     * Hides back and remove, so in edit mode the only ways out are cancel and confirm.
     */
    private void setEditVisitsDetailView()
    {
        title.setText("编辑出诊详情");
        editVisitsSite.setVisibility(View.VISIBLE);
        visitsSite.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.common_ensure));
        cancelButton.setText(getString(R.string.common_cancel));
        removeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }
    
    /**
     * Exact inverse of setEditVisitsDetailView, restoring the same state initView sets up.
     */
    private void setVisitsDetailLayout()
    {
        title.setText("出诊详情");
        editVisitsSite.setVisibility(View.GONE);
        visitsSite.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.common_edit));
        cancelButton.setText(StringUtils.EMPTY_STRING);
        backButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
    }
    
}
