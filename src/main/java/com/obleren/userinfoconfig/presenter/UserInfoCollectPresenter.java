/*
 * Loads a user's collected items into a paged list and reports each result to a view. start loads
 * the header types only in the EPOCKET app, then loads the first page. loadHistoryFirstPage resets
 * pageIndex and hands off to loadHistoryNextPage, which appends up to 20 items per page to
 * mainItems and advances pageIndex only on success. Each request runs on the IO scheduler,
 * delivers on the Android main thread and joins one SubscriptionList, so destroy cancels all of
 * them. mainItems, pageIndex, historyType, preType and isFirst are shared by all the callbacks.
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

public class UserInfoCollectPresenter implements UserInfoCollectContract.Presenter {
    private UserInfoCollectContract.View mView;
    /**
     * Holds only UserInfoResultViewModel items; the positions given to deleteDrugFavorite and
     * getCollectStatus index into this list.
     */
    private LinkedList<Object> mainItems;
    private LinkedList<Object> drugDataSource;
    private SubscriptionList subscriptions;
    /**
     * Header types; loadHeadTypeData replaces this with a new list each time and passes it to the
     * view.
     */
    private List<UserInfoType> typeLists;
    /**
     * The next page to request, counted from 1; it moves forward only when a page arrives.
     */
    private int pageIndex = 1;
    /**
     * The type sent with each list request: "all" in the EPOCKET app, otherwise "medicalCircle",
     * until setHistoryType changes it.
     */
    private String historyType = PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "all" : "medicalCircle";
    /**
     * The type of the list last shown. The negated test with swapped branches gives it the same
     * starting value as historyType, and a failed load compares the two to decide whether to clear
     * the list.
     */
    private String preType=!PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "medicalCircle" : "all";
    /**
     * Set by the view; it decides whether empty and network results appear as toasts.
     */
    private boolean isVisibleToUser = false;
    private boolean isFirst = true;//是否是第一次打开界面

    public UserInfoCollectPresenter(UserInfoCollectContract.View mView) {
        this.mView = mView;
        mainItems = new LinkedList<>();
        drugDataSource = new LinkedList<>();
        subscriptions = new SubscriptionList();
    }

    @Override
    public void start() {
        // start counts as a fresh opening, so the next empty or network-failed first page is not
        // reported by a toast.
        isFirst = true;
        // Resets preType to the app default, which is also historyType's starting value.
        preType = PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "all" : "medicalCircle";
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
    public void setHistoryType(String type) {
        historyType = type;
    }

    @Override
    public void loadHeadTypeData() {
        typeLists = new ArrayList<>();
        // This header request runs beside the list request that start makes right after it;
        // neither waits for the other.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).getCollectType()
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            mView.hideLoading();
                            mView.hideEmptyView();
                            mView.hideNetworkErrorView();
                            // An empty type list hides the header and shows the empty view
                            // instead.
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

                            // Connection failures show the full-screen network error view; any
                            // other error becomes a toast with text from ErrorMessageFactory.
                            if (error instanceof NetworkConnectionException || error instanceof UnknownHostException) {
                                mView.showNetworkErrorView();
                            } else {
                                mView.showToast(ErrorMessageFactory.create(error));
                            }
                        }));
    }

    @Override
    public void loadHistoryFirstPage() {
        // Restarts at page 1; the success handler then clears mainItems before it adds the new
        // page.
        pageIndex = 1;
        mView.showLoading();

        loadHistoryNextPage();
    }

    @Override
    public void loadHistoryNextPage() {
        // Requests page pageIndex of historyType, 20 per page. The callbacks read pageIndex again
        // when the response arrives, not the value that was sent, so pageIndex must not change
        // while a request is pending.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).getCollectList(historyType, pageIndex, 20)
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            mView.hideLoading();
                            // In the EPOCKET app the empty and network-error views are not hidden
                            // here; loadHeadTypeData hides them when its own request succeeds.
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
                            // An empty first page still sends the now-empty list, so old items
                            // disappear. The empty view is shown unless the screen is visible and
                            // already past its first load; then only a toast appears. An empty
                            // later page falls through and adds nothing.
                            if ((data == null || data.getList().size() == 0) && pageIndex == 1) {
                                mView.showCollectList(mainItems, pageIndex);
                                if (!isVisibleToUser || isFirst) {
                                    mView.showEmptyView();
                                } else {
                                    mView.showToast(R.string.load_empty);
                                }
                                return;
                            }

                            // Any non-empty page ends the first-open phase, so later empty results
                            // become toasts.
                            if (isFirst) {
                                isFirst = false;
                            }
                            UserInfoResultViewModel model;
                            for (UserInfoResultBean bean : data.getList()) {
                               // Drug items get style -1 before they are wrapped.
                               if(historyType.equals("drug")){
                                   bean.setStyle(-1);
                               }
                                model = new UserInfoResultViewModel(bean);
                                model.setSourcePage("收藏列表页");
                                mainItems.add(model);
                            }

                            // The view gets the page just loaded, and pageIndex moves on: after
                            // page 1 the view gets 1 and pageIndex becomes 2.
                            mView.showCollectList(mainItems, ++pageIndex - 1);
                            // This compares against the pages loaded so far. With 30 items in
                            // total, after page 1 the check is 30 <= 20, so loading more stays
                            // on.
                            if (data.getTotalCount() <= ((pageIndex - 1) * 20)) {
                                mView.setCanLoadMore(false);
                            } else {
                                mView.setCanLoadMore(true);
                            }

                        },
                        error -> {
                            mView.hideLoading();
                            // pageIndex is not advanced on failure, so the next
                            // loadHistoryNextPage asks for the same page again.
                            mView.setCanLoadMore(true);
                            // If the type has changed since the last first page was shown, the
                            // list is cleared so items of the old type do not stay under the new
                            // one. For example, "all" is shown, the type switches to "drug" and
                            // the request fails: the list empties.
                            if (!preType.equals(historyType)) {
                                preType = historyType;
                                mainItems.clear();
                                mView.showCollectList(mainItems, pageIndex);
                            }
                            if (error instanceof NetworkConnectionException || error instanceof UnknownHostException) {
                                // Outside EPOCKET, a visible first load shows the network error
                                // view, a visible later load shows a toast, and a screen that
                                // isn't visible shows nothing. Every network-error path leaves
                                // isFirst false.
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
                                    // In EPOCKET no network error view is shown here; only a
                                    // visible screen past its first load gets a toast.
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
    public void deleteDrugFavorite(String folderId, int id, int position) {
        // Deletes the item on the server. When the result is true, the item at position is removed
        // locally and the whole list is shown again with page -1.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).collectDeleteFolder(folderId, id)
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            if (data) { //成功
                                // position must still match mainItems when the response arrives;
                                // LinkedList.remove throws for an index out of range.
                                mainItems.remove(position);
                                mView.showCollectList(mainItems, -1);
                            } else {
                                mView.showToast("删除文件夹失败");
                            }
                        },
                        error -> {
                            mView.showToast(ErrorMessageFactory.create(error));
                            error.printStackTrace();
                        }));
    }

    @Override
    public void getCollectStatus(String typeId, String collectId, int position) {
        // Uses the view's Context, not the application Context that the other requests use.
        subscriptions.add(UserInfoHttpClient.getUserInfoService(mView.context()).getCollectStatus(typeId, collectId)
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // LinkedList.get throws for an index out of range, so position must be valid
                    // when the response arrives. Only that item's collect flag changes before its
                    // row is refreshed.
                    if (mainItems != null && mainItems.get(position) != null) {
                        ((UserInfoResultViewModel) mainItems.get(position)).setCollectStatus(res.isCollectStatus());
                        mView.refreshListItem(((UserInfoResultViewModel) mainItems.get(position)), position);
                    }
                }, throwable -> {
                    // Failures are only printed; the row keeps its old status.
                    throwable.printStackTrace();
                }));

    }

    @Override
    public void destroy() {
        // subscriptions is null afterwards, so no load method may be called on this presenter
        // after destroy.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }
}
