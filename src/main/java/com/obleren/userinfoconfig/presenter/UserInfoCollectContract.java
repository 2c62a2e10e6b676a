/*
 * Declares the view and presenter pair for a paged list of collected items. The presenter loads
 * the header types and the pages of items, deletes items and checks their collect status by list
 * position. It then drives the view's loading, empty, network-error, toast and list callbacks.
 */
package com.obleren.userinfoconfig.presenter;

import android.content.Context;

import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.model.UserInfoType;

import java.util.LinkedList;
import java.util.List;

public class UserInfoCollectContract {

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
         * pageNo is the page just loaded, or -1 when UserInfoCollectPresenter shows the list again
         * after a delete.
         */
        void showCollectList(LinkedList<Object> drugList, int pageNo);

        void showHeadView(List<UserInfoType> typeList);

        void hidHeadView();

        void showTimeView();

        void hidTimeView();

        /**
         * position indexes the list last passed to showCollectList.
         */
        void refreshListItem(UserInfoResultViewModel model, int position);

        void refreshDrugFavoriteItem(int position, String newFolderId);
        Context context();
    }

    public interface Presenter {
        void start();

        void setVisibleToUser(boolean visibleToUser);

        void setHistoryType(String type);

        void loadHeadTypeData();

        void loadHistoryFirstPage();

        void loadHistoryNextPage();

        void deleteDrugFavorite(String folderId, int collectId, int position);

        void getCollectStatus(String typeId, String collectId, int position);

        void destroy();
    }
}
