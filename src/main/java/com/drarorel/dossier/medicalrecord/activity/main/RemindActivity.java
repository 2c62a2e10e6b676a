/*
 * Shows reminders in two tab-switched fragments, a list at tab position 0 and a calendar at
 * position 1, and opens the add-reminder screen from the title bar. Both fragments are looked up
 * by their class-name tags before new ones are created, so instances the fragment manager restored
 * are reused. switchFragment hides whichever fragment is current and adds or shows the target, and
 * every caller must commit the returned transaction. The tab field records the last selected tab;
 * onActivityResult reads it to pick which fragment to refresh, and setTab lets other code relabel
 * it.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ShortcutsAddRemindActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.view.CalendarRemindFragment;
import com.drarorel.dossier.medicalrecord.activity.view.RemindListFragment;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;
import java.util.Map;

public class RemindActivity
    extends BaseActivity
    implements TabLayout.OnTabSelectedListener
{
    private LinearLayout backLayout;
    private TextView addRemindImg;
    private TabLayout remindTab;
    /**
     * Shared by the add-reminder and record-detail launches, so a RESULT_OK from either screen
     * refreshes the visible fragment.
     */
    private static final int REMIND_ACTIVITY_REQUEST_CODE = 5;
    private Context context;
    /**
     * The fragment the next switchFragment call hides; null only until the first switch in
     * onCreate.
     */
    private Fragment currentFragment;
    /**
     * Indexed by tab position: 0 holds the RemindListFragment and 1 holds the
     * CalendarRemindFragment, which the casts in onActivityResult and onTabSelected rely on.
     */
    private Fragment[] fragments;
    /**
     * Last tab passed to onTabSelected; null until the first selection.
     */
    private TabLayout.Tab tab;
    public static final String START_ACTIVITY_SOURCE = "RemindActivity";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_list);
        context = this;
        initTitleBar();
        setListener();
        fragments = new Fragment[2];
        FragmentManager fm = getSupportFragmentManager();
        // The tag is the class name, the same tag switchFragment uses when it adds a fragment, so
        // a restored instance is found here.
        fragments[0] = fm.findFragmentByTag(RemindListFragment.class.getName());
        if (fragments[0] == null)
        {
            fragments[0] = new RemindListFragment();
        }
        fragments[1] = fm.findFragmentByTag(CalendarRemindFragment.class.getName());
        if (fragments[1] == null)
        {
            fragments[1] = new CalendarRemindFragment();
        }
        // Fragments restored by the fragment manager are reused, and the one that may still be
        // visible is hidden by the switch below.
        if (fragments[1].isAdded())
        {
            currentFragment = fragments[1];
        }
        else if (fragments[0].isAdded())
        {
            currentFragment = fragments[0];
        }
        // The list fragment is shown first on every create, and the transaction is committed here
        // because switchFragment only builds it.
        switchFragment(fragments[0]).commit();
    }
    
    
    private void initTitleBar()
    {
        backLayout = (LinearLayout)findViewById(R.id.back_title_back);
        addRemindImg = (TextView)findViewById(R.id.back_title_right_text);
        remindTab = (TabLayout)findViewById(R.id.remind_tab);
        addRemindImg.setText("新建");
    }
    
    private void setListener()
    {
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        
        addRemindImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If the user-status check fails the add screen is not opened, though the click is
                // still tracked.
                if (!UserSystemUtil.checkUserStatus(RemindActivity.this))
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);


                    return;
                }
                
                // Once the limit is reached, a dialog is shown instead of the add screen.
                if (Util.hasReachedLimit())
                {
                    DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                    return;
                }
                Intent intent = new Intent(context, ShortcutsAddRemindActivity.class);
                RemindActivity.this.startActivityForResult(intent, REMIND_ACTIVITY_REQUEST_CODE);
                //神策埋点：新建
                trackCreateRemind();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        remindTab.addOnTabSelectedListener(this);

    }
    
    /**
     * Builds an uncommitted transaction and moves currentFragment to the target before the caller
     * commits. For example, the first call in onCreate finds currentFragment null and adds the
     * list; selecting tab 1 hides the list and adds the calendar; going back to tab 0 finds the
     * list already added, so the calendar is hidden and the list is shown.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 先判断是否被add过
        if (!targetFragment.isAdded())
        {
            // 隐藏当前的fragment,add下一个到Activity中
            if (currentFragment != null)
            {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.framelayout, targetFragment, targetFragment.getClass().getName());
        }
        else
        {
            // 隐藏当前的fragment，显示下一个
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }
    
    /***
     * 神策埋点：新建日程提醒
     */
    private void trackCreateRemind()
    {
        // Any exception while tracking is printed and swallowed, so the click handler still
        // reaches its own tracking call.
        try
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "click");          //动作click点击show显示
            map.put("page", "日程提醒页");       //页面名称
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CREATE_REMIND, map);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns leave both fragments as they were.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REMIND_ACTIVITY_REQUEST_CODE:
                    
                    // Before any tab selection the list is assumed to be visible, so it is the one
                    // refreshed.
                    if (tab == null || tab.getPosition() == 0)
                    {
                        ((RemindListFragment)fragments[0]).refreshData();
                    }
                    else if (1 == tab.getPosition())
                    {
                        ((CalendarRemindFragment)fragments[1]).refreshData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
       // The tab's position indexes the fragments array directly, so only positions 0 and 1 are
       // valid.
       switchFragment(fragments[tab.getPosition()]).commit();
        // The first selection only records the tab, with no refresh or relabel.
        if(this.tab == null) {
            this.tab = tab;
        }else if(tab.getPosition() == 0) {
            // The previously selected tab, the calendar one when leaving position 1, gets its
            // fixed label back before the field moves to the list tab.
            this.tab.setText("日历");
            this.tab = tab;
            ((RemindListFragment)fragments[0]).refreshData();
        }else if(1 == tab.getPosition()) {
            this.tab = tab;
            ((CalendarRemindFragment)fragments[1]).refreshData();
            // While the calendar is shown, its tab is labelled with the calendar's current year
            // and month.
            tab.setText(((CalendarRemindFragment) fragments[1]).getYearMonth());
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {  }

    /**
     * Relabels the last selected tab; calls made before any selection are ignored.
     */
    public void setTab(String date) {
        if(tab == null) {
            return;
        }
        tab.setText(date);
    }


    /**
     * Opens a record's detail screen, passing this activity's name as the source page. Its result
     * uses the reminder request code, so a RESULT_OK refreshes the visible fragment.
     */
    public void goMedilcalRecordDetailActivityForResult(String uid, Boolean isFromChat) {
        Intent intent = new Intent();
        intent.setClass(context, MedicalRecordDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("SensorsDataSourcePage", START_ACTIVITY_SOURCE);
        startActivityForResult(intent, REMIND_ACTIVITY_REQUEST_CODE);
    }
}
