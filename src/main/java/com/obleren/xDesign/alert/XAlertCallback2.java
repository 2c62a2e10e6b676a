/*
 * XAlert callback whose left click receives the input text; the no-argument handler does nothing.
 */
package com.obleren.xDesign.alert;

/**
 * 用于获取用户点击左侧按钮时的输入内容.
 */
public abstract class XAlertCallback2 implements XAlertCallback {
    @Override
    public void onLeftButtonClick(){}

    public abstract void onLeftButtonClick(String... inputedText);
}
