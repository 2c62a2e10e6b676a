package com.welveza.medchart.views;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表滚动监听：根据首个可见条目的位置和偏移判断手指上滑（内容向上）还是下滑，
 * 分别回调 {@link #onScrollUp()} 和 {@link #onScrollDown()}
 */
public abstract class ListViewOnScrollListener implements AbsListView.OnScrollListener {

  private AbsListView listView;
  private int lastFirstVisibleItem;
  private int lastTop;

  public void setListView(ListView listView) {
    this.listView = listView;
  }

  protected abstract void onScrollUp();

  protected abstract void onScrollDown();

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    AbsListView list = listView != null ? listView : view;
    if (list == null || visibleItemCount == 0) {
      return;
    }
    View first = list.getChildAt(0);
    int top = first == null ? 0 : first.getTop();
    if (firstVisibleItem == lastFirstVisibleItem) {
      if (top < lastTop) {
        onScrollUp();
      } else if (top > lastTop) {
        onScrollDown();
      }
    } else if (firstVisibleItem > lastFirstVisibleItem) {
      onScrollUp();
    } else {
      onScrollDown();
    }
    lastFirstVisibleItem = firstVisibleItem;
    lastTop = top;
  }
}
