/*
 * Wires PatientItemView to its row layout. The constructor looks up each required view, assigns it
 * to the holder's fields, and routes root-view clicks to goChatActivity. unbind clears those
 * fields and the click listener, and may run only once.
 */
package com.welveza.followup.conversationlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obleren.R;

public class PatientItemView_ViewBinding implements Unbinder {
  private PatientItemView target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View rootView;

  public PatientItemView_ViewBinding(final PatientItemView target, View source) {
    this.target = target;

    View view;
    // Throws with this description in the message if the layout lacks the view, naming both the
    // field and the click method that need it.
    view = Utils.findRequiredView(source, R.id.root_view, "field 'rootView' and method 'goChatActivity'");
    target.rootView = Utils.castView(view, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    rootView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap opens the chat once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goChatActivity();
      }
    });
    target.patientIcon = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.patient_icon, "field 'patientIcon'", ImageView.class);
    target.patientName = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.patient_name, "field 'patientName'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.patientNoReadMsgCount = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.patient_no_read_msg_count, "field 'patientNoReadMsgCount'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.message_time, "field 'messageTime'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientItemView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.patientIcon = null;
    target.patientName = null;
    target.message = null;
    target.patientNoReadMsgCount = null;
    target.messageTime = null;

    // Removing the listener drops the view's reference to the holder through the click callback.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
