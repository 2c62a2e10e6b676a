/*
 * Declares the view and presenter pair for a paged list of the user's own posts, with no type
 * filter and no header.
 */
package com.obleren.userinfoconfig.presenter;

import android.content.Context;

import java.util.LinkedList;

public class UserInfoPublishContract {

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
         * postList mixes year header items with post items; pageNo is the next page to request.
         */
        void showPostList(LinkedList<Object> postList, int pageNo);

        Context context();
    }

    public interface Presenter {
        void start();

        void setVisibleToUser(boolean visibleToUser);

        void loadPostFirstPage();

        void loadPostNextPage();

        void destroy();
    }
}
