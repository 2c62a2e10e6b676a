/*
 * Presents a paged list of library items for the category chosen in the view. fetchCategoryList
 * loads categories from the server, caches them in shared preferences and then loads page 0 of the
 * selected category; onRefresh does that when no cache exists and otherwise reloads the current
 * category, while onLoadMore asks for the next page. Requests run on the io scheduler and deliver
 * on the main thread, where the item list and the hasMoreData and isLoading flags change. Every
 * subscription joins one list so stop can cancel them and detach the view.
 */
package com.drarorel.dossier.presenters;

import android.graphics.Color;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibCategory;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.viewcontracts.MRLibraryListContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class MRLibraryListPresenter implements MRLibraryListContract.Presenter {
    /**
     * Page length sent to the server; a list whose size is a multiple of it is treated as possibly
     * having more pages.
     */
    private static final int PAGE_SIZE = 20;
    private MRLibraryListContract.View view;
    /**
     * Items gathered across pages: a fresh load clears it, a load-more appends to it, and the
     * whole list is handed to the view each time.
     */
    private List<MRLibraryItem> mrLibraryItemList;
    private boolean hasMoreData;
    /**
     * Set in refreshMedicalRecordList and cleared only in the list request's onCompleted or
     * onError, so refresh and load-more do not overlap.
     */
    private boolean isLoading;
    private MRLibCategory secondLevelCategory;
    /**
     * Tracks both list and category requests so stop can cancel every one still running.
     */
    SubscriptionList subscriptionList;

    public MRLibraryListPresenter(MRLibraryListContract.View view) {
        mrLibraryItemList = new ArrayList<>();
        this.view = view;
        subscriptionList = new SubscriptionList();
    }

    @Override
    public void start() {}

    public void fetchMedicalRecordList(final int categoryId, final int pageIndex, final int pageSize, final boolean isLoadMore) {
        view.showLoadMoreProgress();
        Subscription subscription = Observable.create((Subscriber<? super String> subscriber) -> {
            JSONObject data = new JSONObject();
            try {
                // The page index is 0-based here but sent plus one; e.g. with 40 items loaded the
                // load-more path computes index 2 and sends 3.
                data.put("pageIndex", pageIndex + 1);
                data.put("categoryId", categoryId);
                data.put("pageSize", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = HttpServese.getMRLibraryList(data.toString());
            // The HTTP call blocks the io thread; if the subscriber was cancelled meanwhile, for
            // example by stop, nothing is emitted.
            if(subscriber.isUnsubscribed()){
                return;
            }
            // A response that HttpJsonResult rejects goes to onError instead of onNext, which
            // shows the no-service toast.
            if(!HttpJsonResult.isSuccessful(response)) {
                subscriber.onError(new Throwable("request failed"));
            } else {
                subscriber.onNext(response);
            }
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> JsonUtil.parseToList(s))
                .subscribe(new Subscriber<List<MRLibraryItem>>(){
                    @Override
                    public void onCompleted() {
                        isLoading = false;
                        view.hideLoadMoreProgress();
                        view.hideLoadingProgress();
                        view.setDividerColor(Color.GRAY);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted is not called after an error, so reset the loading state here
                        isLoading = false;
                        view.hideLoadMoreProgress();
                        view.hideLoadingProgress();
                        view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_lib_no_service));
                    }

                    @Override
                    public void onNext(List<MRLibraryItem> mrLibraryItems) {
                        if (isLoadMore) {
                            // An empty extra page marks the end: hasMoreData becomes false and the
                            // list stays as it was.
                            if (mrLibraryItems.isEmpty()) {
                                hasMoreData = false;
                                view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_library_no_more));
                            }
                            else {
                                mrLibraryItemList.addAll(mrLibraryItems);
                                // Only a full page keeps paging open; e.g. 20 new items give true,
                                // 7 give false.
                                hasMoreData = !mrLibraryItems.isEmpty() && mrLibraryItems.size() % PAGE_SIZE == 0;
                                view.refreshListView(mrLibraryItemList);
                            }

                        } else {
                            // A fresh load replaces the list; a null or empty result leaves it
                            // empty.
                            mrLibraryItemList.clear();
                            if (mrLibraryItems != null && mrLibraryItems.size() > 0) {
                                mrLibraryItemList.addAll(mrLibraryItems);
                            }
                            // Here the flag follows the total size, so 20 items give true, 15 give
                            // false, and an empty list (0 % 20 == 0) gives true.
                            hasMoreData = mrLibraryItemList.size() % PAGE_SIZE == 0;
                            view.refreshListView(mrLibraryItemList);
                        }
                    }
                });

        subscriptionList.add(subscription);

    }

    /**
     * Fetches categories, caches the raw JSON with the request time, has the view rebuild its
     * selector, and loads page 0 of the selected category with the loading indicator shown.
     */
    public void fetchCategoryList() {
        Subscription subscription = Observable.create((Subscriber<? super String> subscriber)-> {
            String response = HttpServese.getMRLibraryCategoryList();
            if(subscriber.isUnsubscribed()){
                return;
            }
            if(!HttpJsonResult.isSuccessful(response)) {
                subscriber.onError(new Throwable("get result failed"));
            }
            subscriber.onNext(response);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoadingProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoadingProgress();
                        view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_lib_fail_to_get_data));
                    }

                    @Override
                    public void onNext(String cateListStr) {
                        // The cache written here is what onRefresh checks to choose between
                        // fetching categories and reloading items.
                        MySharedPreferences.setMRLibCategoryLastRequestTime(System.currentTimeMillis());
                        MySharedPreferences.setMRLibCategoryCache(cateListStr);
                        view.refreshSelectView();
                        MRLibCategory defaultCategory = view.getSelectCategory();
                        if (defaultCategory != null) {
                            view.setSelectItemName(defaultCategory.getName());
                            view.setCategoryIcon(); //更改icon
                            refreshMedicalRecordList(true, false, 0, defaultCategory.getId());
                        }
                    }
                });
        subscriptionList.add(subscription);

    }

    /**
     * Without network, or while a list request runs, only the refresh indicator is hidden and no
     * request starts.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.hideLoadingProgress();
            view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_library_no_net));
            return;
        }

        if (isLoading) {
            view.hideLoadingProgress();
            return;
        }

        // A blank cache means categories were never stored, so they are fetched first and that
        // fetch then loads the items; otherwise page 0 of the selected category is reloaded
        // without the extra loading indicator.
        if (StringUtils.isBlank(MySharedPreferences.getMRLibCategoryCache())) {
            refreshCategoryList(true);

        } else {
            secondLevelCategory = view.getSelectCategory();
            if (secondLevelCategory != null) {
                refreshMedicalRecordList(false, false, 0, secondLevelCategory.getId());
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (hasMoreData) {
            startLoadMore();
        } else {
            view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_library_no_more));
        }
    }

    /**
     * Next-page guard: needs network, no running request and at least one full page loaded; e.g.
     * 40 items ask for page index 2.
     */
    private void startLoadMore() {
        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast(XSLApplicationLike.getInstance().getString(R.string.mr_library_no_net));
            return;
        }
        if (isLoading) {
            return;
        }
        if (mrLibraryItemList.size() < PAGE_SIZE) { //当List中数据量小于20时,不允许加载更多
            ToastWrapper.showText(XSLApplicationLike.getInstance().getString(R.string.mr_library_no_more));
            return;
        }
        secondLevelCategory = view.getSelectCategory();
        if (secondLevelCategory != null) {
            refreshMedicalRecordList(false, true, mrLibraryItemList.size() / PAGE_SIZE, secondLevelCategory.getId());
        }
    }

    /**
     * For load-more the pageIndex argument is recomputed from the list size, and a size that is
     * not a multiple of PAGE_SIZE ends the call with no request; e.g. 45 items stop here, 60
     * request index 3. A fresh load shows the loading indicator only when asked and hides the
     * empty layout.
     */
    @Override
    public void refreshMedicalRecordList(boolean isShowProgress, boolean isLoadMore, int pageIndex, int selCategory) {
        int pageIndexTemp = pageIndex;
        if (isLoadMore) {
            if (mrLibraryItemList.size() % PAGE_SIZE == 0) {
                pageIndexTemp = mrLibraryItemList.size() / PAGE_SIZE;
            } else {
                view.hideLoadingProgress();
                return;
            }
        } else {
            if (isShowProgress) {
                view.showLoadingProgress();
            }
            view.hideEmptyLayout();
        }
        isLoading = true;
        fetchMedicalRecordList(selCategory, pageIndexTemp, PAGE_SIZE, isLoadMore);
    }

    /**
     * true fetches categories from the server; false has the view rebuild its selector from what
     * it already holds and loads page 0 of the selected category.
     */
    @Override
    public void refreshCategoryList(boolean isFirstLoad) {
        if (!isFirstLoad) {
            refreshCategoryListFormCache();

        } else {
            fetchCategoryList();
        }
    }

    private void refreshCategoryListFormCache() {
        view.refreshSelectView();
        MRLibCategory defaultCategory = view.getSelectCategory();
        if (defaultCategory != null) {
            view.setSelectItemName(defaultCategory.getName());
            refreshMedicalRecordList(true, false, 0, defaultCategory.getId());
        }
    }

    /**
     * Detaches the view and unsubscribes every tracked request, so request bodies that check
     * isUnsubscribed emit nothing afterwards.
     */
    @Override
    public void stop() {
        view = null;
        if(subscriptionList != null){
            subscriptionList.unsubscribe();
        }
    }
}
