/*
 * Shows one labelled custom patient field whose value is free text, a number or a date picked from
 * a dialog. The constructor inflates the shared input layout into this view and binds its label
 * and value box. setViewData then fills both and picks the input mode from the field's format
 * code. Edits reach callers through textChanged, and a date picked in the dialog is written into
 * the same box, so it flows out the same way.
 */
package com.welveza.medchart.patientinfo.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.StringUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;

import rx.Observable;

/**
 * Description: 自定义字段框
 */
public class PatientInfoCustomFieldView extends RelativeLayout {
  /**
   * Format codes compared with PatientInfoCustomField.format in setViewData; any other code leaves
   * the box as the layout defines it.
   */
  private static final int TEMPLATE_FIELD_FORMAT_NUMBER = 1;
  private static final int TEMPLATE_FIELD_FORMAT_DATE = 2;
  @BindView(R.id.patient_info_field_name)
  TextView fieldName;
  @BindView(R.id.patient_info_field_value)
  EditText fieldValue;
  private Context context;

  public PatientInfoCustomFieldView(Context context) {
    this(context, null);
  }

  public PatientInfoCustomFieldView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PatientInfoCustomFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.patient_info_input_view, this);
    ButterKnife.bind(this, view);
  }

  public void setViewData(PatientInfoCustomField patientInfoCustomField) {
    fieldName.setText(patientInfoCustomField.fieldName);
    fieldValue.setText(patientInfoCustomField.fieldValue);
    switch (patientInfoCustomField.format) {
      case TEMPLATE_FIELD_FORMAT_DATE:
        fieldValue.setInputType(InputType.TYPE_CLASS_DATETIME);
        // Both focus flags are cleared so a touch never opens the soft keyboard; the box then only
        // changes through the picker that the click listener below opens.
        fieldValue.setFocusableInTouchMode(false);
        fieldValue.setFocusable(false);
        fieldValue.setOnClickListener(v -> {
          showDateTimePicker(fieldValue, fieldValue.getText().toString());
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        break;
      case TEMPLATE_FIELD_FORMAT_NUMBER:
        fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        break;
      default:
        break;

    }
    // setInputType puts the box in single-line mode for the number and date classes, so multi-line
    // is set again afterwards; this runs for every format.
    fieldValue.setSingleLine(false);
  }

  /**
   * textChanges emits the current text as soon as it is subscribed; skip(1) drops that value, so
   * subscribers only see later edits, such as a picked date.
   */
  public Observable<CharSequence> textChanged() {
    return RxTextView.textChanges(fieldValue).skip(1);
  }

  /**
   * Opens the picker on the box's text, or on DateUtil.getTodayStr() when that text is blank; a
   * new DateCustomView is built on every call.
   */
  private void showDateTimePicker(EditText inputText, String time) {
    if (StringUtils.isBlank(time)) {
      time = DateUtil.getTodayStr();
    }
    DateCustomView dateCustomView = new DateCustomView(this.context);
    dateCustomView.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
      @Override
      public void onSelectDate(String selectTime) {
        // Writing the picked string into the box fires the textChanged stream; onCancel below
        // leaves the text as it was.
        inputText.setText(selectTime);
      }

      @Override
      public void onCancel() {
      }
    });
    dateCustomView.showDateTimePicker(time);
  }
}
