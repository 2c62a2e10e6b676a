/*
 * Shows the user's quick replies in a list and lets the user add, edit, delete or pick one. On
 * each resume the list is reloaded from the server when online, or from the local database
 * otherwise. The list field is the same instance the adapter reads, so every load or delete
 * changes it in place and then notifies the adapter. The top bar's right label doubles as the mode
 * flag: while it reads the edit text the list is in pick mode, and otherwise delete icons show and
 * taps open the editor. A successful server load also replaces the local cache on a worker thread,
 * and deletes go to the server first and only then to the local database.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 快速回复处理
 */
public class QuickReplyActivity extends BaseActivity implements QuickReplyAdapter.OnRemoveItemClickListener
{
    /**
     * Intent extra key carrying which screen opened this one; the item click handler compares it
     * against the SOURCE_PAGER constants.
     */
    public static final String QUICK_REPLY_SOURCE = "source_pager";
    public static final String SOURCE_PAGER_CHAT_ACTIVITY = "FollowupChat";
    public static final String SOURCE_PAGER_DOCTOR_WORKSTATION = "DoctorWorkstation";
    /**
     * Result extra key that holds the chosen reply's content when a pick finishes with RESULT_OK.
     */
    public static final String QUICK_REPLY_CONTENT = "QuickReplyContent";
    
    private ListView listView;
    private TopBarView topBarView;
    private TextView topBarRightText;
    private RelativeLayout quickReplyHeaderLayout;
    private QuickReplyAdapter quickReplyAdapter;
    /**
     * The adapter is given this same instance, so it must only be changed in place with clear,
     * addAll or remove, never reassigned.
     */
    private ArrayList<QuickReplyItem> quickReplyItems = new ArrayList<QuickReplyItem>();
    // 跳转来源
    private String sourcePager;
    private Context context;
    
    /** 
     * @param sourcePager 跳转来源
     */
    public static void go(Activity activity, String sourcePager, int requestCode)
    {
        Intent intent = new Intent(activity, QuickReplyActivity.class);
        intent.putExtra(QUICK_REPLY_SOURCE, sourcePager);
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        // Started for a result because, in pick mode from a source other than the doctor
        // workstation, the tapped reply's content is returned to the caller.
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        context = this;
        initView();
        initData();
        initListener();
    }
    
    private void initView()
    {
        initTopBarView();
        listView = (ListView) findViewById(R.id.speedy_reply_recycle_view);
        
        View header =  View.inflate(context, R.layout.quick_reply_header_view, null);
        quickReplyHeaderLayout = (RelativeLayout) header.findViewById(R.id.speedy_reply_header_layout);
        // The header takes list position 0, which is why the item click handler treats position 0
        // specially and relies on getItemAtPosition to offset the other rows.
        listView.addHeaderView(header);
        quickReplyAdapter = new QuickReplyAdapter(context, quickReplyItems, this);
        listView.setAdapter(quickReplyAdapter);
    }
    
    private void initData()
    {
        sourcePager = getIntent().getStringExtra(QUICK_REPLY_SOURCE);
    }
    
    private void initTopBarView()
    {
        topBarView = (TopBarView) findViewById(R.id.speedy_reply_top_bar);
        topBarRightText = topBarView.getRightTextView();
        topBarView.setTitle(getString(R.string.followup_speedy_reply));
        topBarView.setRightText(getString(R.string.common_edit));
        topBarView.setLeftIConInvisible(true, context);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the editor, which
        // saves through the server without sending a result back.
        loadData();
    }
    
    private void loadData()
    {
        if (NetworkUtils.isNetworkConnected())
        {
            getQuickReplayListTask();
        }
        else
        {
            // Offline path: warn, then show whatever the local cache last stored; the server is
            // not contacted.
            ToastWrapper.showText(R.string.tipinfo_network_notfound);
            List<QuickReplyItem> localSpeedyReplies = FollowupDao.getInstance().loadAllSpeedyReply();
            updateData(localSpeedyReplies);
        }
    }
    
    private void initListener()
    {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {
                // Blocks entering edit mode on an empty list; leaving edit mode is still allowed
                // because the check also requires the label to read the edit text.
                if (isNotEditable())
                {
                    return;
                }
                
                // The label is the mode flag: if it reads the edit text, the user is entering edit
                // mode, so the label becomes the confirm text and the adapter shows delete icons;
                // otherwise both flip back.
                boolean isNeedSave = getString(R.string.common_edit).equals(topBarRightText.getText().toString());
                topBarRightText.setText(isNeedSave ? R.string.followup_patient_education_ok
                        : R.string.common_edit);
                quickReplyAdapter.setIsEditing(isNeedSave);
            }
            
            @Override
            public void leftClick()
            {
                finish();
            }
        });
        
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // Position 0 is the add-reply header, which has its own click listener.
            if (position == 0)
            {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            QuickReplyItem quickReply = (QuickReplyItem) parent.getItemAtPosition(position);
            
            // Label reading the edit text means pick mode.
            if (getString(R.string.common_edit).equals(topBarRightText.getText().toString()))
            {
                if (SOURCE_PAGER_DOCTOR_WORKSTATION.equals(sourcePager))
                {
                    QuickReplyEditActivity.go(context, true, quickReply);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                
                // From any other source, the tapped reply's content is handed back to the caller
                // and this screen closes.
                Intent intent = new Intent();
                intent.putExtra(QUICK_REPLY_CONTENT, quickReply.getContent());
                setResult(RESULT_OK, intent);
                finish();
            }
            else
            {
                // In edit mode a tap always opens the editor for that reply.
                QuickReplyEditActivity.go(context, true, quickReply);
            }
            
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        
        quickReplyHeaderLayout.setOnClickListener(v ->
        {
            QuickReplyItem quickReply = new QuickReplyItem();
            if (!quickReplyItems.isEmpty())
            {
                // New replies are ordered after the last listed one, e.g. a last orderNum of 5
                // gives 6; with an empty list the new item keeps its default orderNum.
                quickReply.setOrderNum(quickReplyItems.get(quickReplyItems.size() - 1).getOrderNum() + 1);
            }
            QuickReplyEditActivity.go(context, false, quickReply);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    
    @Override
    public void OnRemoveSpeedReplyClick(int position)
    {
        // Deletion needs the server, so it is refused offline instead of removing the item only
        // locally.
        if (NetworkUtils.noNetworkConnection())
        {
            ToastWrapper.showText(R.string.tipinfo_network_notfound);
            return;
        }
        deleteQuickReplyTask(position);
    }
    
    /**
     * 加载快速回复列表
     */
    private void getQuickReplayListTask()
    {
        ProgressDialogWrapper.showLoading(this);
        // The server list passes through the response operator and is then shown and cached; on
        // error, the handler's callback falls back to the local cache, the same data the offline
        // path shows.
        addSubscription(MedChartHttpClient.getServiceInstance().getQuickReplyList()
                .subscribeOn(Schedulers.io()).lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    updateData(result);
                    // 更新本地数据
                    final ArrayList<QuickReplyItem> cachedItems = new ArrayList<QuickReplyItem>(quickReplyItems);
                    RxUtils.runOnWorkThread(() -> {
                        cacheSpeedyReply(cachedItems);
                        return null;
                    });
                }, new MedChartDefaultErrorHandler(() -> updateData(
                        FollowupDao.getInstance().loadAllSpeedyReply()))));
    }
    
    private void cacheSpeedyReply(ArrayList<QuickReplyItem> quickReplyItems)
    {
        // Clearing and then inserting makes the cache a full replacement of the last server list
        // rather than a merge.
        FollowupDao.getInstance().clearSpeedyReply();
        FollowupDao.getInstance().insertSpeedyReply(quickReplyItems);
    }
    
    /** 
     * 更新数据（去除重复项）
     * @param localSpeedyReplies
     */
    private void updateData(List<QuickReplyItem> localSpeedyReplies)
    {
        // Keeps the first occurrence of each item and drops later ones equal under
        // QuickReplyItem.equals, preserving order; e.g. [A, B, A, C] becomes [A, B, C]. Because it
        // uses contains, the cost grows with the square of the list size.
        List<QuickReplyItem> newReplyItems = new ArrayList<QuickReplyItem>();
        for (QuickReplyItem reply : localSpeedyReplies)
        {
            if (newReplyItems.contains(reply))
            {
                continue;
            }
            newReplyItems.add(reply);
        }
        
        // Updated in place because the adapter holds this same list.
        quickReplyItems.clear();
        quickReplyItems.addAll(newReplyItems);
        quickReplyAdapter.notifyDataSetChanged();
    }
    
    private void deleteQuickReplyTask(final int position)
    {
        ProgressDialogWrapper.showLoading(this);
        // The item is fetched before the request, so the success handler removes that object
        // rather than whatever sits at the index later.
        final QuickReplyItem replyItem = quickReplyItems.get(position);
        addSubscription(MedChartHttpClient.getServiceInstance()
                .deleteQuickReplyById(replyItem.getiD()).subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    // Removed by object, not by index, so if the list was reloaded meanwhile, only
                    // an equal item, if still present, is dropped.
                    quickReplyItems.remove(replyItem);
                    quickReplyAdapter.notifyDataSetChanged();
                    // The local cache is updated only after the server confirms the delete.
                    FollowupDao.getInstance().removeQuickReplyById(replyItem.getiD());
                }, new MedChartDefaultErrorHandler()));
    }
    
    /**
     * 是否不可编辑
     * 数据为空时，不允许编辑面板出现，点击编辑不跳转
     */
    private boolean isNotEditable()
    {
        // True only when the list is empty and the screen is not already in edit mode.
        return quickReplyItems.size() <= 0
                && getString(R.string.common_edit).equals(topBarRightText.getText().toString());
    }
    
}
