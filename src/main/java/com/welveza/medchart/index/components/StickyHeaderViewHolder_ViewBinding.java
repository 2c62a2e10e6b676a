/*
 * Binds the sticky header's title, description, order-by text and order-by switch views by id, and
 * nulls them on unbind. Lookups are required and typed, and the holder binds in its constructor,
 * so a row layout lacking one of these ids throws when the holder is created.
 */
package com.welveza.medchart.index.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class StickyHeaderViewHolder_ViewBinding implements Unbinder {
  private StickyHeaderViewHolder target;

  public StickyHeaderViewHolder_ViewBinding(StickyHeaderViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.list_item_header_title, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.list_item_header_description, "field 'descriptionView'", TextView.class);
    target.orderByStatusView = Utils.findRequiredViewAsType(source, R.id.order_by_status_view, "field 'orderByStatusView'", TextView.class);
    target.orderBySwitch = Utils.findRequiredViewAsType(source, R.id.order_by_switch, "field 'orderBySwitch'", ImageView.class);
  }

  @Override
  public void unbind() {
    StickyHeaderViewHolder target = this.target;
    // Guards against unbinding twice, since target becomes null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
    target.orderByStatusView = null;
    target.orderBySwitch = null;
  }
}
