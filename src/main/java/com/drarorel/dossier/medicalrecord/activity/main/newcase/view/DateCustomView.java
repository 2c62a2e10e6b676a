package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally time) picker of the record forms. It opens on the date of the given text,
 * or today when that can't be read, and hands the pick to its listener as "yyyy-MM-dd", or
 * "yyyy-MM-dd HH:mm" when a time is asked for too.
 */
public class DateCustomView {

    public interface onSelectDateListener {
        void onSelectDate(String date);

        void onCancel();

        default void onSelectAge(String age) {
        }
    }

    private final Context context;
    private onSelectDateListener listener;

    public DateCustomView(Context context) {
        this.context = context;
    }

    public void setOnSelectDateListener(onSelectDateListener listener) {
        this.listener = listener;
    }

    public void setonSelectDateListener(onSelectDateListener listener) {
        setOnSelectDateListener(listener);
    }

    public void showDateTimePicker(String date) {
        showDateTimePicker(date, false);
    }

    public void showDateTimePicker(String date, final boolean isTime) {
        final Calendar calendar = Calendar.getInstance();
        try {
            String pattern = date != null && date.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
        } catch (ParseException | NullPointerException e) {
            // Unreadable or blank text: the picker opens on today.
        }
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            if (isTime) {
                new TimePickerDialog(context, (timeView, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    select("yyyy-MM-dd HH:mm", calendar);
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                select("yyyy-MM-dd", calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        dialog.show();
    }

    private void select(String pattern, Calendar calendar) {
        if (listener != null) {
            listener.onSelectDate(new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime()));
        }
    }
}
