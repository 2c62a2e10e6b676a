package com.drarorel.dossier.followup.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One day of a CalendarViewPager month: shows the day number, grey when it can't be chosen, and
 * white on a coloured square when selected.
 */
public class CalendarCellView extends TextView {

    private boolean selectable;
    private boolean selectedDay;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setEnabled(selectable);
        refreshColors();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectedDay(boolean selectedDay) {
        this.selectedDay = selectedDay;
        refreshColors();
    }

    public boolean isSelectedDay() {
        return selectedDay;
    }

    private void refreshColors() {
        if (selectedDay) {
            setBackgroundColor(Color.parseColor("#2BA0E8"));
            setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(selectable ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }
}
