/*
 * Callback that reports a view change together with a list of ImageObjectVO values.
 */
package com.drarorel.dossier.medicalrecord.activity.listener;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.ArrayList;

public interface ViewChangeValueListener {
    /**
     * 回调方法
     */
    void viewChanged(ArrayList<ImageObjectVO> imgDeleteUrl);
}
