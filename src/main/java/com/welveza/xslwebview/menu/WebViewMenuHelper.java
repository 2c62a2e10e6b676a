/*
 * Builds and shows a drop-down popup menu under the title bar's menu image, with three fixed
 * entries: refresh, copy address and share. initOperationSource fixes their order, and the adapter
 * renders each entry through a recycled item view. The click handler maps positions 0, 1 and 2 to
 * a page refresh or to the listener's copy and share callbacks, then closes the popup. A touch
 * released above, below or to the left of the content also closes it.
 */
package com.welveza.xslwebview.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslwebview.R;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.ArrayList;

public class WebViewMenuHelper {
    /**
     * The popup is already on screen inside initPopupWindow before the adapter and listeners are
     * attached. The activity must contain a view with id back_title_menu_img to anchor it.
     */
    public static void showPopupWindow(final Activity activity,
                                       final MenuItemClickListener menuItemClickListener,
                                       final XSLWebView webView) {

        // The click switch depends on this list order. Reordering or inserting entries requires
        // changing the switch cases to match.
        final ArrayList<WebViewMenuItem> operations = initOperationSource();

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.webview_lib_more_popup_view, null, true);

        final PopupWindow popupWindow = initPopupWindow(activity, view);

        ListView list = (ListView) view.findViewById(R.id.menu_list);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return operations.size();
            }

            @Override
            public Object getItem(int position) {
                return operations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WebViewMenuItemView menuItemView;
                // Rows are recycled. A non-null convertView is cast back to WebViewMenuItemView,
                // and only its icon and title are reset.
                if (convertView == null) {
                    menuItemView = new WebViewMenuItemView(parent.getContext());
                } else {
                    menuItemView = (WebViewMenuItemView) convertView;
                }

                menuItemView.setValue(operations.get(position));

                return menuItemView;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 refreshes the view directly. Positions 1 and 2 go through the
                // listener; when the listener is null, the click only closes the menu.
                switch (position) {
                    case 0:
                        webView.refresh();
                        break;
                    case 1:
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onCopyUrlClick();
                        }
                        break;
                    case 2:
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onShareClick();
                        }
                        break;
                }
                popupWindow.dismiss();
                // The click is reported to the analytics tracker after the popup is dismissed.
                SensorsDataAutoTrackHelper.trackListView(parent,view,position);
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.getTop();
                int bottom = view.getBottom();
                int left = view.getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    // Only the release of a touch can close the menu, and only when it falls above
                    // the top, below the bottom or left of the left edge. The listener returns
                    // true, so it consumes every touch.
                    if (y < height || y > bottom || x < left) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
    }

    private static PopupWindow initPopupWindow(Activity activity, View view) {
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the window dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(activity.findViewById(R.id.back_title_menu_img), 0, 0);
        popupWindow.update();
        return popupWindow;
    }

    private static ArrayList<WebViewMenuItem> initOperationSource() {
        ArrayList<WebViewMenuItem> operations = new ArrayList<>();

        operations.add(new WebViewMenuItem(
                R.drawable.webview_menu_refresh_selector, R.string.xsl_web_view_menu_refresh));
        operations.add(new WebViewMenuItem(
                R.drawable.webview_menu_copy_link_selector, R.string.xsl_web_view_menu_copy_address));
        operations.add(new WebViewMenuItem(
                R.drawable.webview_menu_share_selector, R.string.xsl_web_view_menu_share));

        return operations;
    }

    public interface MenuItemClickListener {
        void onCopyUrlClick();

        void onShareClick();
    }
}
