package com.drarorel.dossier.views.timeview;

/**
 * Wheel clicked listener interface
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * @param itemIndex index of clicked item
     */
    void onItemClicked(int itemIndex);
}
