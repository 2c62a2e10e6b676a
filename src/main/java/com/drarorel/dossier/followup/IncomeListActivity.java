/*
 * Shows the account's bill list. It fetches income records in the background, groups them under
 * month titles, and keeps a floating header above the list naming the month of the topmost visible
 * group. initData creates the adapter and schedules the first fetch; swipe-to-refresh and a tap on
 * the empty view fetch again, and GetIncomeListTask hands the parsed result to the adapter. The
 * adapter's setData builds a flat row list that mixes title objects with records, and it stores
 * each title's position in monthPositions. onScroll reads those positions to choose the header's
 * month, and it hides the header while the list rests at its very top.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.IncomeListItem;
import com.drarorel.dossier.followup.domain.ListMonthTitle;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的账单页面
 *
 */
public class IncomeListActivity extends CommonTitleActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    private ListView listView;
    private IncomeListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout monthContainer;
    private TextView monthTitleTv;
    private RelativeLayout emptyViewContainer;

    // 异步任务
    private GetIncomeListTask getIncomeListTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incomelist_layout);
    }

    /**
     * The same container is used for both outcomes; only its image is swapped. The ListView shows
     * it only while the adapter is empty.
     */
    private void setEmptyView(ListView listView, int mipmap) {
        listView.setEmptyView(emptyViewContainer);
        ImageView iv = (ImageView) emptyViewContainer.findViewById(R.id.empty_view_iv);
        iv.setImageResource(mipmap);
        emptyViewContainer.setOnClickListener(v -> {
            // 重新加载被点击
            getIncomeList();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.incomelist_lv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.incomelist_srl);
        monthContainer = (LinearLayout) findViewById(R.id.month_title_container);
        monthTitleTv = (TextView) findViewById(R.id.month_title_tv);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_pink),
                getResources().getColor(R.color.red_circle_bg),
                getResources().getColor(R.color.followup_solution_preview_bottom_red));

        emptyViewContainer = (RelativeLayout) findViewById(R.id.empty_view_container);
    }

    @Override
    protected void initData() {
        listAdapter = new IncomeListAdapter(mContext);
        listView.setAdapter(listAdapter);
        // The first fetch starts 500 ms after initData rather than at once.
        new Handler().postDelayed(() -> {
            getIncomeList();
        }, 500);
    }

    @Override
    protected void initListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String getTitleString() {
        return "账单";
    }

    @Override
    public void onRefresh() {
        getIncomeList();
    }

    /**
     * Does nothing while the previous task is still running, so a refresh during a fetch is
     * dropped rather than queued. A finished task is replaced by a new one.
     */
    public void getIncomeList() {
        if (getIncomeListTask != null && getIncomeListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        getIncomeListTask = new GetIncomeListTask();
        getIncomeListTask.execute();
    }

    class GetIncomeListTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            // Shows the refresh spinner for every load, not only for loads started by a swipe
            // gesture.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        protected String doInBackground(Void... params) {
            return HttpServese.getIncomeList();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);

            // The empty anonymous body creates a subclass whose generic superclass keeps the
            // List<IncomeListItem> type available at runtime.
            HttpJsonResult<List<IncomeListItem>> getIncomeListResult = new HttpJsonResult<List<IncomeListItem>>(result) {
            };

            // On failure the adapter keeps its old rows, so the reload image appears only if the
            // list was already empty.
            if (getIncomeListResult.isResult()) {
                // 获取账单成功
                setEmptyView(listView, R.drawable.default_income_list);
                listAdapter.setData(getIncomeListResult.getObj());
            } else {
                // 加载账单列表失败的时候， 设置为加载失败img
                setEmptyView(listView, R.drawable.reload);
            }
        }
    }

    class IncomeListAdapter extends BaseAdapter {
        public static final int MONTH_TITLE = 0;
        public static final int INCOME_ITEM = 1;
        private Context context;
        /**
         * The flat row list in display order; each element is either a ListMonthTitle or an
         * IncomeListItem.
         */
        private List<Object> listItems;
        /**
         * Positions of each month title within listItems, in ascending order. getView reads them
         * to hide dividers, and onScroll reads them to pick the header month.
         */
        public List<Integer> monthPositions;

        public IncomeListAdapter(Context context) {
            this.context = context;
            this.listItems = new ArrayList<>();
            this.monthPositions = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        /**
         * Replaces all rows, then sets the header from position 0, which holds the first month
         * title when there is at least one record.
         */
        public void setData(List<IncomeListItem> incomeListItems) {
            listItems.clear();
            monthPositions.clear();
            insertMonthItem(incomeListItems);
            notifyDataSetChanged();
            if (getCount() >= 1) {
                updateMonthStr(0);
            }
        }

        public void insertMonthItem(List<IncomeListItem> incomeListItems) {
            // Starts as a placeholder text, so that the first record opens a new group unless its
            // month string equals that text. Records are grouped only by consecutive runs, so a
            // month that comes back later gets a second title. Example: months A, A, B give the
            // rows [title A, a1, a2, title B, b1] and monthPositions [0, 3].
            String startMonth = "初始态";
            for (int i = 0; i < incomeListItems.size(); i++) {
                IncomeListItem incomeListItem = incomeListItems.get(i);
                // createTime must be a decimal number string, because Long.valueOf throws on
                // anything else.
                String currentItemMonth = DateUtil.getMonthStr(Long.valueOf(incomeListItem.getCreateTime()));
                // 月份切换
                if (!startMonth.equals(currentItemMonth)) {
                    ListMonthTitle monthTitleItem = new ListMonthTitle();
                    monthTitleItem.setMonthStr(currentItemMonth);
                    listItems.add(monthTitleItem);
                    monthPositions.add(listItems.size() - 1);
                    startMonth = currentItemMonth;
                }
                listItems.add(incomeListItem);
            }
        }

        public Object getItem(int position) {
            return listItems.get(position);
        }

        /**
         * The two view types match MONTH_TITLE and INCOME_ITEM. The ListView therefore only passes
         * a recycled view to a row of the same type, so the casts in getView hold.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            if (getItem(position) instanceof ListMonthTitle) {
                return MONTH_TITLE;
            } else {
                return INCOME_ITEM;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case MONTH_TITLE:
                    if (convertView == null) {
                        convertView = new MonthItemView(context);
                    }
                    ((MonthItemView) convertView).setData((ListMonthTitle) getItem(position));
                    break;
                // The divider is hidden when the next row is a month title. With monthPositions
                // [0, 3], row 2 hides it and row 4 shows it.
                case INCOME_ITEM:
                    if (convertView == null) {
                        convertView = new IncomeItemView(context);
                    }
                    ((IncomeItemView) convertView).setData((IncomeListItem) getItem(position), !monthPositions.contains(position + 1));
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    class MonthItemView extends LinearLayout {
        private TextView monthTextView;

        public MonthItemView(Context context) {
            super(context);
            addView(LayoutInflater.from(mContext).inflate(R.layout.month_title_item, this, false));
            monthTextView = (TextView) findViewById(R.id.month_title_item_tv);
        }


        public void setData(ListMonthTitle listMonthTitle) {
            if (listMonthTitle == null) {
                return;
            }
            monthTextView.setText(listMonthTitle.getMonthStr());
        }
    }

    class IncomeItemView extends LinearLayout {
        private View bottomLine;

        private ImageView avatar;
        private TextView type;
        private TextView date;
        private TextView costs;
        private TextView status;

        public IncomeItemView(Context context) {
            super(context);
            addView(LayoutInflater.from(mContext).inflate(R.layout.income_list_item, this, false));
            bottomLine = findViewById(R.id.income_list_item_bottomline);
            avatar = (ImageView) findViewById(R.id.income_list_item_avatar_iv);
            type = (TextView) findViewById(R.id.income_list_item_type_tv);
            date = (TextView) findViewById(R.id.income_list_item_date_tv);
            costs = (TextView) findViewById(R.id.income_list_item_costs_tv);
            status = (TextView) findViewById(R.id.income_list_item_status_tv);
        }

        public void setData(IncomeListItem data, boolean showBottomLine) {
            // Resetting to the default avatar first stops a recycled row from showing the previous
            // record's picture while the new one loads. It is also what a null record ends with.
            avatar.setImageResource(R.drawable.default_avatar);
            if (data == null) {
                return;
            }

            ImageUtil.displayRoundImage(data.getAvatar(), avatar, ScreenUtil.dip2px(mContext, 5));
            // Payment type 0 is shown with a minus sign and type 1 with a plus sign; any other
            // code gets a question mark.
            switch (data.getPaymentType()) {
                case 0:
                    type.setText(data.getName() + "提现");
                    costs.setText("-" + data.getCosts() + "元");
                    break;
                case 1:
                    type.setText(data.getName() + "申请加号");
                    costs.setText("+" + data.getCosts() + "元");
                    break;
                default:
                    type.setText(data.getName() + "未知类型");
                    costs.setText("?" + data.getCosts() + "元");
                    break;
            }
            // createTime is read as epoch milliseconds by Date and printed as year, month and day.
            date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(Long.valueOf(data.getCreateTime()))));
            // Status codes 0, 1 and 2 map to processing, success and failure. Any other code
            // leaves the text as it was.
            switch (data.getProcessStatus()) {
                case 0:
                    status.setText("处理中");
                    break;
                case 1:
                    status.setText("成功");
                    break;
                case 2:
                    status.setText("失败");
                    break;
                default:
                    break;
            }

            if (showBottomLine) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
    }

    /**
     * If the row at position is not a month title, the cast fails, the exception is printed and
     * the header keeps its current text.
     */
    private void updateMonthStr(int position) {
        try {
            ListMonthTitle item = (ListMonthTitle) listAdapter.getItem(position);
            monthTitleTv.setText(item.getMonthStr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the first row, the in-list title is already on screen. The floating header is hidden
        // while that row's top is exactly 0 and shown once the row scrolls partly away.
        if (firstVisibleItem == 0) {
            if (listView.getChildAt(0) == null) {
                return;
            }
            int monthContainerTop = listView.getChildAt(0).getTop();
            if (monthContainerTop == 0) {
                monthContainer.setVisibility(View.GONE);
            } else {
                monthContainer.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            monthContainer.setVisibility(View.VISIBLE);
        }

        List<Integer> monthPositions = listAdapter.monthPositions;

        // Finds the last title at or before firstVisibleItem. With monthPositions [0, 3], a
        // firstVisibleItem of 2 matches i = 0 and shows the first month, while 4 reaches the last
        // entry and shows the month at position 3.
        for (int i = 0; i < monthPositions.size(); i++) {
            if (i == monthPositions.size() - 1 && firstVisibleItem >= monthPositions.get(i)) {
                // 不小于最后一个
                updateMonthStr(monthPositions.get(i));
                return;
            } else if (firstVisibleItem >= monthPositions.get(i) && firstVisibleItem < monthPositions.get(i + 1)) {
                updateMonthStr(monthPositions.get(i));
                return;
            }
        }
    }

    /**
     * Left empty, because only onScroll drives the header.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
