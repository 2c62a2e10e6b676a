/*
 * Shows the medical records that match a tag filter passed in the launching intent, grouped under
 * sticky headers and sorted by a category the user picks. A non-empty list of tag IDs asks for
 * records carrying those tags, an empty list asks for records with no tag, and a missing list
 * skips the tag checks in the event handlers. Records are loaded through the DAOs into
 * medicalRecords. Every later change to that list ends in startLoadDataTask, which sorts it,
 * recounts records per category into mrCountMap and hands both to the adapter. Event-bus
 * subscriptions for inserted, updated and deleted records start when the user leaves for the
 * detail screen, and they keep the list in step with edits made there.
 */
package com.welveza.medchart.medtag;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.indexlist.IndexListUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SortView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.index.QueryParams;
import com.welveza.medchart.index.events.InsertNewRecord;
import com.welveza.medchart.index.events.RecordDeleted;
import com.welveza.medchart.index.events.RecordUpdated;
import com.welveza.medchart.medtag.adapter.MedicalRecordFilterByTagAdapter;
import com.welveza.medchart.medtag.tagview.DividerDecoration;
import com.welveza.medchart.medtag.tagview.RecyclerItemClickListener;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.obleren.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscription;

public class MedicalRecordQueryResultActivity extends BaseActivity implements View.OnClickListener, SortView.OnSorterChangedListener {

    /**
     * Intent extra key for an ArrayList of tag IDs; null and empty lists select different queries
     * in queryRecords.
     */
    public static String TAG_ID_SELECT = "TAG_ID_SELECT";

    public static String TAG_NAME_SELECT = "TAG_NAME_SELECT";

    /**
     * Intent extra key for the number of records the caller expects; it defaults to 0 and drives
     * both the header count and the reload check in onResume.
     */
    public static String MEDICALRECORD_COUNT = "MEDICALRECORD_COUNT";

    @BindView(R.id.back_title_left_img)
    ImageView backTitleLeftImg;

    @BindView(R.id.back_title_left_text)
    TextView backTitleLeftText;

    @BindView(R.id.back_title_back)
    LinearLayout backTitleBack;

    @BindView(com.drarorel.dossier.R.id.tag_names)
    TextView tagNames;

    @BindView(com.drarorel.dossier.R.id.mr_num)
    TextView mrNum;

    @BindView(com.drarorel.dossier.R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(com.drarorel.dossier.R.id.sorting_item)
    TextView sortingItem;

    private MedicalRecordFilterByTagAdapter adapter;

    @BindView(R.id.back_title_title)
    TextView backTitleTitle;

    @BindView(R.id.back_title_right_img)
    ImageView backTitleRightImg;

    private ArrayList<MedicalRecord> medicalRecords = new ArrayList<>();

    /**
     * Category name to record count, refilled by startLoadDataTask and passed to the adapter for
     * the group headers.
     */
    private HashMap<String, Integer> mrCountMap = new HashMap<>();

    private ArrayList<String> selectedTagIdList;

    /**
     * Expected record count; onResume compares it with medicalRecords.size() to decide whether a
     * full reload is needed.
     */
    private int medicalrecordCount;

    private QueryParams queryParams = new QueryParams();

    private Subscription subscribeDelete;

    private Subscription subscribeUpdate;

    private Subscription subscribeInsert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A mismatch triggers a full reload. Examples are when initData loaded only the first
        // page, or loaded nothing because the count was at most COUNT_PER_PAGE. When the two are
        // equal, including a count of 0 with an empty list, nothing is queried.
        if (medicalrecordCount == medicalRecords.size()) {
            return;
        }

        // The full query runs inside create, ahead of the schedulers from RxUtils. The list it
        // builds replaces medicalRecords on the main thread once it is emitted.
        addSubscription(
                Observable.<ArrayList<MedicalRecord>>create(subscriber -> {
                    ArrayList<MedicalRecord> records = queryRecords(true);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(records);
                        subscriber.onCompleted();
                    }
                })
                        .compose(RxUtils.applySchedulers())
                        .subscribe(data -> {
                            // No record matches the filter any more, so the screen closes instead
                            // of showing an empty list.
                            if (data.size() == 0) {
                                finish();
                            } else {
                                medicalRecords = data;
                                medicalrecordCount = data.size();
                                mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
                                startLoadDataTask();
                            }

                        }, error -> {
                            // On failure only a toast appears; the list and count keep their
                            // previous values.
                            ToastWrapper.showText(com.drarorel.dossier.R.string.load_error);
                        }));
    }

    private void getAllRecords(boolean isAllDatas) {
        medicalRecords = queryRecords(isAllDatas);
    }

    /**
     * Passes -1 as the count argument when isAllDatas is true, otherwise COUNT_PER_PAGE, and picks
     * the DAO query from the tag list.
     */
    private ArrayList<MedicalRecord> queryRecords(boolean isAllDatas) {
        int countOfPage;
        if (isAllDatas) {
            countOfPage = -1;
        } else {
            countOfPage = QueryParams.COUNT_PER_PAGE;
        }

        // An empty, not null, tag list selects records with no tag; the sort column is not passed
        // on this path.
        if (selectedTagIdList != null && selectedTagIdList.isEmpty()) {
            return MedicalRecordDao.getInstance().findAllUnRelatedMed(countOfPage);
        } else {
            // A null tag list hands null groups to the DAO; otherwise the groups of the selected
            // tags are looked up first.
            ArrayList<MedicalRecord_Group> relatedMrGroups = null;
            if (selectedTagIdList != null) {
                relatedMrGroups = MedicalRecord_ManageGroupDao.getInstance().findMedicalRecordGroup(selectedTagIdList);
            }

            // The current sort category is mapped to a SQL column name for the DAO, and
            // startLoadDataTask sorts again in memory afterwards.
            return MedicalRecordDao.getInstance().getMedicalRecordsByTags(relatedMrGroups, IndexListUtil.convertToTagSqlColumnName(queryParams.getOrderBy().getCategoryName()), countOfPage);
        }
    }

    private void initData() {
        queryParams.setOffset(0);
        sortingItem.setText(queryParams.getOrderBy().getCategoryName());

        // Created before the adapter is built, so the adapter gets the same instance that
        // startLoadDataTask clears and refills.
        mrCountMap = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        selectedTagIdList = bundle.getStringArrayList(TAG_ID_SELECT);
        medicalrecordCount = getIntent().getIntExtra(MEDICALRECORD_COUNT, 0);
        mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
        // The adapter is built on the initial, still empty list object; later reassignments of
        // medicalRecords reach it only through notifyChange.
        adapter = new MedicalRecordFilterByTagAdapter(medicalRecords, queryParams, mrCountMap);
        recyclerview.setAdapter(adapter);

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerview.addItemDecoration(headersDecor);
        recyclerview.addItemDecoration(new DividerDecoration(this));
        // Positions index medicalRecords directly, which relies on the adapter showing that same
        // list in its sorted order.
        recyclerview.addOnItemTouchListener(new RecyclerItemClickListener(this, position -> {
            MedicalRecordDetailActivity
                    .go(this, medicalRecords.get(position).getUid(), false,
                            "\u6807\u7b7e\u7b5b\u9009\u7ed3\u679c\u9875");
            // Bus subscriptions start only once the user opens a record, so edits made on the
            // detail screen are seen on return.
            initSubscription();
        }));

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Header positions depend on the sorted data, so cached headers are dropped on
                // every full data change.
                headersDecor.invalidateHeaders();
            }
        });
        // Only a count above one page loads the first page here, synchronously on the calling
        // thread. Smaller counts leave the list empty and rely on the full query in onResume,
        // which runs right after onCreate.
        if (medicalrecordCount > QueryParams.COUNT_PER_PAGE) {
            getAllRecords(false);
            startLoadDataTask();
        }
    }

    private void initSubscription() {
        if (subscribeInsert == null) {
            subscribeInsert = MedicalRecordsEventBus.eventsOfType(InsertNewRecord.class)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(data -> {
                        for (int i = 0; i < medicalRecords.size(); i++) {
                            if (medicalRecords.get(i).getUid().equals(data.medicalRecord.getUid())) {
                                return;//已在列表中，不重复添加
                            }
                        }

                        //选定标签查询，新增病历相关标签不在选定标签之内
                        if (selectedTagIdList != null && !selectedTagIdList.isEmpty()) {
                            // A new record passes only if its group IDs include every selected tag
                            // ID. For example, selected {a, b} against groups {a, c} fails on b,
                            // so the record is ignored.
                            ArrayList<MedicalRecord_Group> relatedGroups = MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(data.medicalRecord.getUid());
                            Set<String> selectedTagSet = new HashSet<>(relatedGroups.size());
                            for (int i = 0; i < relatedGroups.size(); i++) {
                                selectedTagSet.add(relatedGroups.get(i).getUid());
                            }
                            for (String selectedTag : selectedTagIdList) {
                                if (!selectedTagSet.contains(selectedTag)) {
                                    return;
                                }
                            }
                        } else if (selectedTagIdList != null && selectedTagIdList.isEmpty()) {//选定无标签查询，新增病历有相关标签
                            if (MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(data.medicalRecord.getUid()).size() > 0) {
                                return;
                            }
                        }

                        // Inserted at the front, but startLoadDataTask re-sorts, so the final
                        // position follows the sort category. With a null tag list the record
                        // reaches here without any tag check.
                        medicalRecords.add(0, data.medicalRecord);
                        medicalrecordCount = medicalRecords.size();
                        mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
                        startLoadDataTask();
                    }, EmptyErrorHandler.getEmptyErrorHandler());
        }

        if (subscribeDelete == null) {
            subscribeDelete = MedicalRecordsEventBus.eventsOfType(RecordDeleted.class)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(data -> {
                        final String recordId = data.medicalRecordId;
                        // Linear search by uid; -1 stays when the deleted record is not shown
                        // here.
                        int index = -1;
                        for (int i = 0; i < medicalRecords.size(); ++i) {
                            if (medicalRecords.get(i).getUid().equals(recordId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index < 0) {//不在列表中，忽略
                            return;
                        }
                        medicalRecords.remove(index);
                        medicalrecordCount = medicalRecords.size();
                        mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
                        // The single-row removal is signalled first; the full notifyChange follows
                        // once startLoadDataTask has re-sorted and recounted.
                        adapter.notifyItemRemoved(index);
                        startLoadDataTask();
                    }, EmptyErrorHandler.getEmptyErrorHandler());
        }

        if (subscribeUpdate == null) {
            subscribeUpdate = MedicalRecordsEventBus.eventsOfType(RecordUpdated.class)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(data -> {
                        final String recordId = data.medicalRecordId;
                        int index = -1;
                        for (int i = 0; i < medicalRecords.size(); ++i) {
                            if (medicalRecords.get(i).getUid().equals(recordId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index < 0) {
                            return;
                        }
                        // The record is reread from the DAO so the tag checks below see its saved
                        // groups, not the event's data.
                        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(data.medicalRecordId);
                        //更新病历后，选定标签查询，病历相关标签不在选定标签之内，则删除
                        if (selectedTagIdList != null && !selectedTagIdList.isEmpty()) {
                            ArrayList<MedicalRecord_Group> relatedGroups = MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(medicalRecord.getUid());
                            Set<String> selectedTagSet = new HashSet<>(relatedGroups.size());
                            for (int i = 0; i < relatedGroups.size(); i++) {
                                selectedTagSet.add(relatedGroups.get(i).getUid());
                            }
                            for (String selectedTag : selectedTagIdList) {
                                if (!selectedTagSet.contains(selectedTag)) {
                                    medicalRecords.remove(index);
                                    medicalrecordCount = medicalRecords.size();
                                    mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
                                    adapter.notifyItemRemoved(index);
                                    startLoadDataTask();
                                    return;
                                }
                            }
                        } else if (selectedTagIdList != null && selectedTagIdList.isEmpty()) {//选定标签无标签查询，添加了相关标签后，则删除
                            if (MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(medicalRecord.getUid()).size() > 0) {
                                medicalRecords.remove(index);
                                medicalrecordCount = medicalRecords.size();
                                mrNum.setText(getString(com.drarorel.dossier.R.string.select_mr_num, medicalrecordCount));
                                adapter.notifyItemRemoved(index);
                                startLoadDataTask();
                                return;
                            }
                        }
                        // Still matching, so the fresh copy replaces the old one and the list is
                        // re-sorted in case its sort key changed.
                        medicalRecords.set(index, medicalRecord);
                        startLoadDataTask();
                    }, EmptyErrorHandler.getEmptyErrorHandler());
        }

        // These run on every call; the null checks above only keep one subscriber per event type.
        addSubscription(subscribeInsert);
        addSubscription(subscribeUpdate);
        addSubscription(subscribeDelete);
    }

    private void initViews() {

        // Runs first because every view used below must already be in the layout.
        setContentView(com.drarorel.dossier.R.layout.activity_medical_record_query_result);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        backTitleTitle.setText(getString(com.drarorel.dossier.R.string.query_result));
        String tagName = getIntent().getStringExtra(TAG_NAME_SELECT);
        // A missing or empty tag name falls back to the all-tags label before being formatted into
        // an HTML string resource.
        if (TextUtils.isEmpty(tagName)) {
            tagName = getString(com.drarorel.dossier.R.string.common_all_tags);
        }
        tagNames.setText(Html.fromHtml(getString(com.drarorel.dossier.R.string.select_tag_value, tagName)));

        backTitleBack.setOnClickListener(this);
        sortingItem.setOnClickListener(this);
        backTitleRightImg.setImageResource(com.drarorel.dossier.R.drawable.add_record_button_background);
        backTitleRightImg.setOnClickListener(this);
    }

    /**
     * Emits the current medicalRecords object itself, not a copy, so doOnNext sorts and counts the
     * very list the activity and adapter hold.
     */
    private void startLoadDataTask() {
        addSubscription(
                Observable.<ArrayList<MedicalRecord>>create(
                        subscriber -> {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(medicalRecords);
                                subscriber.onCompleted();
                            }
                        })
                        .compose(RxUtils.applySchedulers())
                        .doOnNext(results -> {
                            // Cleared first so records removed since the last pass leave no stale
                            // counts.
                            mrCountMap.clear();
                            // Sorting sits in doOnNext after applySchedulers, so it runs on the
                            // thread that delivers results rather than inside create.
                            Collections.sort(medicalRecords, (record1, record2) -> queryParams.getOrderBy().compareResult(record1, record2));
                            // Counts records per category key; for example, categories A, A, B
                            // give {A: 2, B: 1}, which the adapter uses for its headers.
                            for (MedicalRecord medicalRecord : results) {
                                String tempSource = queryParams.getCategory(medicalRecord);
                                if (mrCountMap.containsKey(tempSource)) {
                                    int count = mrCountMap.get(tempSource);
                                    mrCountMap.put(tempSource, count + 1);
                                } else {
                                    mrCountMap.put(tempSource, 1);
                                }
                            }
                        })
                        .subscribe(results -> adapter.notifyChange(results, mrCountMap, queryParams)));
    }


    @Override
    public void onSorterChanged(String category) {
        sortingItem.setText(category);
        queryParams.setOffset(0);
        queryParams.setOrderBy(category);
        startLoadDataTask();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_title_back) {
            finish();
        } else if (id == R.id.back_title_right_img) {
            MedChartDataAnalyzer
                    .trackClick("\u6807\u7b7e\u7b5b\u9009\u7ed3\u679c\u9875",
                            "\u65b0\u5efa\u75c5\u5386");
            Intent intent = new Intent(MedicalRecordQueryResultActivity.this, MedicalRecordDetailActivity.class);
            // The selected tag IDs, an empty list included, go to the detail screen as an array
            // under setDefaultTag; a null list sends none.
            if (selectedTagIdList != null && selectedTagIdList.size() >= 0) {
                intent.putExtra("setDefaultTag", selectedTagIdList.toArray(new String[selectedTagIdList.size()]));
            }

            // Subscribing before the detail screen opens means insert events raised while it is
            // open reach this list.
            initSubscription();
            startActivity(intent);
        } else if (id == com.drarorel.dossier.R.id.sorting_item) {
            // SortView reports the chosen category back through onSorterChanged.
            SortView.show(MedicalRecordQueryResultActivity.this, queryParams.getOrderBy().getCategoryName(), this);
        }
    }

}
