package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.RemindDateTextViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date or time picker of a reminder. The pick goes to the screen's
 * {@link RemindDateTextViewListener}: a date as "yyyy-MM-dd", a time as "HH:mm".
 */
public class RemindDateView {

    public void showView(final RemindDateTextViewListener listener, Context context, String title, boolean isDate, String date) {
        Calendar calendar = Calendar.getInstance();
        if (isDate) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            } catch (ParseException | NullPointerException e) {
                // Unreadable text: the picker opens on today.
            }
            DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) ->
                    listener.changeDateTextView(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle(title);
            dialog.show();
        } else {
            TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) ->
                    listener.changeTimeTextView(String.format(Locale.US, "%02d:%02d", hour, minute)),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            dialog.setTitle(title);
            dialog.show();
        }
    }
}
