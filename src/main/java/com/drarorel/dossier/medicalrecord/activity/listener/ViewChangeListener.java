/*
 * Single-method callback that signals a view has changed, carrying no data.
 */
package com.drarorel.dossier.medicalrecord.activity.listener;

public interface ViewChangeListener {
    /**
     * 回调方法
     */
    void viewChanged();
}
