package com.obleren.xDesign.alert;

/**
 * Reports a chosen row by its index.
 */
public interface InternalListCallback {

    /**
     * 项目选中回调
     *
     * @param index 选中的下标
     */
    void onItemSelected(int index);
}
