/*
 * Shows the stages of one withdrawal order as a vertical timeline. go() starts the screen with the
 * order id as an extra, and initData reads it back. When the id is not blank, initData starts a
 * background request and attaches an empty adapter. The AsyncTask shows a loading dialog, fetches
 * the raw response string over HTTP, parses it into a list of stages and passes the list to the
 * adapter, which reverses it and redraws. Each row is a ProcessItemView that hides a connector
 * line at the ends of the list and checks a toggle for each stage whose status is not "0".
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.WithdrawOrderProcess;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 提现流程信息
 */
public class WithdrawProcessActivity extends CommonTitleActivity {
    //提现的订单号
    public static final String ORDER_ID = "orderId";
    /**
     * The id travels under the ORDER_ID key, which initData reads back, so both sides must use
     * this constant.
     */
    public static void go(Context context, String orderId) {
        Intent intent = new Intent(context, WithdrawProcessActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        context.startActivity(intent);
    }

    private ListView withdrawProcessLv;
    private ProcessListAdapter processListAdapter;
    /**
     * Keeps the latest task so that a second request is skipped while one is still running.
     */
    private GetWithdrawOrderProcess getWithdrawOrderProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_process_layout);
    }

    @Override
    protected void initView() {
        withdrawProcessLv = (ListView) findViewById(R.id.withdraw_process_lv);
    }

    @Override
    protected void initData() {
        // A missing or blank id sends no request, and the list stays empty.
        String orderId = getIntent().getStringExtra(ORDER_ID);
        if (StringUtils.isNotBlank(orderId)) {
            getWithdrawOrderProcess(orderId);
        }

        // The adapter can be created after the task starts because onPostExecute is delivered on
        // the main thread, which is busy running initData until it returns.
        processListAdapter = new ProcessListAdapter(mContext);
        withdrawProcessLv.setAdapter(processListAdapter);
    }

    @Override
    protected String getTitleString() {
        return "提现状态";
    }

    @Override
    protected void initListener() {

    }

    private void getWithdrawOrderProcess(String orderId) {
        if (getWithdrawOrderProcess != null &&
                getWithdrawOrderProcess.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once.
        getWithdrawOrderProcess = new GetWithdrawOrderProcess();
        getWithdrawOrderProcess.execute(orderId);
    }

    /**
     * Owns its own LinkedList of stages, and setData replaces the whole contents on each load.
     */
    class ProcessListAdapter extends BaseAdapter {
        private List<WithdrawOrderProcess> data;
        private Context context;
        ProcessListAdapter(Context context) {
            this.context = context;
            data = new LinkedList<>();
        }

        /**
         * The server list is copied and then reversed, so [A, B, C] is shown as C, B, A. orders
         * must not be null, because LinkedList.addAll throws NullPointerException on null.
         */
        public void setData(List<WithdrawOrderProcess> orders) {
            data.clear();
            data.addAll(orders);
            //将列表反转，由下至上，由过去至现在
            Collections.reverse(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public WithdrawOrderProcess getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row has the same type, so any recycled view can be cast to ProcessItemView and
            // refilled.
            if (convertView == null) {
                convertView = new ProcessItemView(context);
            }

            ((ProcessItemView)convertView).setData(position, getItem(position), getCount());
            return convertView;
        }
    }

    /**
     * A single timeline row: a description, a date, a toggle for the stage state, and connector
     * lines above and below.
     */
    class ProcessItemView extends LinearLayout{
        private TextView descriptionTv;
        private ImageView topLine;
        private ImageView bottomLine;
        private ToggleButton centerTb;
        private TextView dateTv;

        public ProcessItemView(Context context) {
            super(context);
            // The row layout is inflated without being attached and then added as a child, so
            // findViewById on this view finds its parts.
            View contentLayout = LayoutInflater.from(mContext)
                                               .inflate(R.layout.withdrawprocess_list_item, this, false);
            addView(contentLayout);
            descriptionTv = (TextView) findViewById(R.id.withdraw_process_tv);
            topLine = (ImageView) findViewById(R.id.withdraw_process_top);
            bottomLine = (ImageView) findViewById(R.id.withdraw_process_bottom);
            centerTb = (ToggleButton) findViewById(R.id.withdraw_process_tb);
            dateTv = (TextView) findViewById(R.id.withdraw_process_date);
        }

        public void setData(int position, WithdrawOrderProcess withdrawOrderProcess, int count) {
            if (withdrawOrderProcess == null) {
                return;
            }
            // Both lines are made visible first, because a recycled row may still carry the
            // visibility set for an earlier position.
            topLine.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
            if (position == 0) {
                topLine.setVisibility(INVISIBLE);
                bottomLine.setVisibility(VISIBLE);
            }

            // With a single row, position 0 is also count - 1, so this block runs second: the top
            // line ends up visible and the bottom line hidden.
            if (position == count - 1) {
                topLine.setVisibility(VISIBLE);
                bottomLine.setVisibility(INVISIBLE);
            }

            // Only the exact string "0" leaves the toggle unchecked; any other value, including
            // null, checks it.
            if ("0".equals(withdrawOrderProcess.getStageStatus())) {
                centerTb.setChecked(false);
            } else {
                centerTb.setChecked(true);
            }

            descriptionTv.setText(withdrawOrderProcess.getWithdrawDescription());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 \n HH:mm:ss");
            // processTime is read as epoch milliseconds through Long.valueOf, which throws
            // NumberFormatException on a non-numeric or null value.
            dateTv.setText(sdf.format(new Date(Long.valueOf(withdrawOrderProcess.getProcessTime()))));
        }
    }

    private class GetWithdrawOrderProcess
            extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogWrapper.showLoading(WithdrawProcessActivity.this, "查询中");
        }

        @Override
        protected String doInBackground(String... params) {
            String orderId = params[0];
            // Runs off the main thread and returns the raw response body, which is parsed only in
            // onPostExecute.
            return HttpServese.getWithdrawOrderProcess(orderId);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes whether or not the result
            // succeeds.
            ProgressDialogWrapper.dismissLoading();
            super.onPostExecute(result);

            // Declared as an anonymous subclass, so the class's superclass signature records the
            // full generic type List<WithdrawOrderProcess>.
            final HttpJsonResult<List<WithdrawOrderProcess>> processJsonResult =
                    new HttpJsonResult<List<WithdrawOrderProcess>>(result) {
                    };
            // A failed result leaves the current list in place and shows no message.
            if (processJsonResult.isResult()) {
                List<WithdrawOrderProcess> processList = processJsonResult.getObj();
                processListAdapter.setData(processList);
            }
        }
    }

}
