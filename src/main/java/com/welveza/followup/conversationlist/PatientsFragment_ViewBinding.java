/*
 * Binds PatientsFragment's views and click handlers for ButterKnife. The constructor finds each
 * required view in the inflated hierarchy, casts it, and writes it into the fragment's fields. It
 * also installs debouncing click listeners that call goNoMedPatient, goSearch, addPatient and
 * massMessage. unbind reverses all of this by nulling the fields and detaching the listeners, and
 * it throws if called a second time.
 */
package com.welveza.followup.conversationlist;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreRecyclerView;

public class PatientsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null means the bindings are already cleared.
   */
  private PatientsFragment target;

  /**
   * This and the other view fields are kept only so unbind can remove their click listeners.
   */
  private View view7f09028c;

  private View view7f0905f8;

  private View view7f09026b;

  private View view7f090320;

  @UiThread
  public PatientsFragment_ViewBinding(final PatientsFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view has a different type; the message
    // names the field that failed.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
    target.noRecordPatientNumber = Utils.findRequiredViewAsType(source, R.id.no_record_patient_number, "field 'noRecordPatientNumber'", TextView.class);
    // A single lookup serves both the field and the click handler of the no-record banner.
    view = Utils.findRequiredView(source, R.id.followup_no_record_patient_layout, "field 'followupNoRecordPatientLayout' and method 'goNoMedPatient'");
    target.followupNoRecordPatientLayout = Utils.castView(view, R.id.followup_no_record_patient_layout, "field 'followupNoRecordPatientLayout'", RelativeLayout.class);
    view7f09028c = view;
    // DebouncingOnClickListener ignores further clicks posted in quick succession, so a double tap
    // starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNoMedPatient();
      }
    });
    target.patientTotal = Utils.findRequiredViewAsType(source, R.id.patient_total, "field 'patientTotal'", TextView.class);
    target.patientList = Utils.findRequiredViewAsType(source, R.id.patient_list, "field 'patientList'", LoadMoreRecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    // The search bar is bound only as a click target, with its id taken from a different R class.
    view = Utils.findRequiredView(source, com.obleren.R.id.search_bar, "method 'goSearch'");
    view7f0905f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.followup_add_patient, "method 'addPatient'");
    view7f09026b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPatient();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_send_message, "method 'massMessage'");
    view7f090320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.massMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientsFragment target = this.target;
    // A second unbind call fails here rather than nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.noRecordPatientNumber = null;
    target.followupNoRecordPatientLayout = null;
    target.patientTotal = null;
    target.patientList = null;
    target.swipeRefresh = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbind.
    view7f09028c.setOnClickListener(null);
    view7f09028c = null;
    view7f0905f8.setOnClickListener(null);
    view7f0905f8 = null;
    view7f09026b.setOnClickListener(null);
    view7f09026b = null;
    view7f090320.setOnClickListener(null);
    view7f090320 = null;
  }
}
