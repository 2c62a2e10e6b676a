/*
 * Lets the user search saved quick replies by title and return the chosen reply's text to the
 * calling screen. Any edit of the trimmed query, an IME search action, or resuming with a query
 * present cancels earlier lookups through the shared subscription list and starts a new one. Each
 * lookup runs on an IO thread and is delivered on the main thread. Non-empty results go into
 * searchItems, the list the adapter is refreshed with, so a clicked row's position indexes that
 * list. A blank query clears the list and hides the no-result placeholder.
 */
package com.drarorel.dossier.followup.quickreplysearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class QuickReplySearchActivity extends BaseActivity {

    @BindView(R.id.search_top_bar_cancel)
    TextView searchCancel;
    @BindView(R.id.search_top_bar_editText)
    EditText searchEditText;
    @BindView(R.id.search_top_bar_clear_content)
    ImageView deleteSearchContent;
    @BindView(R.id.search_quick_reply_list)
    ListView quickReplyListView;
    @BindView(R.id.followup_search_quick_reply_default)
    LinearLayout searchQuickReplyDefault;
    private Context context;
    /**
     * Holds the subscriptions of in-flight searches; once unsubscribed it cannot take new ones, so
     * it is replaced rather than reused.
     */
    private SubscriptionList subscriptionList;
    /**
     * Latest non-empty result set; the adapter is refreshed with this same list instance, and item
     * clicks index into it by position.
     */
    private ArrayList<QuickReplyItem> searchItems = new ArrayList<>();
    private QuickReplySearchAdapter quickReplySearchAdapter;
    private int searchQuickReplyCount;

    private long beforeTime;

    /**
     * Started for a result; on selection the caller receives RESULT_OK with the reply text in the
     * QuickReplyContent extra, and the page name travels in the source_page extra.
     */
    public static void go(Activity activity, String page, int requestCode) {
        Intent intent = new Intent(activity, QuickReplySearchActivity.class);
        intent.putExtra("source_page", page);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_search);
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads results from the database whenever the screen resumes with a non-blank query.
        if (StringUtils.isNotBlank(getSearchText())) {
            resetSubscriptionList();
            searchQuickReplyByTitle(getSearchText());
        }
    }

    private void initData() {
        context = this;
        subscriptionList = new SubscriptionList();
        // The adapter gets the current query for highlighting; afterTextChanged keeps it updated
        // on later edits.
        quickReplySearchAdapter = new QuickReplySearchAdapter(context, getSearchText());
        quickReplyListView.setAdapter(quickReplySearchAdapter);
        quickReplyListView.setCacheColorHint(0);
    }

    private void initView() {
        searchEditText.setHint(getString(R.string.search_quick_reply_bar_hint));
        // Caps the query at 20 characters.
        searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    private void initListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing, runs here: the clear icon follows the text, and
                // a blank query drops pending searches and empties the list instead of querying.
                hideClearButton();
                if (StringUtils.isBlank(getSearchText())) {
                    setNoSearchResult();
                } else {
                    resetSubscriptionList();
                    searchQuickReplyByTitle(getSearchText());
                    // Updating the highlight text here is early enough, because results are posted
                    // to the main thread and arrive only after this handler returns.
                    quickReplySearchAdapter.setSearchText(getSearchText());
                }
            }
        });

        searchCancel.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        deleteSearchContent.setOnClickListener(v -> {
            // Clearing the field fires afterTextChanged, which empties the list and hides the
            // placeholder.
            searchEditText.setText(null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // getSearchText is trimmed, so a whitespace-only query counts as empty here.
                if (TextUtils.isEmpty(getSearchText())) {
                    setNoSearchResult();
                } else {
                    resetSubscriptionList();
                    // Empties the list right away so stale rows are not shown while the new query
                    // runs.
                    quickReplySearchAdapter.refresh(Lists.newArrayList());
                    searchQuickReplyByTitle(getSearchText());
                }
                // Returning true consumes the search action; other actions fall through to default
                // handling.
                return true;
            } else {
                return false;
            }
        });

        quickReplyListView.setOnItemClickListener((parent, view, position, id) -> {
            // Hides the keyboard before the screen closes.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            // Position indexes searchItems, which matches the rows shown after a non-empty result.
            QuickReplyItem quickItem = searchItems.get(position);

            Intent intent = new Intent();
            intent.putExtra("QuickReplyContent", quickItem.getContent());
            setResult(RESULT_OK, intent);
            finish();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
    }

    /**
     * Cancels all pending searches and makes a fresh list, since adding to an unsubscribed
     * SubscriptionList unsubscribes the new subscription at once.
     */
    private void resetSubscriptionList() {
        subscriptionList.unsubscribe();
        subscriptionList = new SubscriptionList();
    }

    private void hideClearButton() {
        // Whitespace-only text counts as blank, so the clear icon stays hidden for it.
        if (StringUtils.isBlank(getSearchText())) {
            deleteSearchContent.setVisibility(View.GONE);
        } else {
            deleteSearchContent.setVisibility(View.VISIBLE);
        }
    }

    private String getSearchText() {
        return searchEditText.getText().toString().trim();
    }

    private void searchQuickReplyByTitle(final String keyword) {
        beforeTime = System.currentTimeMillis();
        searchQuickReplyCount = 0;

        // The database lookup runs inside the observable, so it happens on the IO scheduler chosen
        // below.
        Observable<List<QuickReplyItem>> searchObsFile = Observable.create(subscriber -> {
            final List<QuickReplyItem> quickReplies = getQuickReplyListByTitle(keyword);
            // Skips delivery when the search was cancelled while the query ran.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(quickReplies);
                subscriber.onCompleted();
            }
        });
        Subscription subfileSearchObs = searchObsFile.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<QuickReplyItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(List<QuickReplyItem> quickReplyItems) {
                        // searchItems may be the list the adapter holds, so clearing it also
                        // empties the adapter's data until refresh or setNoSearchResult runs
                        // below.
                        searchItems.clear();

                        // The field may have been cleared while the query ran; the result is then
                        // dropped.
                        if (TextUtils.isEmpty(getSearchText())) {
                            return;
                        }
                        // An empty result shows the no-result placeholder; otherwise the
                        // placeholder is hidden and the rows are shown.
                        if (quickReplyItems.isEmpty()) {
                            setNoSearchResult();
                        } else {
                            searchQuickReplyCount = quickReplyItems.size();
                            searchQuickReplyDefault.setVisibility(View.GONE);
                            searchItems.addAll(quickReplyItems);
                            quickReplySearchAdapter.refresh(searchItems);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        // Registering the subscription lets the next reset or onDestroy cancel it.
        subscriptionList.add(subfileSearchObs);
    }

    private List<QuickReplyItem> getQuickReplyListByTitle(String keyword) {
        // Blank keywords skip the database and yield an empty list.
        if (StringUtils.isBlank(keyword)) {
            return Lists.newArrayList();
        }

        return FollowupDao.getInstance().searchSpeedyReplyByTitle(keyword);
    }

    private void setNoSearchResult() {
        // Leaves the list unsubscribed; each search path calls resetSubscriptionList before adding
        // to it again.
        subscriptionList.unsubscribe();
        quickReplySearchAdapter.refresh(Lists.newArrayList());
        // The placeholder appears only when a non-empty query found nothing; with an empty field
        // the screen stays blank.
        if (TextUtils.isEmpty(getSearchText())) {
            searchQuickReplyDefault.setVisibility(View.GONE);
        } else {
            searchQuickReplyDefault.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running query so no result is delivered to a destroyed screen.
        subscriptionList.unsubscribe();
        subscriptionList = null;
    }

}
