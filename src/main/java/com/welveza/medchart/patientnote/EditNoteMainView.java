/*
 * Operations EditNoteActivity implements for the note editor: show attachments with a flag, build
 * the bottom icons, set the title, and expose the hosting Activity.
 */
package com.welveza.medchart.patientnote;

import android.app.Activity;

import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.model.MedicalRecord_Affix;

import java.util.List;

/**
 * 定义编辑病程界面接口
 *
 */
interface EditNoteMainView extends BaseView {

    void showAttachments(List<MedicalRecord_Affix> attachments, int flag);

    void showBottomIcons();

    void setTitle(String title);

    Activity getActivity();

}
