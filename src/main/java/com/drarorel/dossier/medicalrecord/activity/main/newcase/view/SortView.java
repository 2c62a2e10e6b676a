/*
 * Shows a two-wheel dialog for choosing a sorter string. The first wheel holds six sort fields,
 * and only its entry at index 5 uses the second wheel, which then lists five number types. Every
 * other first-wheel entry leaves the second wheel empty. On confirm the chosen sorter is recorded
 * for analytics; only when it differs from the current text is it sent to the listener and saved
 * in shared preferences.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ArrayWheelAdapter;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.views.timeview.OnWheelChangedListener;
import com.drarorel.dossier.views.timeview.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

public class SortView {

    public interface OnSorterChangedListener {
        void onSorterChanged(String sorter);
    }

    public static void show(Context context, String text, OnSorterChangedListener listener) {
        // Row 0 fills the first wheel, row 1 is the number-type list for index 5, and row 2 is an
        // empty list for all other first-wheel entries.
        final String[][] sort2 = {{ "就诊时间",
                "创建时间",
                "更新时间",
                "第一诊断",
                "患者姓名",
                "编号"}, { "门诊号", "住院号", "床位号", "病案号",
                "其他编号"}, {}};
        int default1 = 0;
        Boolean a = true;
        int len = sort2[0].length;
        // A first-wheel entry equal to text becomes the default and clears a; with no match the
        // default stays 0.
        for (int i = 0; i < len; i++) {
            sort2[0][i] = sort2[0][i];
            if (text.equals(sort2[0][i])) {
                default1 = i;
                a = false;
            }
        }
        int r = 0;
        // A non-empty sorter that is not a first-wheel item is a number type under item 5
        if (a && !text.equals("")) {
            default1 = 5;
        }
        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        View parentView = LayoutInflater.from(context).inflate(R.layout
                .depattment_layout, null, false);
        dialog.setContentView(parentView);
        TextView transfer_txt_title = (TextView) parentView.findViewById(R.id.txt_title);
        transfer_txt_title.setText(context.getString(R.string.common_sort_select));
        final WheelView mSortOne = (WheelView) parentView.findViewById(R.id.dp_01);
        mSortOne.setAdapter(new ArrayWheelAdapter<String>(sort2[0], sort2[0].length));
        mSortOne.setCurrentItem(default1);

        final WheelView mSortTwo = (WheelView) parentView.findViewById(R.id.dp_02);
        // r is the index of text in the number-type list, and 0 if text is none of them; for
        // example, text equal to the third number type starts the first wheel at 5 and the second
        // at 2.
        for (int i = 0; i < sort2[1].length; i++) {
            sort2[1][i] = sort2[1][i];
            if (text.equals(sort2[1][i])) {
                r = i;
            }
        }
        // Shows the number types only in that case; empty text or a first-wheel match gets the
        // empty row 2.
        if (a && !text.equals("")) {
            mSortTwo.setAdapter(new ArrayWheelAdapter<String>(sort2[1], sort2[1].length));
        } else {
            mSortTwo.setAdapter(new ArrayWheelAdapter<String>(sort2[2], sort2[2].length));
        }
        mSortTwo.setCurrentItem(r);

        // Keeps the second wheel in step: moving onto index 5 loads the number types at position
        // 0, and any other index empties it.
        mSortOne.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(int newValue) {
                if (newValue == 5) {
                    mSortTwo.setAdapter(new ArrayWheelAdapter<String>(sort2[1], sort2[1].length));
                    mSortTwo.setCurrentItem(0);
                } else {
                    mSortTwo.setAdapter(new ArrayWheelAdapter<String>(sort2[2], sort2[2].length));
                }
            }
        });

        final TextView btn_datetime_sure = (TextView) parentView.findViewById(R.id.btn_datetime_sure);
        final TextView btn_datetime_cancel = (TextView) parentView.findViewById(R.id.btn_datetime_cancel);

        btn_datetime_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sorter;
                // At index 5 the result is read from the number-type list, not from the first
                // wheel's own entry.
                if (mSortOne.getCurrentItem() == 5) {
                    sorter = sort2[1][mSortTwo.getCurrentItem()];
                } else {
                    sorter = sort2[0][mSortOne.getCurrentItem()];
                }
                MedChartDataAnalyzerHelper.trackSortType(sorter);
                // Picking the sorter already in effect skips the listener and the preference
                // write, but the analytics call above still runs.
                if (!sorter.equals(text)) {
                    listener.onSorterChanged(sorter);
                    MySharedPreferences.setSort(context, sorter);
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

        dialog.show();
    }
}
