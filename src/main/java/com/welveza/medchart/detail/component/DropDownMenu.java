/*
 * Shows a drop-down popup under an anchor view with share, remind, delete and cooperation entries,
 * and forwards each tap to a MenuCallback. showMenu builds a new PopupWindow only when none is
 * showing and keeps it in a field, which dismissMenu and isShowing read. The callback must be
 * non-null, because every item handler and the dismiss listener call it.
 */
package com.welveza.medchart.detail.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 点击更多  弹出菜单
 */

public class DropDownMenu {

    private PopupWindow popupWindow;
    public void showMenu(Context mContext, View anchor, MenuCallback callback, boolean hasColaborator) {
        // A second call while the menu is visible returns at once, so repeated taps on the anchor
        // never stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View popupView = LayoutInflater.from(mContext).inflate(R.layout.case_more, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        TextView more_share = (TextView) popupView.findViewById(R.id.case_more_share);
        TextView more_remind = (TextView) popupView.findViewById(R.id.case_more_remind);
        TextView more_delete = (TextView) popupView.findViewById(R.id.case_more_delete);
        TextView more_colaborate = (TextView) popupView.findViewById(R.id.case_more_cooperation);
        ViewGroup deleteLayout = (ViewGroup) popupView.findViewById(R.id.delete_layout);
        // With a collaborator present, the whole delete_layout group is hidden rather than only
        // the delete text.
        if (hasColaborator) {
            deleteLayout.setVisibility(View.GONE);
        }

        // Each handler dismisses first, and PopupWindow.dismiss runs the dismiss listener set
        // below, so the caller receives onDismiss before onShare, onRemind, onDelete or
        // onCooperate.
        more_share.setOnClickListener(v-> {
                dismissMenu();
                callback.onShare();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        more_remind.setOnClickListener(v-> {
                dismissMenu();
                callback.onRemind();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        more_delete.setOnClickListener(v-> {
                dismissMenu();
                callback.onDelete();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        more_colaborate.setOnClickListener(v-> {
                dismissMenu();
                callback.onCooperate();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Outside touches close the popup because it is not focusable but is outside-touchable
        // with a background drawable set, and PopupWindow needs a background for outside-touch
        // dismissal.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchor, 0, 0);
        // The listener fires on every dismissal, from an item tap or from a touch outside.
        popupWindow.setOnDismissListener(() -> callback.onDismiss());
    }

    /**
     * This can be called before any menu was shown, and it is called again inside each item
     * handler.
     */
    public void dismissMenu() {
        if (null != popupWindow){
            popupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    public interface MenuCallback {
        void onDismiss();
        void onShare();
        void onRemind();
        void onDelete();
        void onCooperate();
    }
}
