/*
 * One row of the popup menu. It inflates the item layout into itself once and keeps its icon and
 * title views. setValue swaps in an item's image and string resources, so the same row can be
 * reused for another entry.
 */
package com.welveza.xslwebview.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.xslwebview.R;

public class WebViewMenuItemView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public WebViewMenuItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to this row, its views become children of the row, and
        // the returned view is the row itself.
        View view = inflater.inflate(R.layout.webview_lib_more_popup_view_list_item, this);

        imageView = (ImageView) view.findViewById(R.id.iv_list_item_icon);
        textView = (TextView) view.findViewById(R.id.tv_list_item_title);
    }

    public void setValue(WebViewMenuItem operation) {
        imageView.setImageResource(operation.getImageId());
        textView.setText(operation.getTitleId());
    }
}
