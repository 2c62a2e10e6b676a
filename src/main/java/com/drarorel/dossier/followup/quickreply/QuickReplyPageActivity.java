/*
 * Lists the doctor's quick replies and either opens one for editing or hands its text back to the
 * caller, depending on the source string passed to go. Every onResume reloads the list from the
 * server, and falls back to the local FollowupDao cache when offline or on error. updateData
 * deduplicates the items into quickReplyItems, and a copy is re-cached on a worker thread. The top
 * bar's right text toggles the adapter's edit mode; when a drag has happened, the full reordered
 * list is posted to the server and cached on success. Deletes go to the server first and the cache
 * follows, and picks made on the search page are forwarded to this page's caller.
 */
package com.drarorel.dossier.followup.quickreply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.QuickReplyEditActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.followup.quickreplysearch.QuickReplySearchActivity;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.TopBarView;
import com.jasonhzx.dragsortlist.component.DragSortListLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickReplyPageActivity extends BaseActivity {
    /**
     * Values of the source extra that onItemClick compares against. Only the workstation value
     * opens the editor; any other value, null included, returns the tapped reply's content as the
     * result.
     */
    public static final String SOURCE_PAGER_CHAT_ACTIVITY = "FollowupChat";
    public static final String SOURCE_PAGER_DOCTOR_WORKSTATION = "DoctorWorkstation";
    public static final String QUICK_REPLY_CONTENT = "QuickReplyContent";
    public static final String QUICK_REPLY_SOURCE = "source_pager";
    /**
     * Used as the request code when starting the search page, and matched again in
     * onActivityResult.
     */
    public static final int QUICK_FINISH_RESULT_CODE = 3;
    private Context context;
    private Activity activity;
    private TopBarView topBarView;
    private TextView topBarRightText;
    private RelativeLayout searchBar;

    private View quickReplyHeaderLayout;
    /**
     * Cleared and refilled by updateData rather than reassigned. The same instance is handed to
     * the adapter in initView, passed to resetQuickReplyListTask, and read for the next order
     * number.
     */
    private ArrayList<QuickReplyItem> quickReplyItems = new ArrayList<>();

    private QuickReplyListAdapter listAdapter;
    /**
     * Source pager string
     * eg. {@link #SOURCE_PAGER_DOCTOR_WORKSTATION}: QuickReplyEdit
     * {@link #SOURCE_PAGER_CHAT_ACTIVITY}: for choice quick reply to chat
     */
    private String sourcePager;

    /**
     * Start activity method
     *
     * @param activity WhatActivity
     * @param source WhatActivity name eg: {@link #SOURCE_PAGER_DOCTOR_WORKSTATION}
     * @param requestCode request code passed to startActivityForResult
     */
    public static void go(Activity activity, String source, int requestCode) {
        Intent intent = new Intent(activity, QuickReplyPageActivity.class);
        // This key literal equals QUICK_REPLY_SOURCE, which onCreate reads back into sourcePager.
        intent.putExtra("source_pager", source);
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_page);
        context = this;
        // Null when the page is started without the extra, which gives the return-content
        // behaviour in onItemClick.
        sourcePager = getIntent().getStringExtra(QUICK_REPLY_SOURCE);
        initView();
        initListener();
    }

    private void initView() {
        initTopBarView();
        searchBar = findViewById(R.id.rl_quick_reply_search_bar);

        DragSortListLayout dragSortListLayout = (DragSortListLayout) findViewById(R.id.drag_sort_list);
        quickReplyHeaderLayout = findViewById(R.id.speedy_reply_header_layout);
        listAdapter = new QuickReplyListAdapter(context, quickReplyItems);
        listAdapter.setOnEditItemListener(new QuickReplyListAdapter.OnEditItemListener() {
            @Override
            public void onItemRemove(QuickReplyItem item) {
                deleteQuickReplyTask(item);
            }
            @Override
            public void onItemClick(QuickReplyItem item) {
                // A workstation caller edits the tapped reply. Any other caller receives its
                // content under QUICK_REPLY_CONTENT with RESULT_OK, and this page closes.
                if(SOURCE_PAGER_DOCTOR_WORKSTATION.equals(sourcePager)) {
                    QuickReplyEditActivity.go(context, true, item);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(QUICK_REPLY_CONTENT, item.getContent());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onItemClickEdit(QuickReplyItem item) {
                QuickReplyEditActivity.go(context, true, item);
            }
        });
        dragSortListLayout.setAdapter(listAdapter);
    }


    private void initTopBarView() {
        topBarView = (TopBarView) findViewById(R.id.speedy_reply_top_bar);
        topBarRightText = topBarView.getRightTextView();
        topBarRightText.setTextColor(getMyColor(R.color.top_bar_text));
        topBarView.setTitle(getString(R.string.followup_speedy_reply));
        topBarView.setRightText(getString(R.string.common_edit));
        topBarView.setLeftIConInvisible(true, context);
    }

    public int getMyColor(int id) {
        // Resolves the color through the application instance rather than this activity.
        return ContextCompat.getColor(XSLApplicationLike.getInstance(), id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only at creation, refreshes the list after returning from
        // QuickReplyEditActivity with an added or changed reply.
        loadData();
    }

    private void loadData() {
        if (NetworkUtils.isNetworkConnected()) {
            getQuickReplayListTask();
        } else {
            ToastWrapper.showText(R.string.tipinfo_network_notfound);
            // Offline path: a toast is shown and the last cached replies are displayed; no server
            // call is made.
            updateData(FollowupDao.getInstance().loadAllSpeedyReply());
        }
    }


    private void initListener() {

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // Blocks entering edit mode on an empty list. Leaving edit mode is still allowed,
                // because the label then no longer reads "edit".
                if(isNotEditable()) return;
                boolean prepareEditEnabled = true;
                String text = topBarRightText.getText().toString();
                // Edit mode is tracked only through the label text. An "edit" label switches to
                // the confirm label in blue and enables editing; any other label switches back and
                // disables it.
                if (getString(R.string.common_edit).equals(text)) {
                    topBarRightText.setText(R.string.followup_patient_education_ok);
                    topBarRightText.setTextColor(getMyColor(R.color.top_bar_text_blue));
                } else {
                    prepareEditEnabled = false;
                    topBarRightText.setText(R.string.common_edit);
                    topBarRightText.setTextColor(getMyColor(R.color.top_bar_text));
                }
                listAdapter.setEdit(prepareEditEnabled);
                // Runs on both transitions. Whenever the adapter reports a sort, the whole current
                // list, carrying the order numbers written by bind and swap, is posted to the
                // server.
                if (listAdapter.isHasSorted()) {
                    resetQuickReplyListTask(quickReplyItems);
                }
            }
        });

        quickReplyHeaderLayout.setOnClickListener(v -> {

                    QuickReplyItem quickReplayItem = new QuickReplyItem();
                    if (!quickReplyItems.isEmpty()) {
                        // The new reply is placed after the last one: if the last item holds order
                        // 4, the new one gets 5. On an empty list the order number is left as
                        // constructed.
                        int orderNum = quickReplyItems.get(quickReplyItems.size() - 1).getOrderNum() + 1;
                        quickReplayItem.setOrderNum(orderNum);
                    }
                    QuickReplyEditActivity.go(context, false, quickReplayItem);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
        searchBar.setOnClickListener(view -> {
            QuickReplySearchActivity.go(this, QUICK_REPLY_SOURCE, QUICK_FINISH_RESULT_CODE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void getQuickReplayListTask() {
        ProgressDialogWrapper.showLoading(this);
        addSubscription(
                MedChartHttpClient.getServiceInstance().getQuickReplyList()
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseOperator<List<QuickReplyItem>>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(items -> {
                            ProgressDialogWrapper.dismissLoading();
                            updateData(items);
                            // The copy is taken on the main thread before the worker starts, so a
                            // later updateData that clears and refills quickReplyItems cannot
                            // change the list being inserted.
                            ArrayList<QuickReplyItem> snapshot = new ArrayList<>(quickReplyItems);
                            RxUtils.runOnWorkThread(() -> {
                                // Caches a copy of the deduplicated list held by the page, not the
                                // raw response, off the main thread.
                                cacheSpeedyReply(snapshot);
                                return null;
                            });

                        }, new MedChartDefaultErrorHandler(() -> {
                            // On a request error the cached replies are shown instead, so the page
                            // still fills when the server fails.
                            updateData(FollowupDao.getInstance().loadAllSpeedyReply());
                        })));
    }

    private void cacheSpeedyReply(ArrayList<QuickReplyItem> items) {
        // The cache is replaced wholesale: clearing first means replies missing from the new list
        // also disappear locally.
        FollowupDao.getInstance().clearSpeedyReply();
        FollowupDao.getInstance().insertSpeedyReply(items);
    }

    private void updateData(List<QuickReplyItem> list) {
        ArrayList<QuickReplyItem> items = new ArrayList<>();
        for (QuickReplyItem listItem : list) {
            // Duplicates are dropped by QuickReplyItem equality and the first occurrence is kept,
            // so [A, B, A] becomes [A, B]. Each contains call scans the kept items, so the cost
            // grows with the square of the list size.
            if (items.contains(listItem)) {
                continue;
            }
            items.add(listItem);
        }
        quickReplyItems.clear();
        quickReplyItems.addAll(items);
        listAdapter.notifyDataSetChanged();
    }

    private void deleteQuickReplyTask(QuickReplyItem item) {
        addSubscription(
                MedChartHttpClient.getServiceInstance()
                        .deleteQuickReplyById(item.getiD())
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> {
                            // The cached row is removed only after the server reports success;
                            // failures go to the default error handler.
                            FollowupDao.getInstance().removeQuickReplyById(item.getiD());
                        }, new MedChartDefaultErrorHandler()));
    }

    private void resetQuickReplyListTask(ArrayList<QuickReplyItem> items) {

        addSubscription(
                MedChartHttpClient.getServiceInstance()
                        .resetQuickReply(items)
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> {
                            // The cache is rewritten with the posted order only when the server
                            // reports success.
                            if (success) {
                                cacheSpeedyReply(items);
                            }
                        }, new MedChartDefaultErrorHandler()));
    }

    private boolean isNotEditable() {
        // True only when the list is empty and the label still reads "edit", meaning there is
        // nothing to edit.
        if(quickReplyItems.size() <= 0 &&
                getString(R.string.common_edit).equals(topBarRightText.getText().toString())){
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-blank reply picked on the search page is passed straight through to this page's
        // caller as RESULT_OK, and this page closes too. A blank content or a missing intent
        // leaves the page open.
        if (requestCode == QUICK_FINISH_RESULT_CODE && null != data) {
            String content = data.getStringExtra(QUICK_REPLY_CONTENT);
            if (StringUtils.isNotBlank(content)) {
                Intent intent = new Intent();
                intent.putExtra(QUICK_REPLY_CONTENT, content);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
