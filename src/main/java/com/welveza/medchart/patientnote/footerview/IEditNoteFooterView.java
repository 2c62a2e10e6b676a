/*
 * Contract for reading and replacing the date shown in the note footer.
 */
package com.welveza.medchart.patientnote.footerview;

public interface IEditNoteFooterView {

    String getCourseDate();

    void setCourseDate(String courseDate);
}
