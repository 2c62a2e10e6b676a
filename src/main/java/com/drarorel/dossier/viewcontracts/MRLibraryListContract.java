/*
 * Defines the two sides of the medical-record library list screen. The View interface is what a
 * presenter calls to redraw the record list, the category selection, the empty layout and the
 * loading indicators. The Presenter interface is what the view calls to load categories, load
 * pages of records, load more and refresh.
 */
package com.drarorel.dossier.viewcontracts;

import com.drarorel.dossier.common.BasePresenter;
import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.model.MRLibCategory;
import com.drarorel.dossier.model.MRLibraryItem;

import java.util.List;
import java.util.Set;

public class MRLibraryListContract
{
    public interface View extends BaseView
    {
        void refreshListView(List<MRLibraryItem> items);

        void setListItemClickStatus(Set<String> idSet, List<MRLibraryItem> selectItemList);

        MRLibCategory getSelectCategory();

        void refreshSelectView();

        void showLoadingProgress();

        void hideLoadingProgress();

        void showLoadMoreProgress();

        void hideLoadMoreProgress();

        void setSelectItemName(String name);

        void hideEmptyLayout();

        void setDividerColor(int color);

        void setCategoryIcon();
    }

    public interface Presenter extends BasePresenter
    {
        void refreshCategoryList(boolean force);

        void refreshMedicalRecordList(boolean resetPage, boolean showLoading, int id, int parentId);

        void onLoadMore();

        void onRefresh();
    }
}
