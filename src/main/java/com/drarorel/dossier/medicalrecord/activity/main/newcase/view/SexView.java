/*
 * Shows a modal wheel picker holding two fixed sex labels, opening on the one equal to the current
 * value. Confirming passes the chosen label to the caller's SexTextViewListener and also stores it
 * through MySharedPreferences; cancelling closes the dialog and does neither.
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
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.SexTextViewListener;
import com.drarorel.dossier.views.timeview.OnWheelClickedListener;
import com.drarorel.dossier.views.timeview.WheelView;

/**
 * 性别选择框
 *
 */
public class SexView {


    /**
     * currentSex must be non-null because equals is called on it; title is shown in the layout's
     * title view.
     */
    public static void showSex(String title, final SexTextViewListener listener,

            final Context context, String currentSex) {
        final String[] sex = {"男", "女"};

        // Stays 0, the first label, when currentSex matches neither entry, so an unknown value
        // opens the wheel on the first item.
        int item = 0;

        for (int i = 0; i < sex.length; i++) {
            if (currentSex.equals(sex[i])) {
                item = i;
            }
        }

        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.sex_layout, null, false);
        dialog.setContentView(view);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(title);

        final WheelView dp_01 = (WheelView) view.findViewById(R.id.dp_01);

        dp_01.setAdapter(new ArrayWheelAdapter<String>(sex, sex.length));

        dp_01.setCurrentItem(item);

        // Tapping an item scrolls the wheel to it, so a tap selects without dragging; the value is
        // still only taken when the confirm button is pressed.
        dp_01.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(int itemIndex) {
                dp_01.setCurrentItem(itemIndex);

            }
        });

        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is read at click time, so the label is whatever the wheel shows then;
                // the listener is told before the value is persisted.
                listener.updateSexTextView(sex[ dp_01.getCurrentItem()]);
                MySharedPreferences.setSex(context, sex[ dp_01.getCurrentItem()]);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

}
