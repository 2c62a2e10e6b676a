/*
 * Shows a one-wheel picker dialog over a caller-supplied array of strings, with a fixed five-entry
 * variant for number types. Confirming can store the choice under one of two shared-preference
 * keys, chosen by a code. It then delivers the choice either to the registered listener or, when
 * none is set, to a given TextView. The context passed at construction is used for both the dialog
 * and the preferences.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ArrayWheelAdapter;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.views.timeview.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class SinglePickerView {

    /**
     * Same values the confirm handler compares the code against to decide which preference
     * receives the chosen entry.
     */
    public static final String CASE_CODE_1 = "1";
    public static final String CASE_CODE_2 = "2";

    public interface onSelectNumberListener {
        void onSelectNumber(String content);
    }

    /**
     * When set, takes precedence: the confirm handler calls it and returns without touching the
     * TextView.
     */
    private onSelectNumberListener listener;

    public void setOnSelectNumberListener(onSelectNumberListener listener) {
        this.listener = listener;
    }

    private Context context;

    public SinglePickerView(Context context) {
        this.context = context;
    }

    /**
     * Always offers the same five number types; code picks which preference, if any, the
     * confirmation is saved to.
     */
    public void showNumberType(String title, final TextView textView, String text, String code) {
        final String[] START_NUMBER = { "门诊号", "住院号", "床位号", "病案号", "其他编号" };
        showPicker(title, textView, text, code, START_NUMBER);

    }

    /**
     * Passes an empty code, which matches neither preference branch, so nothing is stored.
     */
    public void showPicker(String title, final TextView textView, String text, String[]
                           STATUS) {
        showPicker(title, textView, text, "", STATUS);
    }

    public void showPicker(String title, final TextView textView, String text, final String
            code, final String[] STATUS) {
        int default1 = 0;

        int len = STATUS.length;

        // The wheel starts on the entry equal to text; with repeats the last one wins, and with no
        // match it stays at index 0.
        for (int i = 0; i < len; i++) {
            if (text.equals(STATUS[i])) {
                default1 = i;
            }
        }

        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        View parentView = LayoutInflater.from(context).inflate(R.layout
                .sex_layout, null, false);
        dialog.setContentView(parentView);
        TextView transfer_txt_title = (TextView) parentView.findViewById(R.id.txt_title);
        transfer_txt_title.setText(title);
        final WheelView mtimePick = (WheelView) parentView.findViewById(R.id.dp_01);
        mtimePick.setAdapter(new ArrayWheelAdapter<String>(STATUS, STATUS.length));
        mtimePick.setCurrentItem(default1);

        final Button btn_datetime_sure = (Button) parentView.findViewById(R.id.btn_datetime_sure);
        final Button btn_datetime_cancel = (Button) parentView.findViewById(R.id
                .btn_datetime_cancel);

        btn_datetime_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes "1" and "2" write the selection to separate preferences; any other code,
                // such as the empty one from the shorter overload, stores nothing.
                if (code.equals("1")) {
                    MySharedPreferences.setNuber1(context, STATUS[mtimePick.getCurrentItem()]);
                }
                if (code.equals("2")) {
                    MySharedPreferences.setNuber2(context, STATUS[mtimePick.getCurrentItem()]);
                }

                if (listener != null) {
                    listener.onSelectNumber(STATUS[mtimePick.getCurrentItem()]);
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Without a listener, a null TextView is allowed and the dialog simply closes.
                if (textView != null) {
                    textView.setText(STATUS[mtimePick.getCurrentItem()]);
                }
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn_datetime_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setContentView(parentView);
        dialog.show();
    }
}
