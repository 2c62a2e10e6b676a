/*
 * Fills the fragment's view fields from the inflated layout and clears them again. The constructor
 * looks up each id in the source view and fails if a view is missing or has the wrong type; the
 * field name is given in the error message. unbind nulls the same fields once, so the fragment
 * must call it at most once per binding.
 */
package com.welveza.medchart.index;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.welveza.medchart.index.components.MedicalRecordsHeader;
import com.welveza.views.LoadMoreRecyclerView;

public class MedicalRecordsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks this binding as already cleared.
   */
  private MedicalRecordsFragment target;

  /**
   * Views are looked up by id in the given source view, so source must be the inflated fragment
   * layout that contains all eleven ids.
   */
  public MedicalRecordsFragment_ViewBinding(MedicalRecordsFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.medical_records_header, "field 'header'", MedicalRecordsHeader.class);
    target.searchBar = Utils.findRequiredViewAsType(source, com.obleren.R.id.search_bar, "field 'searchBar'", ViewGroup.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.medical_records_banner, "field 'banner'", ConvenientBanner.class);
    // bannerContainer and bannerClose are declared as plain View, so only presence is checked for
    // them, not type.
    target.bannerContainer = Utils.findRequiredView(source, R.id.banner_container, "field 'bannerContainer'");
    target.bannerClose = Utils.findRequiredView(source, R.id.banner_close, "field 'bannerClose'");
    target.syncTitle = Utils.findRequiredViewAsType(source, R.id.sync_title, "field 'syncTitle'", TextView.class);
    target.syncProgressLayout = Utils.findRequiredViewAsType(source, R.id.sync_progress_layout, "field 'syncProgressLayout'", RelativeLayout.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.medicalRecordsList = Utils.findRequiredViewAsType(source, R.id.medical_records_list2, "field 'medicalRecordsList'", LoadMoreRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, com.obleren.R.id.root_view, "field 'rootView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MedicalRecordsFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the delayed callbacks in the fragment detect that the views are
    // gone.
    target.header = null;
    target.searchBar = null;
    target.banner = null;
    target.bannerContainer = null;
    target.bannerClose = null;
    target.syncTitle = null;
    target.syncProgressLayout = null;
    target.swipeRefresh = null;
    target.medicalRecordsList = null;
    target.emptyView = null;
    target.rootView = null;
  }
}
