/*
 * Shows a two-item popup menu, refresh and copy link, anchored below the title bar's right image.
 * showPopupWindow builds the item list and the popup, which is already shown when initPopupWindow
 * returns, then wires the adapter, item clicks and touch dismissal. Refresh reloads the web view's
 * current URL. Copy either hands off to the caller's callback or copies the URL with its
 * sessionKey parameter and everything after it removed.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.List;
import com.welveza.xslwebview.menu.WebViewMenuItem;

public class WebViewMenuHelper {
    public static void showPopupWindow(final Activity activity, final OnCopyUrlListener callback, final WebView browseWebView) {
        // The order of items here fixes the click indices: 0 is refresh and 1 is copy link.
        final List<WebViewMenuItem> operationSource = initOperationSource();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.more_popup_view, null, true);
        // The popup is shown inside initPopupWindow before the adapter and listeners below are
        // attached.
        final PopupWindow pw = initPopupWindow(activity, root);
        ListView lv = (ListView) root.findViewById(R.id.lv_more);
        lv.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return operationSource.size();
            }

            @Override
            public Object getItem(int position) {
                return operationSource.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WebViewMenuItemView item;
                // Recycled rows are reused; this adapter only creates WebViewMenuItemView rows,
                // which makes the cast safe.
                if (convertView == null) {
                    item = new WebViewMenuItemView(parent.getContext());
                } else {
                    item = (WebViewMenuItemView) convertView;
                }
                item.setValue(operationSource.get(position));
                return item;
            }
        });
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            switch (i) {
                case 0:
                    String currentUrl = browseWebView.getUrl();
                    browseWebView.loadUrl(currentUrl);
                    // After the reload, the same URL is also passed to the analytics library's JS
                    // bridge hook.
                    JSHookAop.loadUrl(browseWebView, currentUrl);
                    break;
                case 1:
                    //复制链接
                    if (callback != null) {
                        callback.onCopyUrlClick();
                        pw.dismiss();
                        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                        return;
                    }
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    String url = browseWebView.getUrl();
                    // With no URL loaded nothing is copied, but the popup is still dismissed and
                    // tracked below.
                    if (url == null) {
                        break;
                    }
                    // split takes a regex, hence the escaped "?", and a limit of 2 keeps only the
                    // text before the first sessionKey. For example, /p?a=1&sessionKey=x&b=2
                    // becomes /p?a=1, and /p?sessionKey=x becomes /p.
                    if (url.contains("&sessionKey=")) {
                        url = url.split("&sessionKey=", 2)[0];
                    } else if (url.contains("?sessionKey=")) {
                        url = url.split("\\?sessionKey=", 2)[0];
                    }
                    cm.setText(url);
                    ToastWrapper.showText(activity.getString(R.string.webview_copy_successfully));
                    break;
                default:
                    break;
            }
            pw.dismiss();
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
        });
        // On a finger lift above the top, below the bottom or left of the root's left edge, the
        // popup is dismissed. Every touch is consumed.
        root.setOnTouchListener((view, motionEvent) -> {
            int height = root.getTop();
            int bottom = root.getBottom();
            int left = root.getLeft();
            int y = (int) motionEvent.getY();
            int motionEventX = (int) motionEvent.getX();
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (y < height || y > bottom || motionEventX < left) {
                    pw.dismiss();
                }
            }
            return true;
        });

        pw.setOnDismissListener(() -> pw.dismiss());

    }

    private static PopupWindow initPopupWindow(Activity activity, View root) {
        PopupWindow pw = new PopupWindow(root,
                activity.getResources().getDimensionPixelSize(R.dimen.browse_pp_w1), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets the popup take key events and close on touches
        // outside it.
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);

        // The activity's layout must contain back_title_right_img, which the popup is anchored
        // below with no offset.
        pw.showAsDropDown(activity.findViewById(R.id.back_title_right_img), 0, 0);
        pw.update();
        return pw;
    }

    private static ArrayList<WebViewMenuItem> initOperationSource() {
        ArrayList<WebViewMenuItem> operationSource = new ArrayList<>();
        operationSource.add(new WebViewMenuItem(R.drawable.webview_menu_refresh, R.string.webview_menu_refresh));
        operationSource.add(new WebViewMenuItem(R.drawable.webview_menu_copy_link, R.string.webview_menu_copy_address));
        return operationSource;
    }

    public interface OnCopyUrlListener {
        void onCopyUrlClick();
    }
}
