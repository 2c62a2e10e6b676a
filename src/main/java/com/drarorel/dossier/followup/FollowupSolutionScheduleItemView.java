/*
 * One row of a follow-up plan's schedule. It shows a timeline node, send time, content, status
 * text and up to two action links. initItemValues draws the timeline from the item's stage and
 * chooses the status and actions from its send status. A click on an action, if the user is logged
 * in, shows a progress dialog and posts the action type and task id to the server. On success it
 * shows a toast for that type and asks the owner's listener to reload the list.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupSolutionScheduleItem;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.DashLineView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 方案进度表中的单条任务项
 *
 */

public class FollowupSolutionScheduleItemView extends LinearLayout {
    private Activity activity;
    private TextView itemIcon;
    private TextView itemTime;
    private TextView itemStatus;
    private TextView itemContent;
    private View lineView;
    private DashLineView dashLineView;
    private LinearLayout twoOperationArea;
    private TextView sendNow;
    private TextView cancelSend;
    private TextView oneOperationTextView;

    /**
     * Action codes sent as "type" in the request. "1" covers both send now and resend, "2" cancels
     * and "3" restores a cancelled send.
     */
    private static final String TYPE_CANCEL = "2";
    private static final String TYPE_RECOVER = "3";
    public static final String TYPE_SEND = "1";

    /**
     * Called after an action succeeds so the owner can reload the items.
     */
    public interface OnRefreshListListener {
        void refreshList();
    }

    private OnRefreshListListener refreshListListener;

    public FollowupSolutionScheduleItemView(Context context) {
        super(context);
        // The context must be an Activity. Any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.followup_solution_schedule_list_item, this);
        dashLineView = view.findViewById(R.id.solution_schedule_item_dash_line);
        lineView = view.findViewById(R.id.solution_schedule_item_line);
        itemIcon = view.findViewById(R.id.solution_schedule_item_icon);
        itemTime = view.findViewById(R.id.solution_schedule_item_time);
        itemStatus = view.findViewById(R.id.solution_schedule_item_status);
        itemContent = view.findViewById(R.id.solution_schedule_item_content);
        twoOperationArea = view.findViewById(R.id.solution_schedule_item_two_operation);
        sendNow = view.findViewById(R.id.solution_schedule_item_send_now);
        cancelSend = view.findViewById(R.id.solution_schedule_item_send_cancel);
        oneOperationTextView = view.findViewById(R.id.solution_schedule_item_one_operation);
    }

    /**
     * Statuses outside 0 to 3 leave the status text, colors and action links as they were. Status
     * 0 with stage 3 shows only a cancel link. Status 0 at any other stage shows both send now and
     * cancel. Statuses 1 and 2 show a resend link with action "1". Status 3 shows a restore link
     * with action "3".
     */
    public void initItemValues(FollowupSolutionScheduleItem item, OnRefreshListListener onRefreshListListener) {
        this.refreshListListener = onRefreshListListener;
        itemTime.setText(item.getSendTime());
        itemContent.setText(item.getContentName());
        // The numeric id is sent as a string under timerJobID.
        String id = String.valueOf(item.getId());
        initTimeLineView(item.getStage());
        switch (item.getSendStatus()){
            case 0: //未发送
                itemStatus.setText("未发送提醒");
                itemStatus.setTextColor(getResources().getColor(R.color.gray));
                itemContent.setTextColor(getResources().getColor(R.color.content));
                if (item.getStage()==3) {
                    oneOperationTextView.setVisibility(VISIBLE);
                    oneOperationTextView.setText("取消发送");
                    oneOperationTextView.setTextColor(getResources().getColor(R.color.button_link_color));
                    oneOperationTextView.setOnClickListener(new SolutionTaskOperationOnClickListener(id, TYPE_CANCEL));
                    twoOperationArea.setVisibility(GONE);
                } else {
                    oneOperationTextView.setVisibility(GONE);
                    twoOperationArea.setVisibility(VISIBLE);
                    sendNow.setOnClickListener(new SolutionTaskOperationOnClickListener(id, TYPE_SEND));
                    cancelSend.setOnClickListener(new SolutionTaskOperationOnClickListener(id, TYPE_CANCEL));
                }
                break;
            case 1: //已发送
                itemStatus.setText("已发送提醒");
                itemStatus.setTextColor(getResources().getColor(R.color.gray));
                itemContent.setTextColor(getResources().getColor(R.color.gray));
                // Sent items show the resend link in gray, while failed items show it in the link
                // color. Both send action "1".
                oneOperationTextView.setTextColor(getResources().getColor(R.color.gray));
                initResendArea(id);
                break;
            case 2: //发送失败
                itemStatus.setText("发送失败");
                itemStatus.setTextColor(getResources().getColor(R.color.red));
                itemContent.setTextColor(getResources().getColor(R.color.content));
                oneOperationTextView.setTextColor(getResources().getColor(R.color.button_link_color));
                initResendArea(id);
                break;
            case 3: //取消发送
                itemStatus.setText("取消发送");
                itemStatus.setTextColor(getResources().getColor(R.color.gray));
                itemContent.setTextColor(getResources().getColor(R.color.gray));
                oneOperationTextView.setTextColor(getResources().getColor(R.color.button_link_color));
                twoOperationArea.setVisibility(GONE);
                oneOperationTextView.setVisibility(VISIBLE);
                oneOperationTextView.setText("恢复发送");
                oneOperationTextView.setOnClickListener(new SolutionTaskOperationOnClickListener(id, TYPE_RECOVER));
                break;
        }
    }

    /**
     * Stages 1 and 2 show a solid line, gray for 1 and blue for 2. Stage 3 swaps in the dashed
     * line without setting a color. Any other stage changes nothing.
     */
    private void initTimeLineView(int stage) {
        switch (stage) {
            case 1:
                dashLineView.setVisibility(GONE);
                lineView.setVisibility(VISIBLE);
                lineView.setBackgroundColor(getResources().getColor(R.color.timeline_gray));
                itemIcon.setBackgroundResource(R.drawable.followup_solution_schedule_time_line_node_past);
                break;
            case 2:
                dashLineView.setVisibility(GONE);
                lineView.setVisibility(VISIBLE);
                lineView.setBackgroundColor(getResources().getColor(R.color.timeline_blue));
                itemIcon.setBackgroundResource(R.drawable.followup_solution_schedule_time_line_node_current);
                break;
            case 3:
                dashLineView.setVisibility(VISIBLE);
                lineView.setVisibility(GONE);
                itemIcon.setBackgroundResource(R.drawable.followup_solution_schedule_time_line_node_future);
                break;
        }
    }

    /**
     * Shared by sent and failed items: one link, labelled resend, that posts action "1".
     */
    private void initResendArea(String id) {
        twoOperationArea.setVisibility(GONE);
        oneOperationTextView.setVisibility(VISIBLE);
        oneOperationTextView.setText("重新发送");
        oneOperationTextView.setOnClickListener(new SolutionTaskOperationOnClickListener(id, TYPE_SEND));
    }

    /**
     * Holds the task id and action type fixed when the row was bound, so a click acts on the item
     * that was shown at that time.
     */
    private class SolutionTaskOperationOnClickListener implements OnClickListener {
        private String taskId;
        private String type;

        public SolutionTaskOperationOnClickListener(String taskId, String type) {
            this.taskId = taskId;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // A logged-out user gets the login prompt and no request is sent.
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(FollowupSolutionScheduleItemView.this.activity, getContext().getString(R.string.solution_solutionschedule_progress_tips));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            sendFollowupSolutionExecutionProgress(type, taskId);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    private void sendFollowupSolutionExecutionProgress(String type, String taskId) {
        // The dialog is shown before the request and is dismissed in the success callback.
        ProgressDialogWrapper.showDialog(activity, "", getContext().getString(R.string.solution_task_operating));

        // The request runs on the io scheduler and the callback runs on the main thread, where the
        // toast and refresh touch the UI.
        MedChartHttpClient.getServiceInstance()
                .sendFollowupSolutionExecutionProgress(getBody(type, taskId))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    ProgressDialogWrapper.dismissLoading();
                    handleHttpResult(type);
                }, new MedChartDefaultErrorHandler());
    }

    /**
     * The request body carries only the action type and the task id.
     */
    private HashMap<String, String> getBody(String type, String taskId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("timerJobID", taskId);
        return body;
    }

    private void handleHttpResult(String type) {
        // Each of the three codes shows its own success toast and then refreshes the list. Any
        // other string does nothing.
        switch (type) {
            case TYPE_SEND:
                ToastWrapper.showText(activity.getString(R.string.followup_schedule_task_send_success));
                refreshScheduleList();
                break;
            case TYPE_CANCEL:
                ToastWrapper.showText(activity.getString(R.string.followup_schedule_task_cancel_success));
                refreshScheduleList();
                break;
            case TYPE_RECOVER:
                ToastWrapper.showText(activity.getString(R.string.followup_schedule_task_recover_success));
                refreshScheduleList();
                break;
        }
    }

    private void refreshScheduleList() {
        // The listener is null until initItemValues has run, or when the owner passed none.
        if (refreshListListener != null) {
            refreshListListener.refreshList();
        }
    }

}
