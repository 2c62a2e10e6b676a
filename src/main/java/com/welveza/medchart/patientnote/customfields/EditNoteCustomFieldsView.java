/*
 * Shows one custom note field as a titled text input and reports user edits through EventBus. The
 * layout is inflated into the view itself, and ButterKnife binds its two children. After that,
 * every text change posts an EditPatientNoteEventMessage. initCustomFields fills the field without
 * posting, and the getters read back id, title and text.
 */
package com.welveza.medchart.patientnote.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.greenrobot.event.EventBus;

/**
 * 自定义病历栏目
 */
public class EditNoteCustomFieldsView extends RelativeLayout {

  @BindView(R.id.custom_field_value)
  TextInputEditText customFieldValue;
  @BindView(R.id.custom_field_title)
  TextInputLayout customFieldTitle;

  /**
   * Shared by init and initCustomFields so the same watcher instance can be removed and added
   * again.
   */
  private FieldValueTextWatcher fieldValueTextWatcher;

  private String fieldId;

  public EditNoteCustomFieldsView(Context context) {
    this(context, null);
  }

  public EditNoteCustomFieldsView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditNoteCustomFieldsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View customFieldsView = inflater.inflate(R.layout.chart_timeline_template_view_layout, this);

    ButterKnife.bind(this, customFieldsView);

    fieldValueTextWatcher = new FieldValueTextWatcher();
    customFieldValue.addTextChangedListener(fieldValueTextWatcher);
  }

  /**
   * Static, so it holds no reference to the view; it posts the same message for every change,
   * whatever the text.
   */
  private static class FieldValueTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Posted after each change, deletions included.
      EventBus.getDefault().post(new EventMessage.EditPatientNoteEventMessage(71));
    }
  }

  public void initCustomFields(String fieldId, String fieldName, String contentText) {
    this.fieldId = fieldId;
    customFieldTitle.setHint(fieldName);
    // The watcher is detached while the saved text is set, so filling the field posts no edit
    // event; it is attached again right after.
    customFieldValue.removeTextChangedListener(fieldValueTextWatcher);

    customFieldValue.setText(contentText);

    customFieldValue.addTextChangedListener(fieldValueTextWatcher);
  }

  public String getFieldId() {
    return fieldId;
  }

  /**
   * The title is stored as the input layout's hint, so it is read back from there; a missing hint
   * yields an empty string.
   */
  public String getFieldName() {
    CharSequence fieldName = customFieldTitle.getHint();
    return fieldName == null ? "" : fieldName.toString();
  }

  public String getFieldValue() {
    return customFieldValue.getText().toString();
  }
}
