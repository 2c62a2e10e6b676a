/*
 * A labelled single-value input row whose label, hint, value and keyboard are set through small
 * setters rather than from a model. The constructor inflates patient_info_input_view into this
 * layout and binds the label and the EditText. Callers then configure the row and read edits
 * through getValue or the textChanged stream.
 */
package com.welveza.medchart.patientinfo.views;

import android.content.Context;
import android.text.InputFilter;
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
import com.jakewharton.rxbinding.widget.RxTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import rx.Observable;

public class PatientInfoInputView extends RelativeLayout {

    @BindView(R.id.patient_info_field_name)
    TextView fieldName;

    @BindView(R.id.patient_info_field_value)
    EditText fieldValue;

    public PatientInfoInputView(Context context) {
        this(context, null);
    }

    public PatientInfoInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatientInfoInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.patient_info_input_view, this);
        ButterKnife.bind(this, view);
    }

    public String getValue() {
        return String.valueOf(fieldValue.getText());
    }

    public void setValue(String value) {
        fieldValue.setText(value);
    }

    public void setName(String name) {
        fieldName.setText(name);
    }

    public void setValueHint(String hint){
        fieldValue.setHint(hint);
    }

    /**
     * The box ignores focus and forwards its clicks to this row's performClick, so a click
     * listener set on the row also handles taps on the box.
     */
    public void setValueUnFocusable(){
        fieldValue.setFocusable(false);
        fieldValue.setFocusableInTouchMode(false);
        fieldValue.setOnClickListener(v -> {
            performClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setNumberKeyboard() {
        fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Unlike setNumberKeyboard, setRawInputType only changes the keyboard type and installs no
     * digits-only key listener, so non-digit text can still reach the box.
     */
    public void setRawNumberKeyboard() {
        fieldValue.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Replaces every existing filter, including any length limit from the layout, with one length
     * filter; with 16, a 17th character is dropped.
     */
    public void setMaxLength(int maxLength) {
        fieldValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setMultipleLines(){
        fieldValue.setSingleLine(false);
        fieldValue.setLineSpacing(ScreenUtil.dip2px(getContext(), 5), 1f);
    }

    /**
     * skip(1) drops the current text that textChanges emits on subscription, so only later
     * changes, including setValue calls, reach subscribers.
     */
    public Observable<CharSequence> textChanged() {
        return RxTextView.textChanges(fieldValue).skip(1);
    }
}
