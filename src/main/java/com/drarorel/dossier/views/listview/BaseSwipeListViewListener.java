package com.drarorel.dossier.views.listview;

/**
 * A SwipeListViewListener that does nothing; override the calls that matter.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClickFrontView() {
    }

    @Override
    public void onClickBackView(int item) {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove() {
    }

    @Override
    public void onStartOpen() {
    }

    @Override
    public void onStartClose() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onChoiceChanged() {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    /** -1 keeps the list's own swipe mode. */
    @Override
    public int onChangeSwipeMode() {
        return -1;
    }
}
