/*
 * Runs a patient search for the follow-up module while the user types. Each non-blank query starts
 * a chain of three background lookups: by patient name, by diagnosis, then by other record
 * content. Each lookup maps medical records to follow-up patients, and on the main thread it
 * appends a header row and patient rows to the shared searchItems list. Each stage starts the next
 * one from its onNext, so groups always appear in that order. The last stage reports elapsed time
 * and the total count to analytics, and it shows the empty-result tip if no rows were found. All
 * subscriptions sit in one SubscriptionList, which is cancelled and replaced before every new
 * search so results from an old query are dropped. Tapping a patient row opens that patient's chat
 * screen.
 */
package com.drarorel.dossier.followup.searchpatient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class FollowupPatientSearchActivity extends BaseActivity
{
    private TextView searchCancel;
    private EditText searchEditText;
    private ImageView deleteSearchContent;
    private Context context;
    private ListView patientListView;
    private FollowupPatientSearchAdapter patientSearchAdapter;
    private SubscriptionList subscriptionList;
    private LinearLayout searchPatientDefault;
    private TextView searchPatientDefaultTip;
    /**
     * Rows currently on screen. After refresh(searchItems) the adapter holds this same list
     * object, so clearing or appending here changes what the adapter reads on its next notify.
     */
    private ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
    /**
     * Wall-clock start of the current search chain. The last stage subtracts it from the current
     * time to get the elapsed search time.
     */
    private long beforeTime;
    /**
     * Number of patients found so far across the three stages. It is reset to zero at the start of
     * each chain and summed by each stage that finds results.
     */
    private int searchPatientCount;

    public static void go(Context context, String sourcePage) {
        Intent intent = new Intent(context, FollowupPatientSearchActivity.class);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup_patient_search);


        // The order matters. initData sets the adapter on the list found by initView, and the
        // listeners need both the adapter and subscriptionList to exist before any text event
        // arrives.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Each time the screen comes to the front with a non-blank query, any running chain is
        // dropped and the search is rebuilt from scratch.
        if (StringUtils.isNotBlank(getSearchText())) {
            resetSubscriptionList();
            searchPatientByPatientName(getSearchText());
        }
    }

    private void initData() {
        context = this;
        subscriptionList = new SubscriptionList();
        patientSearchAdapter = new FollowupPatientSearchAdapter(context);
        patientListView.setAdapter(patientSearchAdapter);
        // 设置去掉拖动时列表项背景黒色
        patientListView.setCacheColorHint(0);
    }

    private void initView() {
        searchCancel = (TextView) findViewById(R.id.search_top_bar_cancel);
        searchEditText = (EditText) findViewById(R.id.search_top_bar_editText);
        searchEditText.setHint(getString(R.string.search_patient_by_name_and_diagnose));
        deleteSearchContent = (ImageView) findViewById(R.id.search_top_bar_clear_content);
        patientListView = (ListView) findViewById(R.id.search_patient_list);
        searchPatientDefault = (LinearLayout) findViewById(R.id.followup_search_patient_default);
        searchPatientDefaultTip = (TextView) findViewById(R.id.search_patient_default_tips);
    }

    private void initListener() {
        searchEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit restarts the search. Because getSearchText trims, a whitespace-only
                // query counts as blank: the list is cleared and the tip is hidden instead of
                // searching.
                hideClearButton();
                if (StringUtils.isBlank(getSearchText())) {
                    setNoSearchResult();
                } else {
                    resetSubscriptionList();
                    searchPatientByPatientName(getSearchText());

                }
            }
        });

        searchCancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        deleteSearchContent.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                searchEditText.setText(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed (returns true). Any other action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(getSearchText())) {
                        setNoSearchResult();
                    } else {
                        resetSubscriptionList();
                        // Clears the visible rows at once, so old results are not shown while the
                        // new chain runs.
                        patientSearchAdapter.refresh(Lists.<SearchItem>newArrayList());
                        searchPatientByPatientName(getSearchText());
                    }

                    return true;
                }
                return false;
            }
        });

        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the list has rows, position 0 is always a group header, because every group
                // starts with one. The switch acts only on patient rows (type 4000).
                if (position > 0) {
                    final SearchItem item = searchItems.get(position);
                    switch (item.getType()) {
                        case 4000: {
                            // 患者
                            final FollowupPatient followupPatient = item.getFollowupPatient();
                            // The last argument is the tapped patient's zero-based index counted
                            // over patient rows only, not the raw list position.
                            MedChartDataAnalyzerHelper.trackSearchItemClick(
                                    getSearchText(),
                                    "患者",
                                    followupPatient.getId(),
                                    getPatientIndex(position));
                            FollowupChatActivity.go(context, followupPatient, FollowupPatientSearchActivity.class.getSimpleName());

                            MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>(){{
                                put("page", "医患对话页");
                                put("source", "搜索页");
                                put("patient_id", followupPatient.getId());
                            }});
                            break;
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Starts from the list position and subtracts one for each non-patient row above it. Example:
     * rows [header, p, p, header, p] and position 4 have two headers above, so 4 - 2 = 2, which is
     * the third patient.
     */
    private int getPatientIndex(int position) {

        int length = position;
        for (int i = 0; i < position; i++) {
            if (4000 != searchItems.get(i).getType()) {
                length -= 1;
            }
        }
        return length;
    }

    /**
     * After unsubscribe, an RxJava SubscriptionList immediately unsubscribes anything added to it.
     * A fresh list is therefore needed before the next chain can register its stages.
     */
    private void resetSubscriptionList() {

        subscriptionList.unsubscribe();
        subscriptionList = new SubscriptionList();
    }

    private void hideClearButton() {

        if (StringUtils.isBlank(getSearchText())) {
            deleteSearchContent.setVisibility(View.GONE);
        } else {
            deleteSearchContent.setVisibility(View.VISIBLE);
        }
    }

    private String getSearchText() {

        // Trimmed, so leading or trailing spaces never reach the queries, and a query of only
        // spaces reads as empty everywhere.
        return searchEditText.getText().toString().trim();
    }

    private void searchPatientByPatientName(final String searchText) {

        // Stamps the chain start and zeroes the counter. The later stages only add to the counter
        // and never reset it.
        beforeTime = System.currentTimeMillis();
        searchPatientCount = 0;
        Subscription patientNameSub = Observable.create(new Observable.OnSubscribe<List<FollowupPatient>>()
        {

            @Override
            public void call(Subscriber subscriber) {

                // Runs on the io scheduler. A blank query returns an empty list without touching
                // the DAO.
                final List<MedicalRecord> medicalRecords = getRecordListByPatientName(searchText);
                final List<FollowupPatient> followupPatients = FollowupDao.getInstance().getPatientByRecordUIDs(
                        medicalRecords);
                for (FollowupPatient followupPatient : followupPatients) {
                    // Only name matches are transformed here, on the background thread. The
                    // diagnosis and other-content stages deliver their patients as fetched.
                    followupPatient.transformMessage();
                }
                // If the chain was cancelled during the query, nothing is emitted, so no stale
                // result reaches the UI.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(followupPatients);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FollowupPatient>>()
                {

                    @Override
                    public void onCompleted() {

                    }

                    // An error is swallowed here. The chain stops: no later stage starts and no
                    // search result is tracked.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FollowupPatient> patients) {

                        // Only this first stage clears the list. The diagnosis and other-content
                        // stages only append to it, which keeps the groups in chain order.
                        searchItems.clear();
                        patientSearchAdapter.refresh(searchItems);
                        // If the box was emptied while the query ran, setNoSearchResult has
                        // already reset the UI, so the chain ends here.
                        if (TextUtils.isEmpty(getSearchText())) {
                            return;
                        }
                        // The diagnosis stage runs whether or not any names matched. An empty name
                        // result just adds no group.
                        if (patients.isEmpty()) {
                            searchPatientByPatientDiagnosis(searchText);
                        } else {
                            searchPatientCount = patients.size();
                            searchPatientDefault.setVisibility(View.GONE);
                            searchItems.addAll(getPatientNameItems(patients));
                            patientSearchAdapter.refresh(searchItems);
                            searchPatientByPatientDiagnosis(searchText);
                        }
                    }
                });
        // The stage is registered in whichever list is current, so a later resetSubscriptionList
        // or setNoSearchResult can cancel it.
        subscriptionList.add(patientNameSub);
    }

    private void searchPatientByPatientDiagnosis(final String searchText) {

        Subscription patientDiagnosisSub = Observable.create(
                new Observable.OnSubscribe<List<FollowupPatient>>()
                {

                    @Override
                    public void call(Subscriber subscriber) {

                        final List<MedicalRecord> medicalRecords = getDiagnosisRecords(searchText);
                        List<FollowupPatient> followupPatients = FollowupDao.getInstance().getPatientByRecordUIDs(
                                medicalRecords);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(followupPatients);
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FollowupPatient>>()
                {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FollowupPatient> followupPatients) {

                        if (TextUtils.isEmpty(getSearchText())) {
                            return;
                        }
                        // No diagnosis matches means no diagnosis header is added. The last stage
                        // still runs, because it owns the empty-result check and the tracking.
                        if (followupPatients.isEmpty()) {
                            searchPatientByPatientOtherContent(searchText);
                        } else {
                            searchPatientCount += followupPatients.size();
                            searchPatientDefault.setVisibility(View.GONE);
                            searchItems.addAll(getDiagnosisItems(followupPatients));
                            patientSearchAdapter.refresh(searchItems);
                            searchPatientByPatientOtherContent(searchText);
                        }
                    }
                });
        subscriptionList.add(patientDiagnosisSub);
    }

    private void searchPatientByPatientOtherContent(final String searchText) {

        Subscription patientOtherContentSub = Observable.create(
                new Observable.OnSubscribe<List<FollowupPatient>>()
                {

                    @Override
                    public void call(Subscriber subscriber) {

                        // Unlike the first two stages, this lookup has no blank check of its own.
                        // It relies on the chain only starting for non-blank text.
                        final List<MedicalRecord> medicalRecords = MedicalRecord.getOtherRecords(searchText);
                        List<FollowupPatient> followupPatients = FollowupDao.getInstance().getPatientByRecordUIDs(
                                medicalRecords);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(followupPatients);
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FollowupPatient>>()
                {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FollowupPatient> followupPatients) {

                        if (TextUtils.isEmpty(getSearchText())) {
                            return;
                        } else {
                            if (!followupPatients.isEmpty()) {
                                searchPatientCount += followupPatients.size();
                                searchPatientDefault.setVisibility(View.GONE);
                                searchItems.addAll(getOtherContentItems(followupPatients));
                            }
                            // The final stage always refreshes the list. If all three stages found
                            // nothing, the list is empty and the no-result tip is shown.
                            patientSearchAdapter.refresh(searchItems);
                            if (searchItems.isEmpty()) {
                                setNoSearchResult();
                            }

                            // The elapsed time covers all three stages. For example, beforeTime
                            // 1000 and now 1350 reports 350 ms, together with the summed patient
                            // count.
                            long currentMills = System.currentTimeMillis();
                            long elapsed = currentMills - beforeTime;
                            MedChartDataAnalyzerHelper.trackSearchResult(
                                    searchText,
                                    "患者",
                                    elapsed,
                                    searchPatientCount
                            );
                        }
                    }
                });
        subscriptionList.add(patientOtherContentSub);
    }

    private List<SearchItem> getPatientNameItems(final List<FollowupPatient> patients) {

        return getSearchResultItems(1000, patients);
    }

    private List<SearchItem> getOtherContentItems(final List<FollowupPatient> patients) {

        return getSearchResultItems(2000, patients);
    }

    private List<SearchItem> getDiagnosisItems(final List<FollowupPatient> patients) {

        return getSearchResultItems(6000, patients);
    }

    /**
     * A group is one header row followed by one type 4000 row per patient, and the header's count
     * is patients.size(). For example, 3 patients give 4 rows.
     */
    private List<SearchItem> getSearchResultItems(int type, List<FollowupPatient> patients) {

        List<SearchItem> items = new ArrayList<SearchItem>();
        items.add(getGroupItem(type, patients.size()));
        items.addAll(getMedicalRecordItems(patients));
        return items;
    }

    private List<SearchItem> getMedicalRecordItems(List<FollowupPatient> followupPatients) {

        List<SearchItem> items = new ArrayList<SearchItem>();
        for (FollowupPatient followupPatient : followupPatients) {
            SearchItem item = new SearchItem();
            item.setType(4000);
            item.setFollowupPatient(followupPatient);
            items.add(item);
        }
        return items;
    }

    private SearchItem getGroupItem(int type, int count) {

        SearchItem item = new SearchItem();
        item.setType(type);
        // The header stores the query as it is at build time. The adapter reads it to format the
        // group title.
        item.setSearchText(getSearchText());
        item.setCount(count);
        return item;
    }

    private List<MedicalRecord> getRecordListByPatientName(String searchText) {

        if (StringUtils.isBlank(searchText)) {
            return Lists.newArrayList();
        } else {
            // The name search is limited to the current user's id. The diagnosis search below
            // passes no user id.
            final List<MedicalRecord> medicalRecords = MedicalRecordDao.getInstance().searchByPatientName(searchText,
                    UserSystemUtil.getCurrentUserId());
            return medicalRecords;
        }
    }

    private List<MedicalRecord> getDiagnosisRecords(String searchText) {

        if (StringUtils.isBlank(searchText)) {
            return Lists.newArrayList();
        } else {
            final List<MedicalRecord> medicalRecords = MedicalRecordDao.getInstance()
                    .searchByDiagnosis(searchText);
            return medicalRecords;
        }
    }

    private void setNoSearchResult() {

        // Cancels every pending stage and clears the rows. An empty query then hides the tip; any
        // other query shows the tip with the query highlighted.
        subscriptionList.unsubscribe();
        patientSearchAdapter.refresh(Lists.<SearchItem>newArrayList());
        if (TextUtils.isEmpty(getSearchText())) {
            searchPatientDefault.setVisibility(View.GONE);
        } else {
            SpannableString patientSpannableString = new SpannableString(context.getString(
                    R.string.no_search_patient_result,
                    getSearchText()));

            // The highlight runs from index 5 to 5 plus the query length. For example, "Wang"
            // colors indices 5 to 9 (end exclusive). Both indices must lie inside the formatted
            // string, or setSpan throws IndexOutOfBoundsException.
            patientSpannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.search_keyword)),
                    5,
                    getSearchText().length() + 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchPatientDefaultTip.setText(patientSpannableString);
            searchPatientDefault.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancels running stages so that no onNext touches views after destroy. The field is then
        // nulled.
        subscriptionList.unsubscribe();
        subscriptionList = null;
    }
}
