/*
 * Shows the withdrawal history as a list grouped by month, with a floating month header that
 * follows the scroll position. initData attaches WithdrawListAdapter and starts
 * GetWithdrawListTask after a 500 ms delay. Pull-to-refresh and taps on the empty view start the
 * same task through getIncomeList, which ignores calls while a load is running. The adapter turns
 * the server list into month-title rows, each followed by its entries, and records the title
 * positions in monthPositions. onScroll reads those positions to choose the text of monthTitleTv
 * through updateMonthStr, and tapping a withdrawal entry opens WithdrawProcessActivity for its id.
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
 * 提现记录界面
 */
public class WithdrawListActivity extends CommonTitleActivity implements SwipeRefreshLayout.OnRefreshListener,
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The ListView shows this container whenever the adapter is empty. setEmptyView switches its
     * image between the no-records picture and the reload picture.
     */
    private RelativeLayout emptyViewContainer;

    private WithdrawListAdapter listAdapter;
    private GetWithdrawListTask getWithdrawListTask;

    /**
     * Floating month header above the list: onScroll shows or hides it, and updateMonthStr sets
     * its text.
     */
    private LinearLayout monthContainer;
    private TextView monthTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incomelist_layout);
    }

    @Override
    protected String getTitleString()
    {
        return "提现历史";
    }

    @Override
    protected void initView()
    {
        listView = (ListView) findViewById(R.id.incomelist_lv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.incomelist_srl);
        monthContainer = (LinearLayout) findViewById(R.id.month_title_container);
        monthTitleTv = (TextView) findViewById(R.id.month_title_tv);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_pink),
            getResources().getColor(R.color.red_circle_bg),
            getResources().getColor(R.color.followup_solution_preview_bottom_red));

        emptyViewContainer = (RelativeLayout) findViewById(R.id.empty_view_container);
    }

    /**
     * Called on every load result, so the image always matches the latest outcome. Tapping the
     * empty area reloads the list, and each call replaces the previous click listener.
     */
    private void setEmptyView(ListView listView, int img)
    {
        listView.setEmptyView(emptyViewContainer);
        ImageView emptyIv = (ImageView) emptyViewContainer.findViewById(R.id.empty_view_iv);
        emptyIv.setImageResource(img);
        emptyViewContainer.setOnClickListener(view -> {
            getIncomeList();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected void initData()
    {
        listAdapter = new WithdrawListAdapter(mContext);
        listView.setAdapter(listAdapter);

        // The first load starts 500 ms after initData; the task itself turns on the refresh
        // spinner.
        new Handler().postDelayed(() -> getIncomeList(), 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 点击提现记录
        if (listAdapter.getItemViewType(position) == WithdrawListAdapter.INCOME_ITEM)
        {
            // Month-title rows are filtered out by the view-type check, so this cast only sees
            // IncomeListItem entries. Only payment type 0, the withdrawals, opens a detail screen;
            // tapping any other entry does nothing.
            IncomeListItem inItem = (IncomeListItem) listAdapter.getItem(position);
            if (inItem.getPaymentType() == 0)
            {
                // 跳转
                WithdrawProcessActivity.go(mContext, inItem.getId());
            }

        }

        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    protected void initListener()
    {
        swipeRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

    }

    @Override
    public void onRefresh()
    {
        getIncomeList();
    }

    /**
     * 获取提现记录列表
     */
    public void getIncomeList()
    {
        // Drops the call while a load is running, so refreshes, empty-view taps and the delayed
        // first load never run at the same time.
        if (getWithdrawListTask != null && getWithdrawListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return;
        }
        getWithdrawListTask = new GetWithdrawListTask();
        getWithdrawListTask.execute();
    }

    /**
     * Sets the floating header from the title row at index i. If that index holds an entry instead
     * of a ListMonthTitle, the cast fails, the exception is printed and ignored, and the old text
     * stays.
     */
    private void updateMonthStr(int i)
    {
        try
        {
            ListMonthTitle title = (ListMonthTitle) listAdapter.getItem(i);
            monthTitleTv.setText(title.getMonthStr());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现记录列表
     *
     */
    class GetWithdrawListTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The spinner is shown for every load, including the delayed first one, not only for
            // pull-to-refresh.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return HttpServese.getWithdrawList();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);

            HttpJsonResult<List<IncomeListItem>> jsonResult = new HttpJsonResult<List<IncomeListItem>>(result)
            {
            };
            if (jsonResult.isResult())
            {
                // On success the adapter's rows are replaced. On failure the old rows stay and
                // only the empty-view image changes to reload, which is visible only when the list
                // is empty.
                setEmptyView(listView, R.drawable.default_withdraw_list);
                listAdapter.setData(jsonResult.getObj());
            }
            else
            {
                setEmptyView(listView, R.drawable.reload);
            }
        }

    }

    /**
     * 提现记录列表数据
     *
     */
    class WithdrawListAdapter extends BaseAdapter
    {

        private Context context;
        private List<Object> listItems;
        /**
         * View types returned by getItemViewType. getViewTypeCount returns 2 to match them, so the
         * ListView only passes getView a convertView built for the same type, which the casts
         * there rely on.
         */
        public static final int MONTH_TITLE = 0;
        public static final int INCOME_ITEM = 1;
        /**
         * Indexes in listItems of every month-title row, in ascending order. insertMonthItem fills
         * it, and getView and the activity's onScroll read it.
         */
        public List<Integer> monthPositions;

        public WithdrawListAdapter(Context context)
        {
            this.context = context;
            listItems = new ArrayList<Object>();
            monthPositions = new ArrayList<Integer>();
        }

        @Override
        public int getCount()
        {
            return listItems.size();
        }

        /**
         * Rebuilds both lists from scratch, so a refresh never keeps old titles. After
         * insertMonthItem, index 0 holds the first month title, which updateMonthStr(0) uses to
         * set the floating header.
         */
        public void setData(List<IncomeListItem> data)
        {
            listItems.clear();
            monthPositions.clear();
            insertMonthItem(data);
            notifyDataSetChanged();

            if (getCount() >= 1)
            {
                updateMonthStr(0);
            }
        }

        public void insertMonthItem(List<IncomeListItem> datas)
        {
            // The placeholder start value makes the first entry open a title. A new title is added
            // each time an entry's month differs from the previous entry's, so the server's order
            // decides the grouping. Entries in months A, A, B give the rows [title A, a1, a2,
            // title B, b1] and monthPositions [0, 3].
            String monthStr = "初始态";
            for (IncomeListItem inItem : datas)
            {
                // createTime is a numeric string; Long.valueOf throws if it is not.
                String thisMonth = DateUtil.getMonthStr(Long.valueOf(inItem.getCreateTime()));
                if (!monthStr.equals(thisMonth))
                {
                    ListMonthTitle monthItem = new ListMonthTitle();
                    monthItem.setMonthStr(thisMonth);

                    listItems.add(monthItem);
                    monthPositions.add(listItems.size() - 1);

                    monthStr = thisMonth;
                }
                listItems.add(inItem);
            }
        }

        @Override
        public Object getItem(int position)
        {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (getItem(position) instanceof ListMonthTitle)
            {
                return MONTH_TITLE;
            }
            else
            {
                return INCOME_ITEM;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            int viewType = getItemViewType(position);
            switch (viewType)
            {
                // An entry hides its bottom line when the next row is a month title. With
                // monthPositions [0, 3], position 2 looks up 3, finds it and passes false, so no
                // divider is drawn above title B.
                case INCOME_ITEM:
                    if (view == null)
                    {
                        view = new IncomeItemView(context);
                    }
                    ((IncomeItemView) view).setData((IncomeListItem) getItem(position),
                        !monthPositions.contains(position + 1));
                    break;

                case MONTH_TITLE:
                    if (view == null)
                    {
                        view = new MonthItemView(context);
                    }
                    ((MonthItemView) view).setData((ListMonthTitle) getItem(position));
                    break;

            }

            return view;
        }

    }

    /**
     * Row for one history entry. setData fills it from an IncomeListItem and is called again each
     * time the ListView reuses the view.
     */
    class IncomeItemView extends LinearLayout
    {
        private ImageView avatar;
        private TextView type;
        private TextView costs;
        private TextView date;
        private View bottomLine;
        private TextView status;

        public IncomeItemView(Context context)
        {
            super(context);
            // The inflated layout becomes this view's only child, and the findViewById calls below
            // search inside it.
            View view =
                LayoutInflater.from(mContext).inflate(R.layout.income_list_item, this, false);
            addView(view);
            bottomLine = findViewById(R.id.income_list_item_bottomline);
            avatar = (ImageView) findViewById(R.id.income_list_item_avatar_iv);
            type = (TextView) findViewById(R.id.income_list_item_type_tv);
            date = (TextView) findViewById(R.id.income_list_item_date_tv);
            costs = (TextView) findViewById(R.id.income_list_item_costs_tv);
            status = (TextView) findViewById(R.id.income_list_item_status_tv);
        }

        public void setData(IncomeListItem data, boolean visible)
        {
            // Reset first, so a reused row given null data shows the default avatar instead of the
            // previous entry's.
            avatar.setImageResource(R.drawable.default_avatar);

            if (data == null)
            {
                return;
            }
            ImageUtil
                .displayRoundImage(data.getAvatar(), avatar, ScreenUtil.dip2px(mContext, 5));
            // Type 1 is labelled 申请加号 with a plus sign, type 0 is labelled 提现 with a minus sign,
            // and any other type gets a question mark. A type 0 entry with costs 20 shows -20元.
            switch (data.getPaymentType())
            {
                case 1:
                    type.setText(data.getName() + "申请加号");
                    costs.setText("+" + data.getCosts() + "元");
                    break;
                case 0:
                    type.setText(data.getName() + "提现");
                    costs.setText("-" + data.getCosts() + "元");
                    break;
                default:
                    type.setText(data.getName() + "未知类型");
                    costs.setText("?" + data.getCosts() + "元");
                    break;
            }
            // createTime is read as milliseconds since the epoch and shown in the year-month-day
            // pattern with 年, 月 and 日.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            date.setText(format.format(new Date(Long.valueOf(data.getCreateTime()))));
            switch (data.getProcessStatus())
            {
                case 0:
                    status.setText("失败");
                    break;
                case 2:
                    status.setText("成功");
                    break;
                case 1:
                    status.setText("处理中");
                    break;
            }
            // visible comes from getView and is false for the last entry before a month title.
            if (visible)
            {
                bottomLine.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a month title, showing the text of a ListMonthTitle.
     */
    class MonthItemView extends LinearLayout
    {
        private TextView monthTextView;

        public MonthItemView(Context context)
        {
            super(context);
            View view = LayoutInflater.from(mContext).inflate(R.layout.month_title_item, this, false);
            this.addView(view);

            monthTextView = (TextView) findViewById(R.id.month_title_item_tv);
        }

        public void setData(ListMonthTitle data)
        {
            if (data == null)
            {
                return;
            }
            monthTextView.setText(data.getMonthStr());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Drives the floating month header. While the first row sits at the top with no offset, the
     * header is hidden because the list's own first title is fully visible; any offset shows it.
     * Further down, the loop finds the last title position that is not greater than
     * firstVisibleItem.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        int listViewFirstItemIndex = firstVisibleItem;
        if (listViewFirstItemIndex == 0)
        {
            // getChildAt(0) is null while the list has no laid-out rows, for example when it is
            // empty.
            if (listView.getChildAt(0) == null)
            {
                return;
            }
            int listTop = listView.getChildAt(0).getTop();
            if (listTop == 0)
            {
                // 第一个子view的顶距为0，就隐藏月份
                monthContainer.setVisibility(View.GONE);
            }
            else
            {
                monthContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        monthContainer.setVisibility(View.VISIBLE);

        List<Integer> monthPositions = listAdapter.monthPositions;
        for (int i = 0; i < monthPositions.size(); i++)
        {
            // 当到了最后一个的时候
            if (i == (monthPositions.size() - 1))
            {
                // The last title has no upper bound, so any first row at or beyond it uses that
                // title. With monthPositions [0, 3, 7], firstVisibleItem 9 picks 7.
                if (firstVisibleItem >= monthPositions.get(i))
                {
                    // 更新月份字符
                    updateMonthStr(monthPositions.get(i));
                    break;
                }

            }
            else if (firstVisibleItem >= monthPositions.get(i) && firstVisibleItem < monthPositions.get(i + 1))
            {
                // 更新月份字符
                updateMonthStr(monthPositions.get(i));
                // With monthPositions [0, 3, 7], firstVisibleItem 5 falls in the range from 3 up
                // to 7, so title 3 is shown and the loop stops.
                break;
            }

        }
    }
}
