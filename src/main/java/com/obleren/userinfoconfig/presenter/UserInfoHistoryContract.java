/*
 * Declares the view and presenter pair for a paged viewing-history list. The presenter loads the
 * header types and the pages for the type set through setHistoryType. The view shows the list, the
 * empty and network-error states and toasts.
 */
package com.obleren.userinfoconfig.presenter;

import android.content.Context;

import com.obleren.userinfoconfig.model.UserInfoType;

import java.util.LinkedList;
import java.util.List;

public class UserInfoHistoryContract {

    public interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void hideLoading();

        void showEmptyView();

        void hideEmptyView();

        void showToast(int resId);

        void showToast(String msg);

        void showNetworkErrorView();

        void hideNetworkErrorView();

        void setCanLoadMore(boolean canLoadMore);

        /**
         * pageNo is the page just loaded; when a failed load clears the list, the presenter passes
         * the current page index instead.
         */
        void showHistoryList(LinkedList<Object> drugList, int pageNo);

        void showHeadView(List<UserInfoType> typeList);

        void hidHeadView();

        void refreshListItemData(int id, int position);

        Context context();
    }

    public interface Presenter {
        void start();

        void setVisibleToUser(boolean visibleToUser);

        void setHistoryType(String type);

        void loadHeadTypeData();

        void loadHistoryFirstPage();

        void loadHistoryNextPage();

        void destroy();
    }
}
