/*
 * Runs the patient-record search screen. Each text change, search-key press, or resume with
 * non-blank text calls doSearch. doSearch cancels any earlier pipeline and chains three lookups:
 * patient name, then diagnosis, then other content. Queries run on the IO scheduler and UI updates
 * run on the main thread. Each stage appends a header, its record items and a create item to the
 * shared searchItems list and refreshes the adapter, so the list grows section by section. Tapping
 * a record opens its detail screen, and tapping a create item starts a new record named after the
 * query. The counters and searchStartTime are shared across stages to report counts and timings to
 * analytics.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SearchListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 病历搜索界面
 */
public class SearchRecordActivity extends BaseActivity
{
    private EditText searchEditBox;// 输入框
    private TextView cancelButton;// 取消按钮
    private ImageView clearButton;// 清除内容
    private ListView selectListView;
    private SearchListAdapter searchListAdapter;
    private View searchLoading;
    private View searchDefault;
    private TextView searchDefaultTips;

    /**
     * Holds the running search pipeline. doSearch clears it before adding a new one, so only the
     * latest query's chain can still update the list.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Backs the adapter by position. The item click handler and getMedicalRecordIndex index into
     * it, the name stage clears it, and each stage appends its section.
     */
    private ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
    private Context context;
    /**
     * Set on an IO thread when the name lookup and the other-content lookup start, and read on the
     * main thread to get elapsed milliseconds. The diagnosis timing therefore spans both the name
     * and diagnosis lookups.
     */
    private long searchStartTime;
    @BindView(R.id.default_view)
    RelativeLayout defaultView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here. The adapter must exist before initView attaches it, and the views
        // must be found before initListener registers handlers on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select);
        ButterKnife.bind(this);
        initData();
        initView();
        initListener();
    }

    private void initData()
    {
        context = this;
        searchListAdapter = new SearchListAdapter(context);
    }

    /**
     * 加载视图和插入数据
     */
    private void initView()
    {
        searchEditBox = (EditText)findViewById(R.id.search_top_bar_editText);
        searchLoading = findViewById(R.id.search_loading);
        clearButton = (ImageView)findViewById(R.id.search_top_bar_clear_content);
        cancelButton = (TextView)findViewById(R.id.search_top_bar_cancel);
        searchDefault = findViewById(R.id.search_default);
        searchDefaultTips = (TextView)findViewById(R.id.search_default_tips);
        selectListView = (ListView)findViewById(R.id.select_list);
        selectListView.setCacheColorHint(0);
        selectListView.setAdapter(searchListAdapter);
    }

    /**
     * 监听事件
     */
    private void initListener()
    {
        cancelButton.setOnClickListener(v -> {
            // Cancels the pipeline before closing, so no later stage updates views of the finished
            // screen.
            cancelTask();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        searchEditBox.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            /**
             * 实现输入内容进行搜索动作
             */
            @Override
            public void afterTextChanged(Editable arg0)
            {
                // Runs on every edit: it toggles the clear icon, then either resets to the empty
                // state or restarts the search. Typing each character therefore cancels and
                // relaunches the pipeline.
                hideClearButton();
                if (TextUtils.isEmpty(getSearchText()))
                {
                    showNoResult();
                    return;
                }
                doSearch();
            }
        });

        // 删除键
        clearButton.setOnClickListener(v -> {
            // Setting null text fires afterTextChanged with empty text, which routes to
            // showNoResult and the default view.
            searchEditBox.setText(null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        selectListView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions outside searchItems are ignored apart from click tracking, so an empty
            // list or a position equal to searchItems.size() never reaches get().
            if (searchItems.isEmpty() || position > searchItems.size() - 1)
            {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            try
            {
                final SearchItem searchItem = searchItems.get(position);
                // Only create items (type 5000, from getCreateRecordItem) and record items (type
                // 4000, from getMedicalRecordItems) react; section headers fall to default.
                switch (searchItem.getType())
                {
                case 5000:
                    if (Util.hasReachedLimit())
                    {
                        DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
                    }
                    else
                    {
                        createRecordBySearch();
                    }
                    break;

                case 4000:
                    // A record whose uid is the string "0" is neither tracked nor opened.
                    if (!"0".equals(searchItem.getMedicalRecord().getUid()))
                    {
                        String uid = searchItem.getMedicalRecord().getUid();
                        // The index sent to analytics counts record items only, so headers and
                        // create items before this position are excluded.
                        MedChartDataAnalyzerHelper.trackMedicalRecordSearchItemClick(getSearchText(),
                                getSearchType(searchItem), uid, getMedicalRecordIndex(position));
                        MedicalRecordDetailActivity.go(context, uid,
                                Boolean.FALSE, "搜索页");
                    }
                    break;
                default:
                    break;
                }
            }
            catch (Exception exception)
            {
                // Any exception from lookup, tracking or navigation is printed; the list click is
                // still tracked below.
                exception.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        selectListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState)
            {
                // Every change of scroll state hides the soft keyboard.
                Util.closeKeyboard(context, cancelButton);
            }
        });
        searchEditBox.setOnEditorActionListener((v, actionId, event) -> {
            // The search key shows the spinner at once. Returning true consumes the action, and
            // any other action returns false so it is handled elsewhere.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                if (TextUtils.isEmpty(getSearchText()))
                {
                    showNoResult();
                    return true;
                }
                searchLoading.setVisibility(View.VISIBLE);
                doSearch();
                return true;
            }
            return false;
        });
    }

    /**
     * Opens the detail screen in create mode with an empty uid and the trimmed search text as
     * patient name, unless the record limit has been reached.
     */
    private void createRecordBySearch()
    {
        if (Util.hasReachedLimit())
        {
            DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
        }
        else
        {
            MedChartDataAnalyzer.trackClick("搜索结果页", "新建病历");
            Intent intent = new Intent();
            intent.setClass(context, MedicalRecordDetailActivity.class);
            intent.putExtra("uid", "");
            intent.putExtra("patientName", getSearchText());
            intent.putExtra("isFromChat", false);
            intent.putExtra("SensorsDataSourcePage", "搜索页");
            startActivity(intent);
        }
    }

    /**
     * Turns a list position into an index among record items only by subtracting every non-record
     * item before it. Example: for [header, rec, rec, create, header, rec], position 5 has three
     * non-record items before it (0, 3, 4), giving 5 - 3 = 2.
     */
    private int getMedicalRecordIndex(int position)
    {
        int index = position;
        for (int i = 0; i < position; i++)
        {
            if (4000 != searchItems.get(i).getType())
            {
                index--;
            }
        }
        return index;
    }

    /**
     * Maps the section code on an item to the label sent to analytics. 8000 comes from the name
     * section and 7000 from the diagnosis section; anything else, including 9000 from the
     * other-content section, gets the "more" label.
     */
    private String getSearchType(SearchItem searchItem)
    {
        if (8000 == searchItem.getSearchType())
        {
            return getString(R.string.patient_detail_name);
        }
        else if (7000 == searchItem.getSearchType())
        {
            return getString(R.string.common_diagnose);
        }
        else
        {
            return getString(R.string.common_more);
        }
    }

    private void hideClearButton()
    {
        // The clear icon is visible only while the trimmed text is non-blank.
        if (StringUtils.isBlank(getSearchText()))
        {
            clearButton.setVisibility(View.GONE);
        }
        else
        {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private List<SearchItem> getPatientNameItems(List<MedicalRecord> records)
    {
        return getSearchResultItems(1000, 8000,
                records);
    }

    private List<SearchItem> getOtherContentItems(List<MedicalRecord> records)
    {
        return getSearchResultItems(2000, 9000,
                records);
    }

    private List<SearchItem> getDiagnosisItems(List<MedicalRecord> records)
    {
        return getSearchResultItems(6000, 7000,
                records);
    }

    /**
     * Builds one section: a header carrying the record count and current search text, one item per
     * record, and a trailing create item. Example: two records give [header(count 2), rec, rec,
     * create], four items in all.
     */
    private List<SearchItem> getSearchResultItems(int groupType, int searchType,
            List<MedicalRecord> records)
    {
        final ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
        searchItems.add(getGroupItem(groupType, records.size()));
        searchItems.addAll(getMedicalRecordItems(records, searchType));
        searchItems.add(getCreateRecordItem(searchType));
        return searchItems;
    }

    private ArrayList<SearchItem> getMedicalRecordItems(List<MedicalRecord> records,
            int searchType)
    {
        ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
        for (int i = 0; i < records.size(); i++)
        {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(4000);
            searchItem.setSearchType(searchType);
            MedicalRecord record = records.get(i);
            // Mutates each record in place by setting its type to the localized "update" string
            // before wrapping it.
            record.setType(context.getString(R.string.common_update));
            searchItem.setMedicalRecord(record);
            searchItems.add(searchItem);
        }
        return searchItems;
    }

    private SearchItem getGroupItem(int itemType, int count)
    {
        SearchItem searchItem = new SearchItem();
        searchItem.setType(itemType);
        searchItem.setSearchText(getSearchText());
        searchItem.setCount(count);
        return searchItem;
    }

    private SearchItem getCreateRecordItem(int searchType)
    {
        SearchItem searchItem = new SearchItem();
        searchItem.setType(5000);
        searchItem.setSearchType(searchType);
        return searchItem;
    }

    /**
     * Blank input returns an empty list without a database query. Otherwise it searches names for
     * the current user and fetches diagnoses for all results in one map keyed by uid. Those
     * diagnoses are stored on each record as a joined string.
     */
    private ArrayList<MedicalRecord> getPatientNameRecords(String value)
    {
        if (StringUtils.isBlank(value))
        {
            return Lists.newArrayList();
        }

        final ArrayList<MedicalRecord> records = MedicalRecordDao.getInstance()
                .searchByPatientName(value, UserSystemUtil.getCurrentUserId());
        final HashMap<String, List<String>> diagnoseMaps = MedicalRecordDiagnosisDao.getInstance()
                .findMedicalRecordDiagnoses(records);

        for (int i = 0; i < records.size(); i++)
        {
            final List<String> diagnoses = diagnoseMaps.get(records.get(i).getUid());

            if (diagnoses == null || diagnoses.isEmpty())
            {
                continue;
            }

            final StringBuilder builder = new StringBuilder();

            for (int j = 0; j < diagnoses.size(); j++)
            {
                // Each diagnosis is preceded by a comma, so ["A", "B"] becomes ",A,B". Records
                // with no map entry keep their existing diagnose message.
                builder.append(",");
                builder.append(diagnoses.get(j));
            }
            records.get(i).setDiagnoseMsg(builder.toString());
        }
        return records;
    }

    /**
     * Enriches results the same way as getPatientNameRecords, but the diagnosis query is not given
     * the current user id.
     */
    private ArrayList<MedicalRecord> getDiagnosisRecords(String value)
    {
        if (StringUtils.isBlank(value))
        {
            return Lists.newArrayList();
        }

        final ArrayList<MedicalRecord> records = MedicalRecordDao.getInstance().searchByDiagnosis(value);
        final HashMap<String, List<String>> diagnoseMaps = MedicalRecordDiagnosisDao.getInstance()
                .findMedicalRecordDiagnoses(records);

        for (int i = 0; i < records.size(); i++)
        {
            final List<String> diagnoses = diagnoseMaps.get(records.get(i).getUid());

            if (diagnoses == null || diagnoses.isEmpty())
            {
                continue;
            }

            final StringBuilder builder = new StringBuilder();

            for (int j = 0; j < diagnoses.size(); j++)
            {
                builder.append(",");
                builder.append(diagnoses.get(j));
            }
            records.get(i).setDiagnoseMsg(builder.toString());
        }
        return records;
    }

    private void cancelTask()
    {
        if (subscriptions != null && subscriptions.hasSubscriptions())
        {
            // clear() unsubscribes every held subscription but leaves the composite usable, so
            // later searches can still add to it.
            subscriptions.clear();
        }
    }

    private void doSearch()
    {
        final String searchStr = getSearchText();
        // Whitespace-only text returns before cancelTask, leaving any running pipeline in place.
        if (searchStr == null || searchStr.trim()
                .length() == 0)
        {
            return;
        }

        // Cancels first so an earlier chain cannot append to searchItems after this run clears it.
        cancelTask();

        final Subscription subscription = Observable.create(new Observable.OnSubscribe<String>()
        {
            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                // The source is subscribed on the main thread, so touching the spinner and
                // resetting counters here happens there; it then emits the captured query once.
                searchLoading.setVisibility(View.VISIBLE);
                resetCounter();
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onNext(searchStr);
                }
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .throttleLast(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<MedicalRecord>>()
                {
                    @Override
                    public List<MedicalRecord> call(String s)
                    {
                        System.out.println("SearchRecordActivity.call" + s);
                        // First IO stage: starts the timer and runs the name query with the query
                        // captured when doSearch began.
                        searchStartTime = System.currentTimeMillis();
                        return getPatientNameRecords(searchStr);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<MedicalRecord>, String>()
                {
                    @Override
                    public String call(List<MedicalRecord> byPatientNameRecords)
                    {
                        // On the main thread, drops results of the previous query before the name
                        // section is added. An empty name result still passes the query on, so the
                        // later stages run.
                        defaultView.setVisibility(View.GONE);
                        searchItems.clear();
                        if (TextUtils.isEmpty(searchStr))
                        {
                            return searchStr;
                        }
                        if (byPatientNameRecords.isEmpty())
                        {
                            return searchStr;
                        }
                        // Stays 0 from resetCounter when the name lookup found nothing, because
                        // the early return skips this line.
                        byPatientCount = byPatientNameRecords.size();
                        searchDefault.setVisibility(View.GONE);
                        searchItems.addAll(getPatientNameItems(byPatientNameRecords));
                        searchListAdapter.refresh(searchItems, searchStr);
                        return searchStr;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<MedicalRecord>>()
                {
                    @Override
                    public List<MedicalRecord> call(String s)
                    {
                        // Blank strings yield an empty list, so the next stage still runs and
                        // reports zero.
                        if (s == null || s.trim()
                                .length() == 0)
                        {
                            return new ArrayList<MedicalRecord>();
                        }
                        return getDiagnosisRecords(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<MedicalRecord>, String>()
                {
                    @Override
                    public String call(List<MedicalRecord> byDiagnoseRecords)
                    {
                        // Reports name and diagnosis counts together; the time is measured from
                        // the start of the name stage.
                        byDiagnoseCount = byDiagnoseRecords.size();
                        final long time = System.currentTimeMillis() - searchStartTime;
                        MedChartDataAnalyzerHelper.trackRecordSearchByNameAndDiagnosis(searchStr, byPatientCount, byDiagnoseCount, time);
                        if (!byDiagnoseRecords.isEmpty())
                        {
                            searchDefault.setVisibility(View.GONE);
                            searchItems.addAll(getDiagnosisItems(byDiagnoseRecords));
                            searchListAdapter.refresh(searchItems, searchStr);
                        }
                        return searchStr;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<MedicalRecord>>()
                {
                    @Override
                    public List<MedicalRecord> call(String s)
                    {
                        if (s == null || s.trim()
                                .length() == 0)
                        {
                            return new ArrayList<MedicalRecord>();
                        }
                        // Restarts the timer so the other-content timing covers only this lookup.
                        searchStartTime = System.currentTimeMillis();
                        return MedicalRecord.getOtherRecords(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MedicalRecord>>()
                {
                    @Override
                    public void call(List<MedicalRecord> otherRecords)
                    {
                        // Final stage: appends the other-content section when it has records, then
                        // refreshes the list and hides the spinner. The no-result view appears
                        // only when all three stages added nothing.
                        if (otherRecords != null && !otherRecords.isEmpty())
                        {
                            searchDefault.setVisibility(View.GONE);
                            searchItems.addAll(getOtherContentItems(otherRecords));
                        }

                        byOtherContent = otherRecords.size();
                        final long time = System.currentTimeMillis() - searchStartTime;
                        MedChartDataAnalyzerHelper.trackRecordSearchByOther(searchStr, byOtherContent, time);
                        searchListAdapter.refresh(searchItems, searchStr);
                        searchLoading.setVisibility(View.GONE);
                        if (searchItems.isEmpty())
                        {
                            showNoResult();
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // An error in any stage ends the chain and is only printed.
                        throwable.printStackTrace();
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Per-search counts reported to analytics; resetCounter zeroes them at the start of each
     * pipeline run.
     */
    private int byPatientCount;
    private int byDiagnoseCount;
    private int byOtherContent;

    private void resetCounter()
    {
        byPatientCount = 0;
        byDiagnoseCount = 0;
        byOtherContent = 0;

    }

    private String getSearchText()
    {
        // Every caller sees the text with leading and trailing whitespace removed.
        return searchEditBox.getText()
                .toString()
                .trim();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning to the screen with non-blank text re-runs the search so results reflect
        // current data.
        if (StringUtils.isNotBlank(getSearchText()))
        {
            doSearch();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops any running pipeline while the screen is not visible; onResume restarts it for
        // non-blank text.
        cancelTask();
    }

    private void showNoResult()
    {
        // Also cancels the pipeline and empties the adapter. Empty text shows the default view;
        // otherwise the no-result message is filled with the query.
        searchLoading.setVisibility(View.GONE);
        cancelTask();
        searchListAdapter.refresh(Lists.newArrayList(), "");
        if (TextUtils.isEmpty(getSearchText()))
        {
            defaultView.setVisibility(View.VISIBLE);
            searchDefault.setVisibility(View.GONE);
            return;
        }
        SpannableString spannableStr = new SpannableString(context.getString(R.string.no_search_result,
                getSearchText()));
        // Colors characters from offset 5 up to 5 plus the query length. Example: the query "Li"
        // colors offsets 5 to 7.
        spannableStr.setSpan(
                new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.search_keyword)),
                5, getSearchText().length() + 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchDefaultTips.setText(spannableStr);
        searchDefault.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btm_next)
    public void onClick()
    {
        // The bottom button follows the same create path as a create item, including the limit
        // check.
        createRecordBySearch();
    }
}
