/*
 * Shows the note's date in a footer row and lets the user change it through a date picker. Tapping
 * the date container opens a DateCustomView seeded with the label's current text. Picking a date
 * posts an edit event with code 71 on the default EventBus and then writes the date into the
 * label; cancelling changes nothing. getCourseDate and setCourseDate read and write that same
 * label, so the text shown is the only place the date is kept.
 */
package com.welveza.medchart.patientnote.footerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;

import de.greenrobot.event.EventBus;

public class EditNoteFooterView extends LinearLayout implements IEditNoteFooterView {

    @BindView(R.id.edit_course_date)
    TextView courseDate;
    private Context context;

    public EditNoteFooterView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout to the footer itself;
     * ButterKnife.bind must follow so courseDate is set before onClick or the accessors touch it.
     */
    private void initView() {
        View v = LayoutInflater.from(context).inflate(
                R.layout.edit_course_main_list_footer,this);
        ButterKnife.bind(this, v);
    }

    @OnClick(R.id.edit_course_date_container)
    public void onClick() {
        DateCustomView dateCustomView = new DateCustomView(context);
        dateCustomView.setOnSelectDateListener(
                new DateCustomView.onSelectDateListener() {
                    @Override
                    public void onSelectDate(String data) {
                        EventBus.getDefault()
                                .post(
                                        new EventMessage.EditPatientNoteEventMessage(71));

                        courseDate.setText(data);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // The picker opens with the label's current text as its starting value.
        dateCustomView.showDateTimePicker(courseDate.getText().toString());
    }

    @Override
    public String getCourseDate() {
        return courseDate.getText().toString();
    }

    @Override
    public void setCourseDate(String courseDate) {
        this.courseDate.setText(courseDate);
    }
}
