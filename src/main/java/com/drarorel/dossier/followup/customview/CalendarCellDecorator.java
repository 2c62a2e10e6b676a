/*
 * Callback that lets a caller restyle a calendar cell for its date.
 */
package com.drarorel.dossier.followup.customview;

import java.util.Date;

/**
 * @Description: 监听cell状态的接口
 */
public interface CalendarCellDecorator {
    void decorate(CalendarCellView calendarCellView, Date date);

}
