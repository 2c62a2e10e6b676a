/*
 * Searches a medical record library and shows the results page by page. A search starts from the
 * keyboard search key or a pull-to-refresh. Each request calls the HTTP search on an IO thread,
 * parses the JSON there and applies the items on the main thread. itemList is the one list shared
 * by the adapter, the paging maths and the click handlers; the next page index is derived from its
 * size. Scrolling to the last item while idle loads the next page. Every request subscription is
 * collected and cancelled in onDestroy.
 */
package com.drarorel.dossier.activity.mrlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.MRLibSearchAdapter;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibrarySearchModel;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.drarorel.dossier.xinshulinutil.WelvezaError;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.common.collect.Lists;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

/**
 * 病案文库搜索
 */
public class MRLibSearchActivity extends BaseActivity {

  private RecyclerView recyclerView;
  /**
   * The adapter holds this same instance, so it is changed in place with clear and addAll and then
   * notifyDataSetChanged; reassigning it would disconnect the adapter.
   */
  private ArrayList<MRLibrarySearchModel> itemList = Lists.newArrayList();
  private SubscriptionList subscriptionList;
  private SwipeRefreshLayout swipeRefreshLayout;
  private EditText searchEditText;
  private ImageView clearButton;
  private TextView cancelButton;
  private DividerItemDecoration divider;
  private static final int PAGE_SIZE = 20;
  /**
   * One-based page number sent to the server; reset to 1 for a fresh search and recomputed from
   * the list size for load-more.
   */
  private int pageIndex = 1;
  /**
   * Captured only when a fresh search starts, so later pages and analytics keep using that query
   * even if the user has since edited the text.
   */
  private String queryString;
  private LinearLayoutManager linearLayoutManager;
  private Context context;
  private TextView loadMoreProgress;
  private MRLibSearchAdapter adapter;
  /**
   * Latest load-more request, kept so a fresh search can cancel it before a stale page is appended
   * to the new results.
   */
  private Subscription loadMoreSubscription;


  @Override
  protected void onCreate(Bundle savedInstanceStance) {
    super.onCreate(savedInstanceStance);
    context = this;
    subscriptionList = new SubscriptionList();
    // Created before initView because initView attaches it to the RecyclerView.
    adapter = new MRLibSearchAdapter(context, itemList);
    initView();
  }

  private void initView() {
    setContentView(R.layout.activity_mr_lib_search);
    cancelButton = (TextView) findViewById(R.id.search_top_bar_cancel);
    searchEditText = (EditText) findViewById(R.id.search_top_bar_editText);
    searchEditText.setHint(getString(R.string.search_mr_library_by_title_and_content));
    clearButton = (ImageView) findViewById(R.id.search_top_bar_clear_content);
    recyclerView = (RecyclerView) findViewById(R.id.mr_library_search_recycle_view);
    loadMoreProgress = (TextView) findViewById(R.id.mr_library_search_load_more_hint);
    linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(adapter);
    divider = new DividerItemDecoration(context, 1, 0);
    recyclerView.addItemDecoration(divider);
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mr_library_search_swipeRefreshLayout);
    initListener();
  }

  private void initListener() {
    cancelButton.setOnClickListener(v -> {
      finish();
    });
    // afterTextChanged only ever shows the clear button, so this click is the only place it is
    // hidden again.
    clearButton.setOnClickListener(v -> {
      searchEditText.setText("");
      hideClearButton();
      Util.showKeyboard(context);
    });
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (StringUtils.isNotBlank(s.toString())) {
          showClearButton();
        }
      }
    });

    // A blank query is swallowed without a request. With no network the toast is shown but the
    // search still runs, and its failure then arrives through onError.
    searchEditText.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        Util.closeKeyboard(context, cancelButton);
        if (StringUtils.isBlank(getQueryString())) {
          return true;
        }
        if (!NetworkUtil.isNetworkAvailable(XSLApplicationLike.getInstance())) {
          ToastWrapper.showText(getResources().getString(R.string.mr_library_no_net));
        }
        doSearch(false);
        return true;
      }
      return false;
    });

    // Guards against stale positions from a click that arrives after the list was cleared or
    // shrank.
    adapter.setOnItemClickListener(position -> {
      if (itemList == null || itemList.isEmpty() || position >= itemList.size()) {
        return;
      }
      Intent intent = new Intent(context, MRLibDetailActivity.class);
      intent.putExtra("id_key", itemList.get(position).getId());
      intent.putExtra("source_page", MRLibSearchActivity.class.getSimpleName());
      startActivity(intent);

      trackSearchClick(position);
    });

    swipeRefreshLayout.setOnRefreshListener(() -> {
      Util.closeKeyboard(context, cancelButton);
      // doSearch is skipped here, so the spinner the gesture started has to be stopped by hand.
      if (StringUtils.isBlank(getQueryString())) {
        swipeRefreshLayout.setRefreshing(false);
        return;
      }
      if (!NetworkUtil.isNetworkAvailable(XSLApplicationLike.getInstance())) {
        ToastWrapper.showText(getResources().getString(R.string.mr_library_no_net));
      }
      doSearch(false);
    });

    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Image loading is paused only while the finger drags and resumes on settling or idle.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          XSLImageLoader.getInstance().pause();
        } else {
          XSLImageLoader.getInstance().resume();
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
          int bottomItemPosition = itemList.size() - 1;
          if (bottomItemPosition < 0) {
            return;
          }
          // Also reached with 20 or 40 items while a refresh is running; then the "no more" toast
          // is shown even though more pages may exist.
          if (lastItemPosition == bottomItemPosition) {
            if (hasMoreData() && !swipeRefreshLayout.isRefreshing()) {
              startLoadMore();
            } else {
              ToastWrapper.showText(MRLibSearchActivity.this.getString(R.string.mr_library_no_more));
            }
          }
        }
      }
    });
  }

  /**
   * Integer.parseInt throws on a non-numeric id. The catch drops just this analytics event, and
   * the detail screen has already been opened.
   */
  private void trackSearchClick(int index) {
    MRLibrarySearchModel model = itemList.get(index);
    try {
      Map<String, Object> userInfo = new HashMap<>();
      userInfo.put("object_id", "library_list.search");
      userInfo.put("keyvalue", queryString);
      userInfo.put("index", index);
      userInfo.put("mr_id", Integer.parseInt(model.getId()));
      userInfo.put("title", model.getMedicalName());
      MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MR_SEARCH, userInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reports how many items a fresh search returned; load-more pages are not reported.
   */
  private void trackSearch(int size) {
    try {
      Map<String, Object> userInfo = new HashMap<>();
      userInfo.put("object_id", "library_list.search");
      userInfo.put("keyvalue", queryString);
      userInfo.put("return_count", size);
      MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MR_SEARCH, userInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The visible progress hint serves as the in-flight flag for load-more. Example: with 40 items
   * loaded, pageIndex = 40 / 20 + 1 = 3.
   */
  private void startLoadMore() {
    if (loadMoreProgress.getVisibility() == View.VISIBLE) {
      return;
    }
    pageIndex = itemList.size() / PAGE_SIZE + 1;
    doSearch(true);
  }

  /**
   * More pages are assumed only when the list holds a non-zero whole multiple of PAGE_SIZE. For
   * example, 20 or 40 gives true, while 35 gives false because the last page came back short. When
   * the final page is exactly full, the next request returns empty and handleEmptyResult shows the
   * "no more" toast.
   */
  private boolean hasMoreData() {
    if (itemList == null || itemList.isEmpty()
            || itemList.size() < PAGE_SIZE
            || itemList.size() % PAGE_SIZE != 0) {
      return false;
    }
    return true;
  }

  private void doSearch(boolean isLoadMore) {

    // A fresh search cancels any pending load-more first; otherwise that older page could be added
    // after the new first page.
    if (!isLoadMore) {
      queryString = getQueryString();
      resetPageIndex();
      if (loadMoreSubscription != null) {
        loadMoreSubscription.unsubscribe();
        hideLoadMoreProgress();
      }
      swipeRefreshLayout.setRefreshing(true);
    } else {
      showLoadMoreProgress();
    }

    // subscribeOn puts both the HTTP call and the map parse on the IO scheduler, and observeOn
    // moves delivery to the main thread. The unsubscribed check after the blocking call avoids
    // emitting to a cancelled subscriber. A non-successful result is turned into WelvezaError so
    // that it reaches onError.
    Observable<ArrayList<MRLibrarySearchModel>>
            observable =
            Observable.create((Observable.OnSubscribe<String>) subscriber -> {
              String result = HttpServese.searchMRLibrary(queryString, pageIndex, PAGE_SIZE);
              if (subscriber.isUnsubscribed()) {
                return;
              }
              if (HttpJsonResult.isSuccessful(result)) {
                subscriber.onNext(result);
              } else {
                subscriber.onError(new WelvezaError());
              }
              subscriber.onCompleted();
            })
                    .subscribeOn(Schedulers.io())
                    .map(s -> JsonUtil.parseJsonToMRLibSearchItemList(s))
                    .observeOn(AndroidSchedulers.mainThread());

    Subscription subscription = observable.subscribe(new Subscriber<ArrayList<MRLibrarySearchModel>>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        // Both spinners are cleared because either kind of request may have failed.
        ToastWrapper.showText(MRLibSearchActivity.this.getString(R.string.mr_search_error));
        swipeRefreshLayout.setRefreshing(false);
        hideLoadMoreProgress();
      }

      @Override
      public void onNext(ArrayList<MRLibrarySearchModel> items) {
        // Old results stay visible until new ones arrive, because the list is cleared only here
        // and not when the search starts.
        if (!isLoadMore) {
          itemList.clear();
          trackSearch(items.size());
        }
        if (!items.isEmpty()) {
          divider.setColor(Color.GRAY);
        } else {
          // Called before addAll and notifyDataSetChanged, so the adapter still reports the items
          // it showed before this response.
          handleEmptyResult();
        }
        itemList.addAll(items);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        hideLoadMoreProgress();
      }
    });
    // Every request goes into the list for cleanup in onDestroy. Load-more requests are also kept
    // on their own so a fresh search can cancel them.
    subscriptionList.add(subscription);
    if (isLoadMore) {
      loadMoreSubscription = subscription;
    }
  }

  private void handleEmptyResult() {
    // A non-empty adapter means a later page came back empty. Otherwise nothing is shown, so the
    // divider is hidden and the query is echoed in the no-result message.
    if (adapter.getItemCount() > 0) {
      ToastWrapper.showText(getString(R.string.mr_library_no_more));
      divider.setColor(Color.GRAY);
    } else {
      divider.setColor(Color.TRANSPARENT);
      ToastWrapper.showText(String.format(getString(R.string.mr_library_no_search_result), queryString));
    }
  }

  private void showLoadMoreProgress() {
    loadMoreProgress.setVisibility(View.VISIBLE);
  }

  private void hideLoadMoreProgress() {
    loadMoreProgress.setVisibility(View.GONE);
  }

  private void resetPageIndex() {
    pageIndex = 1;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops callbacks from touching the views of a destroyed activity.
    subscriptionList.unsubscribe();
    subscriptionList = null;
  }

  private String getQueryString() {
    // Returns the raw text, whitespace included; callers use StringUtils blank checks to decide
    // whether to search.
    return searchEditText.getText().toString();
  }

  private void showClearButton() {
    clearButton.setVisibility(View.VISIBLE);
  }

  private void hideClearButton() {
    clearButton.setVisibility(View.GONE);
  }
}
