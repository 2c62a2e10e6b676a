/*
 * Connects MRDetailHeadShareFragment to its inflated layout: the constructor looks up each view by
 * ID, stores it in the fragment's fields, and installs click and checked-change listeners that
 * forward to the fragment's handlers. The extra View fields keep references to every view that got
 * a listener, so unbind can still detach the listeners after the fragment's fields are cleared.
 * unbind can run only once per binding.
 */
package com.welveza.medchart.detail.share;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MRDetailHeadShareFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the binding as already
   * released.
   */
  private MRDetailHeadShareFragment target;

  private View diagnoseLayoutView;
  private View basicInfoLayoutView;
  private View cbPrivacyInfoView;
  private View cbDiagnoseView;
  private View cbBasicInfoView;
  /**
   * The privacy row has no matching fragment field, so this is the only reference through which
   * its listener can be removed.
   */
  private View privacyInfoLayoutView;

  public MRDetailHeadShareFragment_ViewBinding(final MRDetailHeadShareFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType fails with the given description when the ID is absent from
    // source, so every ID listed here must exist in the layout.
    target.patient_info_root_view = Utils.findRequiredViewAsType(source, R.id.patient_info_root_view, "field 'patient_info_root_view'", LinearLayout.class);
    target.patient_info_content = Utils.findRequiredViewAsType(source, R.id.patient_info_content, "field 'patient_info_content'", LinearLayout.class);
    target.privacy_info_root_view = Utils.findRequiredViewAsType(source, R.id.privacy_info_root_view, "field 'privacy_info_root_view'", LinearLayout.class);
    target.privacy_info_content = Utils.findRequiredViewAsType(source, R.id.privacy_info_content, "field 'privacy_info_content'", LinearLayout.class);
    target.diagnoseContent = Utils.findRequiredViewAsType(source, R.id.diagnose_content, "field 'diagnoseContent'", LinearLayout.class);
    target.diagnoseRootView = Utils.findRequiredViewAsType(source, R.id.diagnose_root_view, "field 'diagnoseRootView'", LinearLayout.class);
    target.basicInfoRootView = Utils.findRequiredViewAsType(source, R.id.basic_info_root_view, "field 'basicInfoRootView'", LinearLayout.class);
    target.listPb = Utils.findRequiredViewAsType(source, R.id.list_pb, "field 'listPb'", LinearLayout.class);
    target.listTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'listTitle'", LinearLayout.class);
    target.listTip = Utils.findRequiredViewAsType(source, R.id.list_tip, "field 'listTip'", FrameLayout.class);
    // The same view serves as the diagnoseLayout field and as the click source for diagnoseClick;
    // it is found once, then cast and kept for unbind.
    view = Utils.findRequiredView(source, R.id.diagnose_layout, "field 'diagnoseLayout' and method 'diagnoseClick'");
    target.diagnoseLayout = Utils.castView(view, R.id.diagnose_layout, "field 'diagnoseLayout'", RelativeLayout.class);
    diagnoseLayoutView = view;
    // The debouncing listener drops further clicks until the current frame finishes, so a rapid
    // double tap toggles the box once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.diagnoseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.basic_info_layout, "field 'basicInfoLayout' and method 'basicInfoClick'");
    target.basicInfoLayout = Utils.castView(view, R.id.basic_info_layout, "field 'basicInfoLayout'", RelativeLayout.class);
    basicInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.basicInfoClick();
      }
    });
    target.basicInfoContentLayout = Utils.findRequiredViewAsType(source, R.id.basic_info_content_layout, "field 'basicInfoContentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cb_privacy_info, "field 'cbPrivacyInfo' and method 'cbCheck'");
    target.cbPrivacyInfo = Utils.castView(view, R.id.cb_privacy_info, "field 'cbPrivacyInfo'", CheckBox.class);
    // Checked-change listeners are not debounced and also fire on programmatic setChecked calls,
    // so the fragment's setCB* methods reach cbCheck too; cbCheck runs before the tracking call,
    // and the isChecked argument is unused.
    cbPrivacyInfoView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.cbCheck();
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_diagnose, "field 'cbDiagnose' and method 'cbCheck'");
    target.cbDiagnose = Utils.castView(view, R.id.cb_diagnose, "field 'cbDiagnose'", CheckBox.class);
    cbDiagnoseView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.cbCheck();
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_basic_info, "field 'cbBasicInfo' and method 'cbCheck'");
    target.cbBasicInfo = Utils.castView(view, R.id.cb_basic_info, "field 'cbBasicInfo'", CheckBox.class);
    cbBasicInfoView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.cbCheck();
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
      }
    });
    // Only a click method is bound here; no fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.privacy_info_layout, "method 'privacyInfoClick'");
    privacyInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyInfoClick();
      }
    });
  }

  @Override
  public void unbind() {
    MRDetailHeadShareFragment target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment fields lets the fragment's null checks detect a destroyed view.
    target.patient_info_root_view = null;
    target.patient_info_content = null;
    target.privacy_info_root_view = null;
    target.privacy_info_content = null;
    target.diagnoseContent = null;
    target.diagnoseRootView = null;
    target.basicInfoRootView = null;
    target.listPb = null;
    target.listTitle = null;
    target.listTip = null;
    target.diagnoseLayout = null;
    target.basicInfoLayout = null;
    target.basicInfoContentLayout = null;
    target.cbPrivacyInfo = null;
    target.cbDiagnose = null;
    target.cbBasicInfo = null;

    // Listeners are removed through the kept references because the fragment fields were just
    // nulled, then the references are dropped.
    diagnoseLayoutView.setOnClickListener(null);
    diagnoseLayoutView = null;
    basicInfoLayoutView.setOnClickListener(null);
    basicInfoLayoutView = null;
    ((CompoundButton) cbPrivacyInfoView).setOnCheckedChangeListener(null);
    cbPrivacyInfoView = null;
    ((CompoundButton) cbDiagnoseView).setOnCheckedChangeListener(null);
    cbDiagnoseView = null;
    ((CompoundButton) cbBasicInfoView).setOnCheckedChangeListener(null);
    cbBasicInfoView = null;
    privacyInfoLayoutView.setOnClickListener(null);
    privacyInfoLayoutView = null;
  }
}
