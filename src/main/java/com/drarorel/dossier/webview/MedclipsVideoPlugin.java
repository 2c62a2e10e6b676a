/*
 * Video plugin for the web view engine that adds no behaviour of its own: the constructor and exec
 * both pass straight to the base plugin.
 */
package com.drarorel.dossier.webview;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLVideoPlugin;

public class MedclipsVideoPlugin extends XSLVideoPlugin {


    public MedclipsVideoPlugin(XSLWebViewInterface xslWebView) {
        super(xslWebView);
    }

    @Override
    public void exec(String action, String callback, String params) {
        super.exec(action, callback, params);
    }


}
