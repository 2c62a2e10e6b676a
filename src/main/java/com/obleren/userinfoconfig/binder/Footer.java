/*
 * List footer model whose loading text falls back to a fixed default when it is unset, null or
 * empty.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;

public class Footer {
    String loadingText;

    public String getLoadingText() {
        return TextUtils.isEmpty(loadingText) ? "数据努力加载中..." : loadingText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }
}
