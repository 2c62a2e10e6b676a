/*
 * Wires PatientInfoActivity's views to its fields and to its click handler, following
 * ButterKnife's Unbinder contract. The two-argument constructor looks up each view by id under a
 * root view, casts it to the declared type and stores it on the target. Twelve views also get a
 * debouncing listener, and every one of those listeners forwards the click to the single
 * target.onClick, which must tell the views apart by id. Those twelve views are also kept in this
 * object's own fields so that unbind can detach their listeners after clearing the target's
 * fields. Construct it once the layout is in place; a second call to unbind throws.
 */
package com.welveza.medchart.patientinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.patientinfo.views.PatientInfoInputView;

public class PatientInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind. A null value means the binding has already
   * been released.
   */
  private PatientInfoActivity target;

  /**
   * Each view* field holds a view that received a click listener, so unbind can remove that
   * listener later. Views that are only assigned to target fields are not kept here.
   */
  private View viewOcrHint;

  private View viewGenderMale;

  private View viewGenderFemale;

  private View viewPatientBirthday;

  private View viewPatientEncounterTime;

  private View viewDepartment;

  private View viewCaseCodeType1;

  private View viewCaseCodeType2;

  private View viewPatientAgeContainer;

  private View viewMoreToggleContainer;

  private View viewAddCustomField;

  private View viewCloseGuide;

  /**
   * Uses the window's decor view as the lookup root, so every bound id must be found somewhere in
   * the activity's window hierarchy. Call it only after the content view is set, because a missing
   * id makes the lookup throw.
   */
  public PatientInfoActivity_ViewBinding(PatientInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. An absent id throws IllegalStateException, and the quoted field or
   * method description appears in its message; a view of the wrong class fails in castView.
   * Binding stops at the first failure, and target fields assigned before that point stay set.
   */
  public PatientInfoActivity_ViewBinding(final PatientInfoActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.edit_course_title, "field 'topBar'", TopBarView.class);
    // A view that is both a field and a click source is found once and then cast, so the same
    // instance gets both the field assignment and the listener.
    view = Utils.findRequiredView(source, R.id.ocr_hint, "field 'ocrHint' and method 'onClick'");
    target.ocrHint = Utils.castView(view, R.id.ocr_hint, "field 'ocrHint'", TextView.class);
    viewOcrHint = view;
    // DebouncingOnClickListener passes a click to doClick only when it is not dropped as a rapid
    // repeat, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", PatientInfoInputView.class);
    view = Utils.findRequiredView(source, R.id.gender_male, "field 'genderMale' and method 'onClick'");
    target.genderMale = Utils.castView(view, R.id.gender_male, "field 'genderMale'", ImageView.class);
    viewGenderMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_female, "field 'genderFemale' and method 'onClick'");
    target.genderFemale = Utils.castView(view, R.id.gender_female, "field 'genderFemale'", ImageView.class);
    viewGenderFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.patient_birthday, "field 'patientBirthday' and method 'onClick'");
    target.patientBirthday = Utils.castView(view, R.id.patient_birthday, "field 'patientBirthday'", PatientInfoInputView.class);
    viewPatientBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // patientAge gets no listener of its own. Taps on its age container, bound further down, reach
    // onClick instead.
    target.patientAge = Utils.findRequiredViewAsType(source, R.id.patient_age, "field 'patientAge'", EditText.class);
    target.patientIdNumber = Utils.findRequiredViewAsType(source, R.id.patient_id_number, "field 'patientIdNumber'", PatientInfoInputView.class);
    view = Utils.findRequiredView(source, R.id.patient_encounter_time, "field 'patientEncounterTime' and method 'onClick'");
    target.patientEncounterTime = Utils.castView(view, R.id.patient_encounter_time, "field 'patientEncounterTime'", PatientInfoInputView.class);
    viewPatientEncounterTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.department, "field 'department' and method 'onClick'");
    target.department = Utils.castView(view, R.id.department, "field 'department'", PatientInfoInputView.class);
    viewDepartment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.case_code_type_1, "field 'caseCodeType1' and method 'onClick'");
    target.caseCodeType1 = Utils.castView(view, R.id.case_code_type_1, "field 'caseCodeType1'", PatientInfoInputView.class);
    viewCaseCodeType1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.caseCodeValue1 = Utils.findRequiredViewAsType(source, R.id.case_code_value_1, "field 'caseCodeValue1'", PatientInfoInputView.class);
    view = Utils.findRequiredView(source, R.id.case_code_type_2, "field 'caseCodeType2' and method 'onClick'");
    target.caseCodeType2 = Utils.castView(view, R.id.case_code_type_2, "field 'caseCodeType2'", PatientInfoInputView.class);
    viewCaseCodeType2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.caseCodeValue2 = Utils.findRequiredViewAsType(source, R.id.case_code_value_2, "field 'caseCodeValue2'", PatientInfoInputView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.patient_phone_number, "field 'phoneNumber'", PatientInfoInputView.class);
    target.ageUnit = Utils.findRequiredViewAsType(source, R.id.patient_age_unit, "field 'ageUnit'", TextView.class);
    target.moreArea = Utils.findRequiredViewAsType(source, R.id.more_area, "field 'moreArea'", RelativeLayout.class);
    target.moreToggle = Utils.findRequiredViewAsType(source, R.id.more_toggle, "field 'moreToggle'", TextView.class);
    target.customFieldContainer = Utils.findRequiredViewAsType(source, R.id.custom_field_container, "field 'customFieldContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.patient_scrollview, "field 'scrollView'", ScrollView.class);
    target.guideLayout = Utils.findRequiredViewAsType(source, R.id.guide_layout, "field 'guideLayout'", RelativeLayout.class);
    // These four views only get the click listener and have no field on the target, which is why
    // their description names just the method.
    view = Utils.findRequiredView(source, R.id.patient_age_container, "method 'onClick'");
    viewPatientAgeContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_toggle_container, "method 'onClick'");
    viewMoreToggleContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_custom_field, "method 'onClick'");
    viewAddCustomField = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_guide, "method 'onClick'");
    viewCloseGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears the target reference first, so a second call throws instead of working on fields that
   * are already null. It then nulls every view field on the target and detaches all twelve
   * listeners.
   */
  @Override
  public void unbind() {
    PatientInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.ocrHint = null;
    target.patientName = null;
    target.genderMale = null;
    target.genderFemale = null;
    target.patientBirthday = null;
    target.patientAge = null;
    target.patientIdNumber = null;
    target.patientEncounterTime = null;
    target.department = null;
    target.caseCodeType1 = null;
    target.caseCodeValue1 = null;
    target.caseCodeType2 = null;
    target.caseCodeValue2 = null;
    target.phoneNumber = null;
    target.ageUnit = null;
    target.moreArea = null;
    target.moreToggle = null;
    target.customFieldContainer = null;
    target.scrollView = null;
    target.guideLayout = null;

    // Each anonymous listener captures target, so removing the listeners stops a view that
    // outlives the activity from keeping the activity reachable.
    viewOcrHint.setOnClickListener(null);
    viewOcrHint = null;
    viewGenderMale.setOnClickListener(null);
    viewGenderMale = null;
    viewGenderFemale.setOnClickListener(null);
    viewGenderFemale = null;
    viewPatientBirthday.setOnClickListener(null);
    viewPatientBirthday = null;
    viewPatientEncounterTime.setOnClickListener(null);
    viewPatientEncounterTime = null;
    viewDepartment.setOnClickListener(null);
    viewDepartment = null;
    viewCaseCodeType1.setOnClickListener(null);
    viewCaseCodeType1 = null;
    viewCaseCodeType2.setOnClickListener(null);
    viewCaseCodeType2 = null;
    viewPatientAgeContainer.setOnClickListener(null);
    viewPatientAgeContainer = null;
    viewMoreToggleContainer.setOnClickListener(null);
    viewMoreToggleContainer = null;
    viewAddCustomField.setOnClickListener(null);
    viewAddCustomField = null;
    viewCloseGuide.setOnClickListener(null);
    viewCloseGuide = null;
  }
}
