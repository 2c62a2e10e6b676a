/*
 * A single popup menu row that inflates the list-item layout into itself and shows an icon and
 * title taken from a menu item's resource ids.
 */
package com.drarorel.dossier.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.welveza.xslwebview.menu.WebViewMenuItem;

public class WebViewMenuItemView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public WebViewMenuItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children to this LinearLayout,
        // so the lookups below find views inside the row itself.
        View root = mInflater.inflate(R.layout.more_popup_view_list_item, this);
        imageView = (ImageView) root
                .findViewById(R.id.iv_list_item_icon);
        textView = (TextView) root.findViewById(R.id.tv_list_item_title);
    }

    /**
     * The item carries resource ids, not text or bitmaps, so both setters resolve them from
     * resources.
     */
    public void setValue(WebViewMenuItem value) {
        imageView.setImageResource(value.getImageId());
        textView.setText(value.getTitleId());
    }
}
