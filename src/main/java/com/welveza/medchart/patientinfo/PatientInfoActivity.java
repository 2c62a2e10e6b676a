/*
 * Patient information form screen, acting as the view half of a presenter pair. onCreate lays out
 * and labels the fields, then creates a PatientInfoPresenter for the record id passed in the "uid"
 * extra and starts it. Each edit, picker choice, gender tap and save request is forwarded to the
 * presenter. The presenter calls back through the PatientInfoMainView methods here to fill values,
 * show custom fields, toggle the extra section, warn about invalid input or quit. Back key, cancel
 * button and the modified-data dialog all route through presenter.goBack or presenter.doSave
 * rather than finishing directly.
 */
package com.welveza.medchart.patientinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTemplateFieldActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DepartmentView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SinglePickerView;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientinfo.model.PatientInfoCustomField;
import com.welveza.medchart.patientinfo.model.PatientInfoViewModel;
import com.welveza.medchart.patientinfo.views.PatientInfoCustomFieldView;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;
import com.welveza.medchart.patientinfo.views.PatientInfoMoreView;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.List;

public class PatientInfoActivity extends BaseActivity implements PatientInfoPresenter.PatientInfoMainView {
    /**
     * setInitValue compares the view model's gender string against this constant; only an exact
     * match selects the female icon, and any other non-empty value selects male.
     */
    public static final String GENDER_FEMALE = "女";

    @BindView(R.id.edit_course_title)
    TopBarView topBar;
    @BindView(R.id.ocr_hint)
    TextView ocrHint;
    @BindView(R.id.patient_name)
    PatientInfoInputView patientName;
    @BindView(R.id.patient_phone_number)
    PatientInfoInputView phoneNumber;
    @BindView(R.id.patient_birthday)
    PatientInfoInputView patientBirthday;
    @BindView(R.id.patient_id_number)
    PatientInfoInputView patientIdNumber;
    @BindView(R.id.patient_encounter_time)
    PatientInfoInputView patientEncounterTime;
    @BindView(R.id.department)
    PatientInfoInputView department;
    @BindView(R.id.case_code_type_1)
    PatientInfoInputView caseCodeType1;
    @BindView(R.id.case_code_value_1)
    PatientInfoInputView caseCodeValue1;
    @BindView(R.id.case_code_type_2)
    PatientInfoInputView caseCodeType2;
    @BindView(R.id.case_code_value_2)
    PatientInfoInputView caseCodeValue2;
    @BindView(R.id.gender_male)
    ImageView genderMale;
    @BindView(R.id.gender_female)
    ImageView genderFemale;
    @BindView(R.id.patient_age)
    EditText patientAge;
    @BindView(R.id.patient_age_unit)
    TextView ageUnit;
    @BindView(R.id.more_area)
    RelativeLayout moreArea;
    @BindView(R.id.more_toggle)
    TextView moreToggle;
    @BindView(R.id.guide_layout)
    RelativeLayout guideLayout;
    @BindView(R.id.patient_scrollview)
    ScrollView scrollView;
    @BindView(R.id.custom_field_container)
    LinearLayout customFieldContainer;

    /**
     * Created on first use in setMoreViewVisibility and kept, so the same instance is added and
     * removed on every toggle.
     */
    private PatientInfoMoreView moreView;
    private PatientInfoPresenter presenter;
    /**
     * Read from the "uid" extra and used both to start the presenter and to tag save-tracking
     * events; it stays null if the extra is absent.
     */
    private String medicalRecordId;
    /**
     * Filled lazily by getInputMethodManager.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData so that any view callback made while the presenter starts
        // works on a laid-out, labelled screen.
        initView();
        initData();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is assigned in onCreate, so it is non-null here as long as onCreate completed.
        presenter.stop();
    }

    private void initData() {
        presenter = new PatientInfoPresenter(this);
        medicalRecordId = getIntent().getStringExtra("uid");
        presenter.start(medicalRecordId);
    }

    @Override
    public void initListener() {

        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                // Cancel on the top bar takes the same path as the hardware back key in onKeyDown.
                presenter.goBack();
            }

            @Override
            public void rightClick() {
                presenter.doSave();
                // The "createNew" extra, defaulting to false, picks which of the two mode labels
                // is sent with the save event.
                MedChartDataAnalyzerHelper.trackInfoSave(medicalRecordId, "患者信息", "保存按钮",
                        getIntent().getBooleanExtra("createNew", false) ? "新增" : "编辑");
            }
        });

        // textChanges emits the current text as soon as it is subscribed; skip(1) drops that
        // emission so only real edits reach saveAge. The unit label is hidden whenever the age
        // text is blank.
        RxTextView.textChanges(patientAge).skip(1).subscribe(sequence -> {
            ageUnit.setVisibility(StringUtils.isBlank(sequence.toString()) ? View.GONE : View.VISIBLE);
            presenter.saveAge(sequence.toString(), ageUnit.getText().toString());
        });
        patientName.textChanged().subscribe(sequence -> {
            presenter.updateName(sequence.toString());
        });

        phoneNumber.textChanged().subscribe(sequence -> {
            presenter.updateMobile(sequence.toString());
        });

        patientIdNumber.textChanged().subscribe(sequence -> {
            presenter.updateIdNumber(sequence.toString());
        });

        caseCodeValue1.textChanged().subscribe(sequence -> {
            presenter.updateCaseCode1(sequence.toString());
        });

        caseCodeValue2.textChanged().subscribe(sequence -> {
            presenter.updateCaseCode2(sequence.toString());
        });

        // A drag on the scroll area hides the soft keyboard. A throwaway View stands in when
        // nothing has focus, so getWindowToken is not called on null. Returning false leaves the
        // touch to the ScrollView, so scrolling itself still works.
        scrollView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                View focusedView = getCurrentFocus();
                if (focusedView == null) {
                    focusedView = new View(PatientInfoActivity.this);
                }

                InputMethodManager inputMethodManager = getInputMethodManager();
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            return false;
        });
        // Whenever the scroll view's focus state changes, focus is taken away from the field that
        // holds it.
        scrollView.setOnFocusChangeListener((v, hasFocus) -> {
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        });
    }


    private void initView() {
        // The layout has to be set before any of the bound views below are touched.
        setContentView(R.layout.patient_info);

        topBar.setRightSubmitText(getString(R.string.patient_info_save));
        topBar.setTitle(getString(R.string.patient_info));
        topBar.setLeftIConInvisible(false, this);
        topBar.setLeftText(getString(R.string.patient_info_cancel));

        // The last argument is false exactly for the fields opened through pickers in onClick
        // (birthday, encounter time, department and both case code types), so their values cannot
        // be typed in.
        initFieldView(patientName, R.string.patient_info_name, R.string.patient_info_name_hint, true);
        initFieldView(phoneNumber, R.string.patient_info_phone_number, R.string.patient_info_phone_number_hint, true);
        initFieldView(patientBirthday, R.string.patient_info_birthday, R.string.patient_info_birthday_hint, false);
        initFieldView(patientIdNumber, R.string.patient_info_id_number, R.string.patient_info_id_number_hint, true);
        initFieldView(patientEncounterTime, R.string.patient_info_encounter_time, R.string.patient_info_encounter_time_hint, false);
        initFieldView(department, R.string.patient_info_department, R.string.patient_info_department_hint, false);
        initFieldView(caseCodeType1, R.string.patient_info_case_code_type, R.string.patient_info_case_code_type_hint, false);
        initFieldView(caseCodeValue1, R.string.patient_info_case_code, R.string.patient_info_case_code_hint, true);
        initFieldView(caseCodeType2, R.string.patient_info_case_code_type, R.string.patient_info_case_code_type_hint, false);
        initFieldView(caseCodeValue2, R.string.patient_info_case_code, R.string.patient_info_case_code_hint, true);

        phoneNumber.setNumberKeyboard();
        // Phone numbers are capped at 11 characters, names at 20 and ID numbers at 18.
        phoneNumber.setMaxLength(11);
        patientName.setMaxLength(20);
        patientIdNumber.setMaxLength(18);

        caseCodeValue1.setRawNumberKeyboard();
        caseCodeValue2.setRawNumberKeyboard();

        caseCodeValue1.setMaxLength(20);
        caseCodeValue2.setMaxLength(20);

    }

    private void initFieldView(PatientInfoInputView textView, int nameId, int valueHintId, boolean focusable) {
        textView.setName(getString(nameId));
        textView.setValueHint(getString(valueHintId));

        // Fields stay editable by default; only a false flag makes the value unfocusable.
        if (!focusable) {
            textView.setValueUnFocusable();
        }
    }

    private void showDepartment(String defaultDepartment) {
        DepartmentView departmentView = new DepartmentView();
        // A chosen department is written to the field and passed to the presenter at once. The
        // current value is given to the picker as its default.
        departmentView.showDepartment(getString(R.string.patient_info_department_picker_title), department -> {
            this.department.setValue(department);
            presenter.updateDepartment(department);
        }, this, defaultDepartment);
    }

    private void showDateTimePicker(PatientInfoInputView textView, String time, boolean isTime) {
        // A blank stored value opens the picker on today's date; otherwise it opens on the stored
        // value.
        String date = StringUtils.isBlank(time) ? DateUtil.getTodayStr() : time;

        DateCustomView dateCustomView = new DateCustomView(this);
        dateCustomView.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
            @Override
            public void onSelectDate(String date) {
                // The field is not written here; the presenter receives the target view along with
                // the date and decides how to apply it. Cancelling changes nothing.
                presenter.updateDate(textView, date);
            }

            @Override
            public void onCancel() {

            }
        });
        dateCustomView.showDateTimePicker(date, isTime);
    }

    @OnClick({
            R.id.more_toggle_container, R.id.patient_birthday, R.id.patient_age_container,
            R.id.gender_male, R.id.gender_female,
            R.id.patient_encounter_time, R.id.department,
            R.id.case_code_type_1, R.id.case_code_type_2,
            R.id.ocr_hint, R.id.close_guide, R.id.add_custom_field,
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_toggle_container:
                presenter.showOrHideMoreView();
                break;
            case R.id.patient_birthday:
                showDateTimePicker(patientBirthday, patientBirthday.getValue(), false);
                break;
            case R.id.patient_encounter_time:
                showDateTimePicker(patientEncounterTime, patientEncounterTime.getValue(), true);
                break;
            case R.id.gender_male:
                presenter.updateGender(false);
                break;
            case R.id.gender_female:
                presenter.updateGender(true);
                break;
            case R.id.patient_age_container:
                // The keyboard is shown only if the age box actually took focus.
                if (patientAge.requestFocus()) {
                    InputMethodManager inputManager = getInputMethodManager();
                    inputManager.showSoftInput(patientAge, 0);
                }
                break;
            case R.id.department:
                showDepartment(department.getValue());
                break;
            case R.id.case_code_type_1:
                // "1" and "2" tell the picker and the presenter which of the two case code pairs
                // is being changed.
                showCodeTypePicker(caseCodeType1, "1");
                break;
            case R.id.case_code_type_2:
                showCodeTypePicker(caseCodeType2, "2");
                break;
            case R.id.ocr_hint:
                goOcrIntroduce();
                break;
            case R.id.close_guide:
                guideLayout.setVisibility(View.GONE);
                break;
            case R.id.add_custom_field:
                // Custom fields need a logged-in user and a network connection. Each early return
                // records the click itself, because returning skips the tracking call after the
                // switch.
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.showText(getString(R.string.check_net_toast_failed));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }


                MedChartDataAnalyzer.trackPageView("模板管理页", "患者信息页");
                Intent intent = new Intent(PatientInfoActivity.this, ManageTemplateFieldActivity.class);
                intent.putExtra("source_page", PatientInfoActivity.class.getSimpleName());
                startActivity(intent);
                break;
            default:
                break;
        }
        // Every branch that does not return early is recorded here, including ids that fall to the
        // default case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private InputMethodManager getInputMethodManager() {
        if (imm == null) {
            // The service is looked up once and reused by the touch listener and the age container
            // click.
            imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    private void goOcrIntroduce() {
        Intent intent = new Intent(this, OcrInroductionActivity.class);
        startActivity(intent);
    }

    private void showCodeTypePicker(PatientInfoInputView textView, String itemId) {
        SinglePickerView singlePickerView = new SinglePickerView(this);
        // The chosen value is written to the field and to the presenter together.
        singlePickerView.setOnSelectNumberListener(number -> {
            textView.setValue(number);
            presenter.updateCaseCode(number, itemId);
        });
        // The field's current value is passed so the picker can start on it; the second argument
        // is null.
        singlePickerView.showNumberType(getString(R.string.patient_info_code_type_picker_title), null, textView.getValue(), itemId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter decides whether to ask or quit, so the key is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setMoreViewVisibility(boolean isShow) {
        // The presenter is attached once, when the view is first created.
        if (moreView == null) {
            moreView = new PatientInfoMoreView(this);
            moreView.setPresenter(presenter);
        }

        Drawable arrow;
        if (isShow) {
            moreArea.addView(moreView);
            arrow = getResources().getDrawable(R.drawable.edit_course_arrow_up);
        } else {
            moreArea.removeView(moreView);
            arrow = getResources().getDrawable(R.drawable.edit_course_arrow_down);
        }
        // The arrow points up while the section is shown and down while it is hidden; it sits in
        // the trailing (right) drawable slot.
        moreToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    @Override
    public void setInitValue(PatientInfoViewModel viewModel) {
        patientName.setValue(viewModel.getPatientName());
        phoneNumber.setValue(viewModel.getMobile());

        // With an empty gender, neither icon is changed and the layout's own images remain.
        if (!viewModel.isGenderEmpty()) {
            setGenderView(GENDER_FEMALE.equals(viewModel.getGender()));
        }

        patientBirthday.setValue(viewModel.getBirthday());
        // The unit is set before the age text. If the age watcher is already subscribed, the
        // saveAge call triggered by setText then reads the new unit.
        ageUnit.setText(viewModel.getAgeUnit());
        ageUnit.setVisibility(StringUtils.isBlank(viewModel.getAge()) ? View.GONE : View.VISIBLE);
        patientAge.setText(viewModel.getAge());
        patientIdNumber.setValue(viewModel.getIDCardNumber());
        patientEncounterTime.setValue(viewModel.getEncounterTime());
        department.setValue(viewModel.getDepartment());

        caseCodeType1.setValue(viewModel.getCaseCodeType());
        caseCodeValue1.setValue(viewModel.getCaseCode());
        caseCodeType2.setValue(viewModel.getOtherCaseCodeType());
        caseCodeValue2.setValue(viewModel.getOtherCaseCode());
    }

    @Override
    public void showCustomFields(List<PatientInfoCustomField> list) {
        // A null or empty list hides the whole container and leaves its current children alone.
        if (list == null || list.size() == 0) {
            customFieldContainer.setVisibility(View.GONE);
            return;
        }

        customFieldContainer.setVisibility(View.VISIBLE);
        // The first child is kept and any views from an earlier call are removed before
        // rebuilding; for example, with 4 children, removeViews(1, 3) leaves just the first one.
        if (customFieldContainer.getChildCount() > 1) {
            customFieldContainer.removeViews(1, customFieldContainer.getChildCount() - 1);
        }

        for (PatientInfoCustomField field : list) {
            PatientInfoCustomFieldView customFieldView = new PatientInfoCustomFieldView(this);
            customFieldView.setViewData(field);
            // Each view reports edits with its own field.id, so the presenter can tell the custom
            // fields apart.
            customFieldView.textChanged().subscribe(charSequence -> {
                presenter.markCustomFieldsChanged(field.id, charSequence.toString());
            });
            customFieldContainer.addView(customFieldView);
        }
    }

    @Override
    public void doQuit() {
        finish();
    }

    @Override
    public void showModifiedAlert() {
        // The dialog's positive button saves, and the negative button quits without saving.
        DialogUtil.showCommonDialog(PatientInfoActivity.this, "",
                getString(R.string.patient_info_quit_warning),
                getString(R.string.common_cancel),
                getString(R.string.patient_info_save),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        presenter.doSave();
                        // This save is tagged with a different source label from the top bar save,
                        // so the two paths can be told apart.
                        MedChartDataAnalyzerHelper.trackInfoSave(medicalRecordId, "患者信息", "弹窗保存",
                                getIntent().getBooleanExtra("createNew", false) ? "新增" : "编辑");
                    }

                    @Override
                    public void onCancelButtonClick() {
                        doQuit();
                    }
                });
    }

    @Override
    public void setGenderView(boolean isFemale) {
        // The icon without the _normal suffix goes to the chosen gender, and the _normal icon goes
        // to the other one.
        genderMale.setImageDrawable(getResources().getDrawable(
                isFemale ? R.drawable.patient_gender_male_normal : R.drawable.patient_gender_male));
        genderFemale.setImageDrawable(getResources().getDrawable(
                isFemale ? R.drawable.patient_gender_female : R.drawable.patient_gender_female_normal));
    }

    @Override
    public void updateAgeView(String age, String ageUnit) {
        // The unit is updated before the age text, for the same reason as in setInitValue.
        this.ageUnit.setText(ageUnit);
        patientAge.setText(age);
    }

    @Override
    public void warnAgeInvalid() {
        showDialog(getString(R.string.patient_info_warning_age_invalid));
        // The scroll and focus are posted so they run after the current UI work. The form scrolls
        // to the top and focus lands on the age box.
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            patientAge.requestFocus();
        });
    }


    @Override
    public void warnIdNumberInvalid() {
        showDialog(getString(R.string.patient_inf_warning_id_number_invalid));
        scrollView.post(() -> {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            patientIdNumber.requestFocus();
        });
    }

    @Override
    public void warnEmailInvalid() {
        // Unlike the age and ID warnings, the email and phone warnings only show the dialog,
        // without moving the scroll or focus.
        showDialog(getString(R.string.patient_info_warning_email_invalid));
    }

    @Override
    public void warnPhoneNumInvalid() {
        showDialog(getString(R.string.patient_info_warning_phone_num_invalid));
    }

    private void showDialog(String message) {
        // This is an information-only dialog: the cancel text is empty and both callbacks do
        // nothing, so the dialog only closes.
        DialogUtil.showCommonDialog(PatientInfoActivity.this, "",
                message,
                "",
                getString(R.string.common_ok),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                    }

                    @Override
                    public void onCancelButtonClick() {
                    }
                });
    }
}
