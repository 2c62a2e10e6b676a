/*
 * Loads a user's own posts in pages of 20 and flattens them into one list that mixes year header
 * items with post beans. Only one request is live at a time, because each load cancels the
 * previous subscription before it starts. fromatData groups consecutive posts by year and blanks a
 * post's date label when it repeats the previous post's time; getYearStr supplies the year text.
 */
package com.obleren.userinfoconfig.presenter;

import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.http.ErrorMessageFactory;
import com.obleren.userinfoconfig.http.HttpResponseListOperator;
import com.obleren.userinfoconfig.http.NetworkConnectionException;
import com.obleren.userinfoconfig.http.UserInfoHttpClient;
import com.obleren.userinfoconfig.model.UserInfoPublishItem;
import com.obleren.userinfoconfig.model.UserInfoResultBean;

import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoPublishPresenter implements UserInfoPublishContract.Presenter {
    private UserInfoPublishContract.View mView;
    /**
     * Holds UserInfoPublishItem year headers and UserInfoResultBean posts. Every append ends with
     * a bean, so when the list is not empty its last element is a bean.
     */
    private LinkedList<Object> mainItems;//我的发布列表
    /**
     * The single pending request; each load replaces it.
     */
    private Subscription subscription;
    private int pageIndex = 1;
    private boolean isVisibleToUser = false;
    private boolean isFirst = true;//是否是第一次打开界面

    public UserInfoPublishPresenter(UserInfoPublishContract.View mView) {
        this.mView = mView;
        mainItems = new LinkedList<>();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void start() {
        isFirst = true;
        loadPostFirstPage();
    }


    @Override
    public void loadPostFirstPage() {
        pageIndex = 1;
        mView.showLoading();
        loadPostNextPage();
    }

    @Override
    public void loadPostNextPage() {
        // Cancelling here drops any page still in flight, so only the newest load's response
        // reaches the view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = UserInfoHttpClient.getUserInfoService(HistoryLibUtil.getInstance().getApplicationContext()).getPostList(pageIndex, 20)
                .lift(new HttpResponseListOperator<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            mView.hideLoading();
                            mView.hideEmptyView();
                            mView.hideNetworkErrorView();
                            if (pageIndex == 1) {
                                mainItems.clear();
                            }
                            // An empty first page sends the now-empty list, then shows the empty
                            // view unless the screen is visible and past its first load, in which
                            // case it shows a toast.
                            if ((data.getList() == null || data.getList().size() == 0) && pageIndex == 1) {
                                mView.showPostList(mainItems, pageIndex);
                                if (!isVisibleToUser || isFirst) {
                                    mView.showEmptyView();
                                } else {
                                    mView.showToast(R.string.load_empty);
                                }
                                return;
                            }

                            if (isFirst) {
                                isFirst = false;
                            }
                            if (data.getList() != null) {
                                fromatData(data.getList());
                            }

                            // The view gets the incremented pageIndex, which is the next page to
                            // request: after page 1 it gets 2, and the check below becomes total
                            // <= 20.
                            mView.showPostList(mainItems, ++pageIndex);
                            if (data.getTotalCount() <= ((pageIndex - 1) * 20)) {
                                mView.setCanLoadMore(false);
                            } else {
                                mView.setCanLoadMore(true);
                            }

                        },
                        error -> {
                            mView.hideLoading();
                            mView.setCanLoadMore(true);
                            if (error instanceof NetworkConnectionException || error instanceof UnknownHostException) {
                                //底层--显示网络异常
                                if (isVisibleToUser && isFirst) {
                                    mView.showNetworkErrorView();
                                    return;
                                } else if (isVisibleToUser) {
                                    mView.showToast(R.string.no_net_info);
                                }
                                if (isFirst) {
                                    isFirst = false;
                                }
                            } else {
                                //顶层--显示错误弹框
                                mView.showToast(ErrorMessageFactory.create(error));
                            }
                        });
    }

    /**
     * Appends one page of beans to mainItems. It puts a year header before any bean whose year
     * differs from the bean before it; for the page's first bean, that is the last bean already in
     * the list. Each bean's monthTime is its time without the first five characters, or "" when
     * the time equals the previous bean's, so repeated times show one label.
     */
    private void fromatData(List<UserInfoResultBean> list) {
        for (int i = 0; i < list.size(); i++) {
            UserInfoPublishItem model = new UserInfoPublishItem();
            UserInfoResultBean bean = list.get(i);
            String year = getYearStr(bean.getTime());
            if (i == 0) {
                if (mainItems.size() > 0) {
                    // The cast holds because the list always ends with a bean.
                    if (!year.equals(getYearStr(((UserInfoResultBean) mainItems.get(mainItems.size() - 1)).getTime()))) {
                        // 列表最后一年和第一天年份不一样
                        model.setYear(year);
                        // The time must have at least five characters, or substring throws.
                        bean.setMonthTime(bean.getTime().substring(5));
                        mainItems.add(model);
                        mainItems.add(bean);
                    } else {
                        if (((UserInfoResultBean) mainItems.get(mainItems.size() - 1)).getTime().equals(bean.getTime())) { // 列表最后一天和第一天是同一天
                            bean.setMonthTime("");
                        } else {
                            bean.setMonthTime(bean.getTime().substring(5));
                        }
                        mainItems.add(bean);
                    }
                } else {
                    // An empty list always starts with a year header.
                    model.setYear(year);
                    mainItems.add(model);
                    bean.setMonthTime(bean.getTime().substring(5));
                    mainItems.add(bean);
                }
            } else if (!year.equals(getYearStr(list.get(i - 1).getTime()))) {
                model.setYear(year);
                bean.setMonthTime(bean.getTime().substring(5));
                mainItems.add(model);
                mainItems.add(bean);
            } else {
                // A bean with the same time as the one before it gets an empty label.
                if (!bean.getTime().equals(list.get(i - 1).getTime())) {
                    bean.setMonthTime(bean.getTime().substring(5));
                } else {
                    bean.setMonthTime("");
                }
                mainItems.add(bean);
            }

        }
    }

    /**
     * Returns the text before the first '-', or "" when the time has none, so two times without a
     * dash count as the same year. time must not be null.
     */
    private String getYearStr(String time) {
        String year = "";
        if (time.contains("-")) {
            year = time.split("-")[0];
        }
        return year;
    }

    @Override
    public void destroy() {
        // Cancels the pending request, if any; a later load would start a new one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
