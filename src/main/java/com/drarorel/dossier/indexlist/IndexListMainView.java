/*
 * Custom RelativeLayout that inflates the medical record list layout into itself and gives the
 * owning screen setters for its listeners, texts and adapter. It also controls several overlays: a
 * guide overlay added to and removed from the root, a prompt bar with a blank list footer, an
 * empty-state image, and a sync progress bar. Sync progress is kept in static counters.
 * setSyncTotalNumber sets the total, each setSyncDoneNumber call counts one finished item, and
 * hideProgressLayout resets both counters and hides the bar.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.view.AnimationProgressBar;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FloatGuideView;
import com.drarorel.dossier.views.XListView;

import java.text.NumberFormat;

public class IndexListMainView extends RelativeLayout
{
    /**
     * Context given to the constructor; initUI and showPromptView use it to inflate views and size
     * them.
     */
    private final Context context;
    
    private ImageView captureIcon, search, emptyView;

    private XListView indexList;

    private TextView title, totalCountTextView, categoryValue, categoryItemCount, createCase, sorting;

    private RelativeLayout rootView, headerArea, listTopPinnedCategoryArea, promptView, syncProgressLayout;

    private View banner;

    private FloatGuideView floatGuideView;

    private AnimationProgressBar animationProgressBar;

    private TextView progressPercentView;

    /**
     * Static, so every instance of this view shares one progress count, and the count lasts beyond
     * any single instance until hideProgressLayout resets it.
     */
    private static int progressDoneNumber, progressTotalNumber;

    /**
     * Blank spacer footer, created the first time showPromptView runs.
     */
    private View footerView;
    public IndexListMainView(Context context)
    {
        super(context);
        this.context = context;
        // initUI runs inside the constructor, so every view field except floatGuideView and
        // footerView is set once construction finishes.
        initUI();
    }

    /**
     * 初始化页面元素
     */
    private void initUI()
    {
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // this view's children.
        View indexView = LayoutInflater.from(context).inflate(R.layout.index, this);

        rootView = (RelativeLayout) indexView.findViewById(R.id.index);
        captureIcon = (ImageView) indexView.findViewById(R.id.ocr_img);
        indexList = (XListView) indexView.findViewById(R.id.index_list);
        title = (TextView) indexView.findViewById(R.id.list_title_name);
        totalCountTextView = (TextView) indexView.findViewById(R.id.medicalrecord_count);
        headerArea = (RelativeLayout) indexView.findViewById(R.id.header_group);
        search = (ImageView) indexView.findViewById(R.id.index_search);
        categoryValue = (TextView) indexView.findViewById(R.id.tv_list_top);
        categoryItemCount = (TextView) indexView.findViewById(R.id.tv_list_item_size);
        createCase = (TextView) indexView.findViewById(R.id.addcase_img);
        emptyView = (ImageView) indexView.findViewById(R.id.img_group_no_data);
        // The banner is inflated with no parent, then added as the list header at once, before
        // setListAdapter can set an adapter.
        banner = LayoutInflater.from(context).inflate(R.layout.banner_layout, null);
        sorting = (TextView) indexView.findViewById(R.id.sorting);
        promptView = (RelativeLayout) indexView.findViewById(R.id.index_prompt);
        getIndexList().addHeaderView(banner);
        listTopPinnedCategoryArea = (RelativeLayout) indexView.findViewById(R.id.rlayout_list_top);
        // category栏隐藏
        listTopPinnedCategoryArea.setVisibility(View.GONE);
        // 同步进度
        animationProgressBar = (AnimationProgressBar) indexView.findViewById(R.id.refreshing_progress);
        syncProgressLayout = (RelativeLayout) indexView.findViewById(R.id.sync_progress_layout);
        progressPercentView = (TextView) indexView.findViewById(R.id.sync_progress_percent);
    }

    /**
     * 添加选择之后出现的蒙版
     * 
     * @param context 上下文
     */
    public void addGuideView(Context context)
    {
        // A guide view that is still attached would be added a second time; removeGuideView must
        // run first, because it clears the field and the next call then builds a new one.
        if (floatGuideView == null)
        {
            floatGuideView = new FloatGuideView(context);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(floatGuideView, params);
    }
    
    /**
     * 移除选择之后出现的蒙版
     */
    public void removeGuideView()
    {
        // Does nothing when no overlay exists or it is already detached; after removal
        // getGuideView returns null.
        if (floatGuideView != null && floatGuideView.getParent() != null)
        {
            ViewGroup parent = (ViewGroup) floatGuideView.getParent();
            parent.removeView(floatGuideView);
            floatGuideView = null;
        }
    }

    public FloatGuideView getGuideView(){
        return floatGuideView;
    }

    /**
     * 拍照按钮点击事件
     * 
     * @param listener listener
     */
    public void setCaptureIconOnClickListener(OnClickListener listener)
    {
        captureIcon.setOnClickListener(listener);
    }

    /**
     * 标签点击事件
     * 
     * @param listener listener
     */
    public void setTagOnClickListener(OnClickListener listener)
    {
        headerArea.setOnClickListener(listener);
    }

    /**
     * 设置搜索按钮的检听事件
     * 
     * @param listener listener
     */
    public void setSearchOnClickListener(OnClickListener listener){
        search.setOnClickListener(listener);
    }

    /**
     * item点击事件
     * 
     * @param listener listener
     */
    public void setListItemOnClickListener(final AdapterView.OnItemClickListener listener)
    {
        getIndexList().setOnItemClickListener(listener);
    }
    
    /**
     * 新建病历点击事件
     * 
     * @param listener listener
     */
    public void setCreateCaseOnClickListener(OnClickListener listener)
    {
        createCase.setOnClickListener(listener);
    }

    /**
     * 设置病案库的点击事件
     *
     * @param listener listener
     */
    public void setPromptOnclickListener(OnClickListener listener)
    {
        promptView.setOnClickListener(listener);
    }

    /**
     * 初始化listview的设置
     * 
     * @param listViewListener listener
     * @param scrollListener listener
     */
    public void initListSettings(XListView.IXListViewListener listViewListener,
                                 AbsListView.OnScrollListener scrollListener)
    {
        // Turns on both pull-to-refresh and pull-to-load-more; this is also the only place that
        // turns load-more back on after setListFooterVisible(false).
        getIndexList().setPullLoadEnable(true);
        getIndexList().setPullRefreshEnable(true);
        getIndexList().setXListViewListener(listViewListener);
        getIndexList().setOnScrollListener(scrollListener);

    }
    
    /**
     * 更新title各项
     * 
     * @param titleString title
     */
    public void setTitleText(String titleString)
    {
        // A null title is ignored and the previous text stays.
        if (titleString != null)
        {
            title.setText(titleString);
        }
    }
    
    /**
     * 设置总数量
     * 
     * @param countString str
     */
    public void setMedicalRecordCount(String countString)
    {
        // A null count is ignored and the previous text stays.
        if (countString != null)
        {
            totalCountTextView.setText(countString);
        }
    }

    /**
     * 设置Adapter
     * 
     * @param adapter adapter
     */
    public void setListAdapter(BaseAdapter adapter)
    {
        getIndexList().setAdapter(adapter);
    }

    /**
     * 停止加载
     */
    public void setListStopStatus()
    {
        getIndexList().stopLoadMore();
    }
    
    /**
     * 是否显示列表脚
     * 
     * @param isVisible accept
     */
    public void setListFooterVisible(boolean isVisible)
    {
        // Showing the footer does not turn pull-to-load back on, but hiding it also turns
        // pull-to-load off.
        if (isVisible)
        {
            indexList.showFooter();
        }
        else
        {
            indexList.setPullLoadEnable(false);
            indexList.closeFooter();
        }
    }
    
    /**
     * 下拉刷新时更新刷新时间
     * 
     * @param timeString 时间
     */
    public void updateRefreshTime(String timeString)
    {
        if (timeString != null)
        {
            getIndexList().setRefreshTime(timeString);
        }
    }

    /**
     * 设置病案分类是否可见
     * @param visible boolean
     */
    public void setPinnedCategoryVisible(boolean visible)
    {
        if (visible)
        {
            listTopPinnedCategoryArea.setVisibility(VISIBLE);
        }
        else
        {
            listTopPinnedCategoryArea.setVisibility(GONE);
        }
    }
    
    /**
     * 设置顶部分组值
     * @param value 值
     */
    public void updatePinnedCategoryValue(String value)
    {
        // The text is only replaced when it differs while ignoring case, so going from "abc" to
        // "ABC" leaves "abc" shown.
        if (value != null
            && !categoryValue.getText().toString().equalsIgnoreCase(value))
        {
            categoryValue.setText(value);
        }
    }
    
    /**
     * 设置分组对应的item总数值
     * @param value 值
     */
    public void updatePinnedCategoryItemCount(String value)
    {
        // Follows the same null and case-insensitive skip rule as the category value.
        if (value != null
            && !categoryItemCount.getText().toString().equalsIgnoreCase(value))
        {
            categoryItemCount.setText(value);
        }
    }
    
    /**
     * 获取listview的header view中的banner条
     * @return View
     */
    public View getBannerView()
    {
        // Searches inside the header inflated in initUI, not inside this layout.
        return banner.findViewById(R.id.activity_banner);
    }
    
    /**
     * 设置排序的点击事件
     * @param listener listener
     */
    public void setSortingOnClickListener(OnClickListener listener)
    {
        sorting.setOnClickListener(listener);
    }

    public XListView getIndexList() {
        return indexList;
    }

    /**
     * 获取同步进度的动画进度条
     */
    public AnimationProgressBar getAnimationProgressBar(){
        return animationProgressBar;
    }

    /**
     * 显示listView为空是对应的页面
     */
    public void showEmptyView(String tagName)
    {
        // A blank name or "全部病历" shows the no-records image; any other tag name shows the
        // no-selected-records image.
        if(StringUtils.isBlank(tagName) || "全部病历".equals(tagName)){
            emptyView.setImageResource(R.drawable.no_medical_record);
        }else {
            emptyView.setImageResource(R.drawable.no_selected_reord);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏emptyView
     */
    public void hideEmptyView()
    {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 显示方便病案整理的对话框
     */
    public void showPromptView()
    {
        // A 40dp spacer footer is added only once; later calls reuse the same footerView, and the
        // close listener is set again on each call.
        if(footerView == null){
            footerView = new View(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dip2px(context,40));
            footerView.setLayoutParams(params);
            indexList.addFooterView(footerView);
        }
        promptView.setVisibility(View.VISIBLE);
        promptView.findViewById(R.id.index_mr_library_delete).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // The closed state is saved in preferences before the prompt is hidden.
                MySharedPreferences.setCloseMRLibraryPrompt();
                hidePromptView();
            }
        });
    }

    /**
     * 隐藏方便病案整理的提示对话框
     */
    public void hidePromptView()
    {
        // footerView stays assigned after removal, so a later showPromptView does not add the
        // spacer again.
        indexList.removeFooterView(footerView);
        promptView.setVisibility(View.GONE);
    }

    /**
     * 隐藏进度条
     * 将各个参数设置为初始值
     */
    public void hideProgressLayout()
    {
        // Both static counters go back to 0, so the next sync starts counting from scratch.
        progressPercentView.setText("0%");
        progressDoneNumber = 0;
        progressTotalNumber = 0;
        syncProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 设置已经备份的个数
     */
    public void setSyncDoneNumber()
    {
        syncProgressLayout.setVisibility(View.VISIBLE);
        // Each call counts one more finished item and makes the bar visible.
        progressDoneNumber++;
        progressPercentView.setText(getPercentString(progressDoneNumber, progressTotalNumber));
    }
    /**
     * 设置总的需要备份的个数
     */
    public void setSyncTotalNumber(int allNumber)
    {
        syncProgressLayout.setVisibility(View.VISIBLE);
        // This may run before or after some items are counted, because the percentage is
        // recomputed from both counters each time.
        progressTotalNumber = allNumber;
        progressPercentView.setText(getPercentString(progressDoneNumber, progressTotalNumber));
    }
    /**
     * 计算进度的百分比字符串
     * @param doneNumber
     * @param totalNumber
     * @return
     */
    private String getPercentString(int doneNumber, int totalNumber)
    {
        String result;
        // With a total of 0 the result is "0%"; when done exceeds the total it is capped at "99%".
        if(totalNumber == 0){
            result = "0%";
        }else {
            if(doneNumber > totalNumber){
                result = "99%";
            }else {
                //获得数字格式对象
                NumberFormat numberFormat = NumberFormat.getInstance();
                // 设置精确到小数点后0位
                numberFormat.setMaximumFractionDigits(0);
                // Uses the default locale with no decimals, so 1 of 3 gives 33.33 and prints "33",
                // and 2 of 3 prints "67".
                String percentStr = numberFormat.format((float) doneNumber / (float) totalNumber * 100);
                // An exact "100", as with 5 of 5, is shown as "95%", so the bar can read 95% while
                // done equals the total and then 99% once done goes past it.
                result =  "100".equals(percentStr)?  "95%":percentStr + "%";
            }
        }
        return result;
    }
}
