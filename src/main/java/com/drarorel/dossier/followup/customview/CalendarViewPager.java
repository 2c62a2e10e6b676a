package com.drarorel.dossier.followup.customview;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month calendar, one page per month from the first to the last selectable day; days outside
 * that range can't be chosen. A tap on a day selects it (a single day at a time) and tells the
 * listener which day was unselected and which selected.
 */
public class CalendarViewPager extends ViewPager {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private final List<Calendar> months = new ArrayList<>();
    private final List<CalendarCellView> cells = new ArrayList<>();
    private Calendar minDate;
    private Calendar maxDate;
    private Date selectedDate;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener onDateSelectedListener;

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the months from minDate to maxDate; both days can be chosen.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        months.clear();
        Calendar month = dayOf(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.after(this.maxDate)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(new MonthAdapter());
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            Calendar day = dayOf(date);
            if (!day.before(minDate) && !day.after(maxDate)) {
                selectedDate = day.getTime();
                for (int i = 0; i < months.size(); i++) {
                    if (months.get(i).get(Calendar.YEAR) == day.get(Calendar.YEAR)
                            && months.get(i).get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                        setCurrentItem(i, false);
                    }
                }
                refreshCells();
            }
            return this;
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void selectDate(Date date) {
        Date old = selectedDate;
        if (selectionMode == SelectionMode.SINGLE && old != null && !old.equals(date)
                && onDateSelectedListener != null) {
            onDateSelectedListener.onDateUnselected(old);
        }
        selectedDate = date;
        refreshCells();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(date);
        }
    }

    private void refreshCells() {
        for (CalendarCellView cell : cells) {
            cell.setSelectedDay(cell.getTag() != null && cell.getTag().equals(selectedDate));
        }
    }

    private View buildMonth(Calendar month) {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        Calendar day = (Calendar) month.clone();
        // Weeks start on Sunday; the first row begins with the month's first weekday.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                CalendarCellView cell = new CalendarCellView(context);
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    final Date date = day.getTime();
                    cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                    cell.setTag(date);
                    cell.setSelectable(!day.before(minDate) && !day.after(maxDate));
                    cell.setSelectedDay(date.equals(selectedDate));
                    cell.setOnClickListener(v -> selectDate(date));
                    cells.add(cell);
                }
                week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            page.addView(week);
        }
        return page;
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = buildMonth(months.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewGroup page = (ViewGroup) object;
            for (int i = 0; i < page.getChildCount(); i++) {
                ViewGroup week = (ViewGroup) page.getChildAt(i);
                for (int j = 0; j < week.getChildCount(); j++) {
                    cells.remove(week.getChildAt(j));
                }
            }
            container.removeView(page);
        }
    }
}
