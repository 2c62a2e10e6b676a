/*
 * Loads a user's viewing history into a paged list for a view, 20 items per page. start loads the
 * header types only in the EPOCKET app, then loads page 1. loadHistoryNextPage wraps each result
 * in a UserInfoResultViewModel tagged with the current type, appends it to mainItems and advances
 * pageIndex; a failure leaves pageIndex as it was. All requests join one SubscriptionList, which
 * destroy cancels.
 */
package com.obleren.userinfoconfig.presenter;

import com.obleren.base.utils.PackageUtil;
import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.http.ErrorMessageFactory;
import com.obleren.userinfoconfig.http.HttpResponseListOperator;
import com.obleren.userinfoconfig.http.NetworkConnectionException;
import com.obleren.userinfoconfig.http.UserInfoHttpClient;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.model.UserInfoType;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public class UserInfoHistoryPresenter implements UserInfoHistoryContract.Presenter {
    private UserInfoHistoryContract.View mView;
    private LinkedList<Object> mainItems;
    private SubscriptionList subscriptions;
    /**
     * Has no default: it is null until setHistoryType is called, and it is passed with each list
     * request as it stands.
     */
    private String historyType;
    private List<UserInfoType> typeLists;
    private int pageIndex = 1;
    /**
     * The type of the list last shown, set when a first page arrives, so a failed load can tell
     * whether the requested type changed.
     */
    private String preType = "medicalCircle";
    private boolean isVisibleToUser = false;
    private boolean isFirst = true;//是否是第一次打开界面

    public UserInfoHistoryPresenter(UserInfoHistoryContract.View mView) {

        this.mView = mView;
        mainItems = new LinkedList<>();
        subscriptions = new SubscriptionList();
        typeLists = new ArrayList<>();
    }


    @Override
    public void start() {
        // Marks a fresh opening, so the first visible network failure outside EPOCKET shows the
        // error view rather than a toast.
        isFirst = true;
        if (PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)) {
            loadHeadTypeData();
        }
        loadHistoryFirstPage();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void loadHeadTypeData() {
        typeLists = new ArrayList<>();
        // Unlike the list request, this success path does not hide the loading indicator.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).getViewHistoryType()
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            mView.hideEmptyView();
                            mView.hideNetworkErrorView();
                            if (data == null || data.size() == 0) {
                                mView.hidHeadView();
                                mView.showEmptyView();
                            } else {
                                if (typeLists != null) {
                                    typeLists.clear();
                                }
                                typeLists.addAll(data);
                                mView.showHeadView(typeLists);
                            }
                        },
                        error -> {

                            // Connection failures show the network error view; other errors become
                            // a toast from ErrorMessageFactory.
                            if (error instanceof NetworkConnectionException || error instanceof UnknownHostException) {
                                mView.showNetworkErrorView();
                            } else {
                                mView.showToast(ErrorMessageFactory.create(error));
                            }
                        }));
    }


    @Override
    public void loadHistoryFirstPage() {
        // Restarts at page 1; the success handler then clears mainItems.
        pageIndex = 1;
        mView.showLoading();
        loadHistoryNextPage();
    }

    @Override
    public void loadHistoryNextPage() {
        // The callbacks read pageIndex and historyType when the response arrives, not the values
        // that were sent.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).getViewHistoryList(historyType, pageIndex, 20)
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            mView.hideLoading();
                            // In the EPOCKET app these views are not hidden here; loadHeadTypeData
                            // hides them when it succeeds.
                            if(!PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)){
                                mView.hideEmptyView();
                                mView.hideNetworkErrorView();
                            }
                            // A first page replaces the whole list and records its type in
                            // preType.
                            if (pageIndex == 1) {
                                mainItems.clear();
                                preType = historyType;
                            }
                            // An empty first page always shows the empty view, after the now-empty
                            // list is sent; a visible screen past its first load also gets a
                            // toast.
                            if ((data.getList() == null || data.getList().size() == 0) && pageIndex == 1) {
                                if (isVisibleToUser && !isFirst) {
                                    mView.showToast(R.string.load_empty);
                                }
                                mView.showHistoryList(mainItems, pageIndex);
                                mView.showEmptyView();
                                return;
                            }

                            if (isFirst) {
                                isFirst = false;
                            }
                            UserInfoResultViewModel model;
                            // A null list on a later page adds nothing, but pageIndex still
                            // advances below.
                            if (data.getList() != null) {
                                for (UserInfoResultBean bean : data.getList()) {
                                    model = new UserInfoResultViewModel(bean);
                                    model.setSourcePage("历史列表页");
                                    // Each item records the type it was loaded under.
                                    model.setItemType(historyType);
                                    mainItems.add(model);
                                }
                            }

                            // Passes the page just loaded and advances pageIndex. After page 2,
                            // the view gets 2 and pageIndex is 3, so the check below is total <=
                            // 40.
                            mView.showHistoryList(mainItems, ++pageIndex - 1);
                            if (data.getTotalCount() <= ((pageIndex - 1) * 20)) {
                                mView.setCanLoadMore(false);
                            } else {
                                mView.setCanLoadMore(true);
                            }

                        },
                        error -> {
                            mView.hideLoading();
                            // pageIndex stays as it was, so the next load retries the same page.
                            mView.setCanLoadMore(true);
                            // This comparison handles null because historyType can be null. A type
                            // change since the last first page was shown clears the list.
                            if (preType == null ? historyType != null : !preType.equals(historyType)) {
                                preType = historyType;
                                mainItems.clear();
                                mView.showHistoryList(mainItems, pageIndex);
                            }
                            if (error instanceof NetworkConnectionException || error instanceof UnknownHostException) {
                                // Outside EPOCKET: a visible first load shows the network error
                                // view, a visible later load shows a toast, and otherwise nothing
                                // is shown. Each network-error path leaves isFirst false.
                                if(!PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)){
                                    //底层--显示网络异常
                                    if (isVisibleToUser && isFirst) {
                                        mView.showNetworkErrorView();
                                        if (isFirst) {
                                            isFirst = false;
                                        }
                                    } else if (isVisibleToUser && !isFirst) {
                                        mView.showToast(R.string.no_net_info);
                                    }else {
                                        if (isFirst) {
                                            isFirst = false;
                                        }
                                    }
                                }else {
                                    // In EPOCKET only a visible screen past its first load gets a
                                    // toast; the network error view is never shown here.
                                    if (isVisibleToUser && !isFirst) {
                                        mView.showToast(R.string.no_net_info);
                                    }

                                    if (isFirst) {
                                        isFirst = false;
                                    }
                                }
                            } else {
                                //顶层--显示错误弹框
                                mView.showToast(ErrorMessageFactory.create(error));
                            }
                        }));
    }


    @Override
    public void setHistoryType(String type) {
        historyType = type;
    }

    @Override
    public void destroy() {
        // subscriptions is null afterwards, so no load method may be called again.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }
}
