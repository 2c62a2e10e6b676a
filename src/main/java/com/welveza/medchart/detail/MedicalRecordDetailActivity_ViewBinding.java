/*
 * Connects MedicalRecordDetailActivity's annotated fields and handlers to views. The constructor
 * finds each required view by id under the source view, stores it in the activity, and installs
 * listeners that call onItemClick, onItemLongClick, addNoteClick and followupClick. unbind
 * reverses this by nulling the fields and removing the listeners, and it can run only once.
 */
package com.welveza.medchart.detail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MedicalRecordDetailActivity_ViewBinding implements Unbinder {
  private MedicalRecordDetailActivity target;

  private View noteListView;
  private View addNoteView;
  private View startFollowupView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set.
   */
  public MedicalRecordDetailActivity_ViewBinding(MedicalRecordDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MedicalRecordDetailActivity_ViewBinding(final MedicalRecordDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout, this throws an error whose message names the field and
    // methods that needed the view.
    view = Utils.findRequiredView(source, R.id.note_list, "field 'noteList', method 'onItemClick', and method 'onItemLongClick'");
    target.noteList = Utils.castView(view, R.id.note_list, "field 'noteList'", ListView.class);
    noteListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
        // After the activity handles the tap, the click is also reported to the analytics helper.
        SensorsDataAutoTrackHelper.trackListView(parent, itemView, position);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        return target.onItemLongClick(parent, itemView, position, id);
      }
    });
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_note, "field 'addNote' and method 'addNoteClick'");
    target.addNote = Utils.castView(view, R.id.add_note, "field 'addNote'", TextView.class);
    addNoteView = view;
    // DebouncingOnClickListener drops taps that arrive before an earlier tap has finished being
    // handled, so a quick double tap calls addNoteClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addNoteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_followup, "field 'startFollowup' and method 'followupClick'");
    target.startFollowup = Utils.castView(view, R.id.start_followup, "field 'startFollowup'", TextView.class);
    startFollowupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.followupClick();
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, com.obleren.R.id.root_view, "field 'rootView'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
  }

  /**
   * target is cleared first, so a second call finds it null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    MedicalRecordDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteList = null;
    target.footer = null;
    target.addNote = null;
    target.startFollowup = null;
    target.rootView = null;
    target.topBar = null;

    ((AdapterView<?>) noteListView).setOnItemClickListener(null);
    ((AdapterView<?>) noteListView).setOnItemLongClickListener(null);
    noteListView = null;
    addNoteView.setOnClickListener(null);
    addNoteView = null;
    startFollowupView.setOnClickListener(null);
    startFollowupView = null;
  }
}
