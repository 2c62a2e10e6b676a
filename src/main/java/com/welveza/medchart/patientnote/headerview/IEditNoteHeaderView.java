/*
 * Contract for the note editor header: read and replace the note type, details text and custom
 * fields, attach the presenter, and show the keyboard.
 */
package com.welveza.medchart.patientnote.headerview;

import com.welveza.medchart.patientnote.EditNotePresenter;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;

import java.util.List;

public interface IEditNoteHeaderView {

    void setPresenter(EditNotePresenter presenter);

    String getCourseDetails();

    void setCourseDetails(String courseDetails);

    String getCourseType();

    void setCourseType(String courseType);

    List<EditNoteCustomField> getCustomFields();

    void setCustomFields(List<EditNoteCustomField> customField);

    void showKeyboard();
}
