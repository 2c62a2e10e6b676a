/*
 * Shows a modal wheel picker over three fixed field-type labels, reusing the same dialog layout as
 * the sex picker, and opens on the label equal to the given current type. On confirm, the chosen
 * label goes to the onTypeSelectedListener if one was set through setOnTypeSelectedListener;
 * otherwise it is written straight into the supplied TextView. The dialog closes in both cases.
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
import com.drarorel.dossier.views.timeview.WheelView;

public class TemplateFieldTypePickerView {
    /**
     * Callback that receives the picked label text, not its index.
     */
    public interface onTypeSelectedListener {
        void onTypeSelected(String type);
    }

    private Context context;
    /**
     * Null until setOnTypeSelectedListener is called; it is read when confirm is clicked, not when
     * the dialog opens, so setting it after showType still affects a dialog that is already
     * showing.
     */
    private onTypeSelectedListener listener;
    public TemplateFieldTypePickerView(Context context) {
        this.context = context;
    }
    /**
     * CaseCodeType must be non-null; if it matches no label the wheel starts on index 0. textView
     * is only written when no listener is set.
     */
    public void showType(String title, final TextView textView,
                                String CaseCodeType) {
        final String number[] = { "文本","日期","数字" } ;
        int item = 0;

        for (int i = 0; i < number.length; i++) {
            if (CaseCodeType.equals(number[i])) {
                item = i;
            }
        }
        final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
        View view = LayoutInflater.from(context).inflate(
                R.layout.sex_layout, null, false);
        dialog.setContentView(view);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(title);
        final WheelView wheelView = (WheelView) view
                .findViewById(R.id.dp_01);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(number,
                number.length));
        wheelView.setCurrentItem(item);

        Button OkButton = (Button) view
                .findViewById(R.id.btn_datetime_sure);
        Button cancelButton = (Button) view
                .findViewById(R.id.btn_datetime_cancel);
        OkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTypeSelected(number[wheelView.getCurrentItem()]);
                    dialog.dismiss();
                } else {
                    textView.setText(number[wheelView.getCurrentItem()]);
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    public void setOnTypeSelectedListener(onTypeSelectedListener listener) {
        this.listener = listener;
    }
}
