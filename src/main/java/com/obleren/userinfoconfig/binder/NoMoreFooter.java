/*
 * End-of-list footer model whose hint text falls back to a fixed default when it is unset, null or
 * empty.
 */
package com.obleren.userinfoconfig.binder;

import android.text.TextUtils;

public class NoMoreFooter {
    String hintText;

    public String getHintText() {
        return TextUtils.isEmpty(hintText) ? "已经全部加载完毕" : hintText;
    }

    public void sethintText(String hintText) {
        this.hintText = hintText;
    }
}
