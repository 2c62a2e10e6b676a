/*
 * Builds the top part of the note editor, made up of a note-type selector, a details text field
 * with speech input, and a container of custom field rows. ButterKnife binds the layout views in
 * initView. Typing or dictating into the details field and picking a type from the drop-down both
 * post edit event code 71 on the default EventBus, so listeners learn that the note changed. Text
 * loaded through setCourseDetails does not raise that event. The presenter attached through
 * setPresenter supplies the list of types shown in the drop-down.
 */
package com.welveza.medchart.patientnote.headerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.StringUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientnote.EditNotePresenter;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomField;
import com.welveza.medchart.patientnote.customfields.EditNoteCustomFieldsView;
import com.welveza.medchart.patientnote.dropdownlist.EditNoteTypeListView;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditNoteHeaderView extends LinearLayout implements IEditNoteHeaderView {

    @BindView(R.id.course_type)
    TextView courseType;
    @BindView(R.id.course_type_icon)
    ImageView courseTypeExpandIcon;
    @BindView(R.id.edit_course_type_container)
    LinearLayout courseTypeContainer;
    @BindView(R.id.course_details_layout)
    TextInputLayout courseDetailsContainer;
    @BindView(R.id.edit_course_custom_field_container)
    LinearLayout customFieldContainer;

    @BindView(R.id.voice_input)
    ImageView voiceInput;

    /**
     * Kept in a field so setCourseDetails can detach and reattach this exact watcher instance.
     */
    private NoteDetailsTextWatcher detailsTextWatcher;
    private EditText detailsEditText;
    /**
     * May be null; onClick then opens the drop-down without loading any types.
     */
    private EditNotePresenter presenter;
    private Context context;
    /**
     * Created on the first voice tap and reused afterwards, so its result listener is set up only
     * once.
     */
    private USCRecognizerDialog recognizer;

    public EditNoteHeaderView(Context context) {
        this(context, null);
    }

    public EditNoteHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.edit_course_main_list_header, this);
        ButterKnife.bind(this, v);
        // The details layout must wrap an EditText, because every later read or write of the
        // details goes through this reference.
        detailsEditText = courseDetailsContainer.getEditText();
        detailsTextWatcher = new NoteDetailsTextWatcher();
        detailsEditText.addTextChangedListener(detailsTextWatcher);
        initGardaRio();
    }

    private void initGardaRio() {
        voiceInput.setOnClickListener(
                v -> {
                    // On Android 6.0 and later, audio and phone-state permissions are checked
                    // first and recognition starts only once they are granted, while a denial does
                    // nothing. Older versions start directly. The context is cast to Activity, so
                    // this view must be created with an Activity context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.checkAudioAndPhoneState((Activity) context,
                                new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        startAudioConvert();
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                });
                    } else {
                        startAudioConvert();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
    }

    final void startAudioConvert() {
        try {
            if (recognizer == null) {
                recognizer = new USCRecognizerDialog(context,
                        getResources().getString(R.string.uscr_api));
                recognizer.setEngine("medical");
                recognizer.setListener(new USCRecognizerDialogListener() {
                    // Inserts each recognised fragment at the cursor, or appends it when there is
                    // no selection (negative start) or the cursor is at or past the end; for
                    // example, with "abc" and the cursor at 1, "X" gives "aXbc", while a cursor at
                    // 3 gives "abcX".
                    @Override public void onResult(String resultString, boolean isLast) {
                        int startPosition = detailsEditText.getSelectionStart();
                        if (startPosition < 0 || startPosition >= detailsEditText.length()) {
                            detailsEditText.append(resultString);
                        } else {
                            detailsEditText.getEditableText().insert(startPosition, resultString);
                        }
                    }

                    @Override public void onEnd(USCError error) {

                    }
                });
            }
            // Sample rate, engine and silence timeouts are applied on every show, not only when
            // the dialog is first created.
            recognizer.setSampleRate(16000);
            recognizer.setEngine("medical");
            recognizer.show();
            recognizer.setVADTimeout(3000,3000);
            // Records one recognition use under a fixed label for analytics.
            MedChartDataAnalyzerHelper.trackRecognize("病程");
        } catch (Throwable throwable) {
            ToastWrapper.showText(getContext().getString(R.string.voice_input_not_work_warning));
            throwable.printStackTrace();
        }
    }

    @Override
    public void setPresenter(EditNotePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds one custom field row from the field's id, name and value; setCustomFields calls this
     * once per entry.
     */
    private EditNoteCustomFieldsView getChartTimeTemplateView(EditNoteCustomField customField) {
        EditNoteCustomFieldsView view = new EditNoteCustomFieldsView(context);
        view.initCustomFields(customField.getFieldId(),
                customField.getFieldName(),
                customField.getFieldValue());
        return view;
    }

    @OnClick(R.id.edit_course_type_container)
    public void onClick() {
        // A new list view and popup are built on every tap, so no drop-down state is kept between
        // openings.
        EditNoteTypeListView listView = new EditNoteTypeListView(context);
        PopupWindow dropdownWindow = new PopupWindow(listView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownWindow.setFocusable(true);
        dropdownWindow.setOutsideTouchable(true);
        dropdownWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the popup arrive as ACTION_OUTSIDE and are consumed by dismissing it;
        // all other events pass through unchanged.
        dropdownWindow.setTouchInterceptor((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dropdownWindow.dismiss();
                return true;
            }
            return false;
        });
        // The arrow flips up when the popup opens and back down on any dismissal, whether by
        // selection or an outside touch.
        dropdownWindow.setOnDismissListener(
                () -> courseTypeExpandIcon.setImageResource(R.drawable.edit_course_arrow_down));
        // Anchored below the type container, shifted down by one pixel.
        PopupWindowCompat.showAsDropDown(dropdownWindow, courseTypeContainer, 0, 1, Gravity.BOTTOM);
        if (null != presenter) {
            listView.setDataSource(presenter.getAllCourseTypes());
        }

        // Picking a type writes it to the label, posts the edit event, then closes the popup,
        // which in turn resets the arrow through the dismiss listener.
        listView.setItemClickListener(
                name -> {
                    this.setCourseType(name);
                    EventBus.getDefault()
                            .post(
                                    new EventMessage.EditPatientNoteEventMessage(71));
                    dropdownWindow.dismiss();
                });

        courseTypeExpandIcon.setImageResource(R.drawable.edit_course_arrow_up);
    }

    @Override
    public String getCourseDetails() {
        // Returns StringUtils.EMPTY_STRING instead of throwing when detailsEditText is null.
        return null == detailsEditText ? StringUtils.EMPTY_STRING : detailsEditText.getText().toString();
    }

    @Override
    public void setCourseDetails(String courseDetails) {
        // The watcher is removed around setText so loading saved details posts no edit event;
        // putting setText outside this pair would mark the note as changed.
        detailsEditText.removeTextChangedListener(detailsTextWatcher);
        detailsEditText.setText(courseDetails);
        detailsEditText.addTextChangedListener(detailsTextWatcher);
    }

    @Override
    public String getCourseType() {
        return courseType.getText().toString();
    }

    @Override
    public void setCourseType(String courseType) {
        this.courseType.setText(courseType);
    }

    @Override
    public List<EditNoteCustomField> getCustomFields() {
        List<EditNoteCustomField> res = new ArrayList<>();
        // Reads each row's id, name and value in display order; a child that is not an
        // EditNoteCustomFieldsView fails the cast, stays null and is skipped.
        for (int i = 0; i < customFieldContainer.getChildCount(); ++i) {
            View childView = customFieldContainer.getChildAt(i);
            EditNoteCustomFieldsView view = null;
            try {
                view = (EditNoteCustomFieldsView) childView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (view != null) {
                res.add(new EditNoteCustomField(view.getFieldId(), view.getFieldName(), view.getFieldValue()));
            }
        }
        return res;
    }

    @Override
    public void setCustomFields(List<EditNoteCustomField> customFields) {
        // Replaces every existing row; the list must not be null, and an empty list leaves the
        // container empty.
        customFieldContainer.removeAllViews();
        for (EditNoteCustomField customField : customFields) {
            EditNoteCustomFieldsView timeTemplateView = getChartTimeTemplateView(customField);
            customFieldContainer.addView(timeTemplateView);
        }
    }

    @Override
    public void showKeyboard() {
        // Focus moves to the details field before the soft keyboard is toggled, so typing lands
        // there.
        detailsEditText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Static, so it holds no reference to the header; each finished text change posts edit event
     * code 71, except while setCourseDetails has it detached.
     */
    private static class NoteDetailsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            EventBus.getDefault()
                    .post(new EventMessage.EditPatientNoteEventMessage(71));
        }
    }
}
