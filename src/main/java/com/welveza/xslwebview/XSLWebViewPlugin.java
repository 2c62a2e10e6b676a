/*
 * Base for native features a page can call. Each plugin takes its view and activity from the
 * engine at construction, so the engine must already exist, and it answers through the engine's
 * callback and error reporting. Missing methods report code 520 and unparsable parameters 530.
 */
package com.welveza.xslwebview;

import android.app.Activity;

import com.welveza.xslwebview.beans.ModuleBean;
import com.welveza.xslwebview.exception.ExceptionHandler;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.HashMap;
import java.util.List;

public abstract class XSLWebViewPlugin {
    public Activity activity;
    public XSLWebView coreWebView;
    public HashMap<String, List<ModuleBean>> authData;
    public XSLWebViewInterface engine;

    public XSLWebViewPlugin(XSLWebViewInterface engine){
        this.engine = engine;
        this.coreWebView = (XSLWebView)engine.getXSLWebView();
        this.activity = engine.getActivity();
    }

    public abstract String getPluginName();

    public abstract void exec(String service, String method, String callbackId);

    protected void reportFunctionNotExists(String method) {
        ExceptionHandler.getInstance().invokeErrorCallBack(engine, method, 520, "方法不存在");
    }

    protected void reportParamsError(String identity) {
        ExceptionHandler.getInstance().invokeErrorCallBack(engine, identity, 530, "未能正确解析方法参数");
    }

    /**
     * Destroys the view taken from the engine, which is the engine's own view, then drops its
     * references.
     */
    public void destroy() {
        coreWebView.destroy();
        activity = null;
        coreWebView = null;
        engine = null;
    }

    /**
     * Sends the status to the page callback with no params.
     */
    public void reportDefaultResult(String callback, boolean status) {
        if (status) {
            engine.invokeJsCallback(callback, status, null);
        } else {
            engine.invokeJsCallback(callback, status, null);
        }
    }

}
