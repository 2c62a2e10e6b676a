/*
 * Callback contract of fifteen methods for list events, all returning void except
 * onChangeSwipeMode, which returns an int; only onClickBackView takes an argument, the int item.
 */
package com.drarorel.dossier.views.listview;

public interface SwipeListViewListener {
    void onDismiss();

    void onClickFrontView();

    void onClickBackView(int item);

    void onOpened();

    void onClosed();

    void onListChanged();

    void onMove();

    void onStartOpen();

    void onStartClose();

    void onFirstListItem();

    void onLastListItem();

    void onChoiceChanged();

    void onChoiceStarted();

    void onChoiceEnded();

    int onChangeSwipeMode();

}
