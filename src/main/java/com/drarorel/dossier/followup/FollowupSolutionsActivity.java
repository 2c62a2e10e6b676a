/*
 * Shows the user's follow-up solutions in a list with a count header, first from the local cache
 * and then from the server, each time the screen resumes. onResume calls loadData, which draws any
 * cached list at once and then starts an AsyncTask that fetches and parses the list; on success it
 * replaces both the cache and the displayed list. initView creates the failure tip, the count
 * header and the list binding during onCreate, so loading depends on it having run first. A
 * one-time shake of the apply button is recorded in shared preferences under this class's simple
 * name, and the apply button opens a web page.
 */
package com.drarorel.dossier.followup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionsJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

/**
 * 我的方案 activity
 *
 */
public class FollowupSolutionsActivity extends BaseActivity
{
    /**
     * log tag
     */
    private static final String TAG = FollowupSolutionsActivity.class.getSimpleName();
    
    /**
     * 动画时长
     */
    public static final int DURATION_IN_SECONDS = 2000;
    
    /**
     * 方案任务更新的 加载失败控件
     */
    private TextView solutionLoadFailTip;
    
    /**
     * 总随访方案个数控件
     */
    private TextView solutionsCount;
    
    /**
     * 随访方案列表
     */
    private ListView listView;
    
    /**
     * Created with the field, so it already exists when initView attaches it to the list.
     */
    private SolutionListAdapter listAdapter = new SolutionListAdapter();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solutions_screen);
        initView();
        initListeners();
        displayAnimation();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Loading in onResume rather than onCreate reloads the list whenever the screen comes back
        // to the foreground, including after the apply web page closes.
        loadData();
    }
    
    /**
     * 首次启动页面，给申请方案按钮添加动画
     */
    private void displayAnimation()
    {
        // The played flag is stored under TAG before the animation starts, so later visits skip
        // the shake once hasAnimationPlayed reports it.
        if (!MySharedPreferences.hasAnimationPlayed(getApplicationContext(), TAG))
        {
            MySharedPreferences.setAnimationPlayed(getApplicationContext(), TAG);
            
            // Shakes the apply button for DURATION_IN_SECONDS after a short delay.
            YoYo.with(Techniques.Shake).duration(DURATION_IN_SECONDS).delay(100)
                    .playOn(findViewById(R.id.apply));
        }
    }
    
    private void loadData()
    {
        // The cache is drawn first so the list appears immediately, and the network result
        // replaces it when the request completes.
        loadCache();
        loadNetData();
    }
    
    private void loadCache()
    {
        List<FollowupSolution> solutions = FollowupDao.getInstance().loadSolutions();
        
        // A null or empty cache draws nothing, so the header is not set to a count of zero.
        if (hasSolutions(solutions))
        {
            showSolutions(solutions);
        }
    }
    
    private void loadNetData()
    {
        new AsyncTask<Void, Void, SolutionsJsonResult>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // The loading dialog appears even when a cached list is already shown.
                ProgressDialogWrapper.showLoading(FollowupSolutionsActivity.this);
            }
            
            @Override
            protected SolutionsJsonResult doInBackground(Void... voids)
            {
                String result = HttpServese.getSolutions();
                
                SolutionsJsonResult solutionsJsonResult;
                // An invalid response becomes a new result marked illegal instead of null, so
                // onPostExecute always receives an object it can call getObj on.
                if (BaseJsonResult.isValid(result))
                {
                    solutionsJsonResult = JSON.parseObject(result, SolutionsJsonResult.class);
                }
                else
                {
                    solutionsJsonResult = new SolutionsJsonResult();
                    solutionsJsonResult.setIllegal(true);
                }
                
                return solutionsJsonResult;
            }
            
            @Override
            protected void onPostExecute(SolutionsJsonResult solutionsJsonResult)
            {
                super.onPostExecute(solutionsJsonResult);
                
                // Dismissed before the branch, so the dialog closes on success and on failure.
                ProgressDialogWrapper.dismissLoading();
                
                List<FollowupSolution> solutions = solutionsJsonResult.getObj();
                
                // A missing list counts as a failure. The tip is shown, and the cache
                // and any list already on screen are kept.
                if (solutions != null)
                {
                    solutionLoadFailTip.setVisibility(View.GONE);
                    cacheSolutions(solutionsJsonResult);
                    showSolutions(solutions);
                }
                else
                {
                    solutionLoadFailTip.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
    
    private void cacheSolutions(SolutionsJsonResult solutionsJsonResult)
    {
        // Clear then insert, so the cache mirrors the latest server list. It runs only when the
        // server returns a list, so a failed load never wipes the cache.
        FollowupDao.getInstance().clearSolutions();
        FollowupDao.getInstance().insertSolutions(solutionsJsonResult);
    }
    
    private boolean hasSolutions(List<FollowupSolution> followupSolutions)
    {
        // Null and empty are treated the same way; for example, a cached list of size 0 returns
        // false.
        return followupSolutions != null && !followupSolutions.isEmpty();
    }
    
    private void showSolutions(List<FollowupSolution> followupSolutions)
    {
        // The header string is formatted with the list size; for example, a list of 3 solutions
        // fills its placeholder with 3.
        solutionsCount.setText(getString(R.string.solutions_number, followupSolutions.size()));
        listView.setVisibility(View.VISIBLE);
        listAdapter.refresh(followupSolutions);
    }
    
    private void initListeners()
    {
        // 申请方案页面
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records an analytics event before opening the apply page.
                CountlyAgent.onEvent(getApplicationContext(), "UMmyplan-apply", "申请方案");
                
                WebViewOptions options = new WebViewOptions();
                options.setTitle(getString(R.string.apply_import_patients));
                options.setURL(AppUrls.applySolutionUrl());
                WebViewActivity.openInternal(FollowupSolutionsActivity.this, options);
            }
        });
        
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    private void initView()
    {
        setTextViewText(R.id.screen_title, getString(R.string.my_followups));
        
        solutionLoadFailTip = (TextView) findViewById(R.id.solution_tip);
        // Hidden until a network load returns no list.
        solutionLoadFailTip.setVisibility(View.GONE);
        
        // The header is inflated without a parent and found through headerView, not the activity,
        // because it is not part of the screen's own layout until it is added to the list.
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.solutions_header, null);
        
        solutionsCount = (TextView) headerView.findViewById(R.id.solutions_count);
        
        listView = (ListView) findViewById(R.id.solution_list);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
    }
}
