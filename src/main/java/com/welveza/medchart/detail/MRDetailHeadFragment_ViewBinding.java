/*
 * Connects MRDetailHeadFragment's view fields and click handlers to the views found by id in an
 * inflated layout, and disconnects them again. The constructor looks up each required view and
 * casts it to the field's type. For each clickable view it keeps the view and installs a
 * DebouncingOnClickListener that calls the fragment's handler. unbind nulls the fields and removes
 * those listeners. The fragment keeps this object as the Unbinder returned by bind and calls
 * unbind in onDestroyView, after which the fragment's view fields are null.
 */
package com.welveza.medchart.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.FlowLayout;

public class MRDetailHeadFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; its being null is how a second unbind is detected.
   */
  private MRDetailHeadFragment target;

  /**
   * Each click view is stored so unbind can remove its listener; patient_info_layout is held only
   * here, since the fragment has no field for it.
   */
  private View switchButtonClickView;
  private View patientTelClickView;
  private View tagLayoutClickView;
  private View diagnoseLayoutClickView;
  private View basicInfoLayoutClickView;
  private View sortAscClickView;
  private View sortDescClickView;
  private View patientInfoLayoutClickView;

  public MRDetailHeadFragment_ViewBinding(final MRDetailHeadFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception naming the described field when the id is absent
    // from the layout or the view has a different type.
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_button, "field 'switchButton' and method 'onSwitchBtnClick'");
    target.switchButton = Utils.castView(view, R.id.switch_button, "field 'switchButton'", TextView.class);
    switchButtonClickView = view;
    // The debouncing listener ignores further taps until the next frame, so for example a double
    // tap starts the target activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSwitchBtnClick();
      }
    });
    target.tagRootView = Utils.findRequiredViewAsType(source, R.id.tag_root_view, "field 'tagRootView'", LinearLayout.class);
    target.diagnoseContent = Utils.findRequiredViewAsType(source, R.id.diagnose_content, "field 'diagnoseContent'", LinearLayout.class);
    target.diagnoseRootView = Utils.findRequiredViewAsType(source, R.id.diagnose_root_view, "field 'diagnoseRootView'", LinearLayout.class);
    target.diagnoseTitle = Utils.findRequiredViewAsType(source, R.id.diagnose_title, "field 'diagnoseTitle'", TextView.class);
    target.basicInfoRootView = Utils.findRequiredViewAsType(source, R.id.basic_info_root_view, "field 'basicInfoRootView'", LinearLayout.class);
    target.basicInformationTitle = Utils.findRequiredViewAsType(source, R.id.basic_information_title, "field 'basicInformationTitle'", TextView.class);
    target.tagList = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'tagList'", FlowLayout.class);
    target.tagTitle = Utils.findRequiredViewAsType(source, R.id.tag_title, "field 'tagTitle'", TextView.class);
    target.listPb = Utils.findRequiredViewAsType(source, R.id.list_pb, "field 'listPb'", LinearLayout.class);
    target.listTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'listTitle'", LinearLayout.class);
    target.listTip = Utils.findRequiredViewAsType(source, R.id.list_tip, "field 'listTip'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.patient_tel, "field 'patientTel' and method 'handlePhoneNumberClick'");
    target.patientTel = Utils.castView(view, R.id.patient_tel, "field 'patientTel'", TextView.class);
    patientTelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.handlePhoneNumberClick();
      }
    });
    target.otherPatientInfoLayout = Utils.findRequiredViewAsType(source, R.id.other_patient_info_layout, "field 'otherPatientInfoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tag_layout, "field 'tagLayout' and method 'onTagClick'");
    target.tagLayout = Utils.castView(view, R.id.tag_layout, "field 'tagLayout'", FrameLayout.class);
    tagLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTagClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.diagnose_layout, "field 'diagnoseLayout' and method 'onDiagnoseClick'");
    target.diagnoseLayout = Utils.castView(view, R.id.diagnose_layout, "field 'diagnoseLayout'", FrameLayout.class);
    diagnoseLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDiagnoseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.basic_info_layout, "field 'basicInfoLayout' and method 'onBasicInfoClick'");
    target.basicInfoLayout = Utils.castView(view, R.id.basic_info_layout, "field 'basicInfoLayout'", FrameLayout.class);
    basicInfoLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBasicInfoClick();
      }
    });
    target.basicInfoContentLayout = Utils.findRequiredViewAsType(source, R.id.basic_info_content_layout, "field 'basicInfoContentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.sort_asc, "field 'sortAsc' and method 'sortAscClick'");
    target.sortAsc = Utils.castView(view, R.id.sort_asc, "field 'sortAsc'", TextView.class);
    sortAscClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortAscClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sort_desc, "field 'sortDesc' and method 'sortDescClick'");
    target.sortDesc = Utils.castView(view, R.id.sort_desc, "field 'sortDesc'", TextView.class);
    sortDescClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sortDescClick();
      }
    });
    // Bound for its click handler only, so no cast or field assignment is made.
    view = Utils.findRequiredView(source, R.id.patient_info_layout, "method 'onPatientInfoClick'");
    patientInfoLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPatientInfoClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared first, so any later unbind hits the
    // IllegalStateException.
    MRDetailHeadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops references to the destroyed view tree; the fragment's null checks
    // in its loading methods depend on this.
    target.patientName = null;
    target.switchButton = null;
    target.tagRootView = null;
    target.diagnoseContent = null;
    target.diagnoseRootView = null;
    target.diagnoseTitle = null;
    target.basicInfoRootView = null;
    target.basicInformationTitle = null;
    target.tagList = null;
    target.tagTitle = null;
    target.listPb = null;
    target.listTitle = null;
    target.listTip = null;
    target.patientTel = null;
    target.otherPatientInfoLayout = null;
    target.tagLayout = null;
    target.diagnoseLayout = null;
    target.basicInfoLayout = null;
    target.basicInfoContentLayout = null;
    target.sortAsc = null;
    target.sortDesc = null;

    // The anonymous listeners capture the fragment, so they are removed to keep the views from
    // holding it and calling handlers after unbind.
    switchButtonClickView.setOnClickListener(null);
    switchButtonClickView = null;
    patientTelClickView.setOnClickListener(null);
    patientTelClickView = null;
    tagLayoutClickView.setOnClickListener(null);
    tagLayoutClickView = null;
    diagnoseLayoutClickView.setOnClickListener(null);
    diagnoseLayoutClickView = null;
    basicInfoLayoutClickView.setOnClickListener(null);
    basicInfoLayoutClickView = null;
    sortAscClickView.setOnClickListener(null);
    sortAscClickView = null;
    sortDescClickView.setOnClickListener(null);
    sortDescClickView = null;
    patientInfoLayoutClickView.setOnClickListener(null);
    patientInfoLayoutClickView = null;
  }
}
