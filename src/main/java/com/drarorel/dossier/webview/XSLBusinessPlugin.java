/*
 * A JavaScript bridge plugin that maps two method names from the page to native navigation. One
 * opens a main-tab screen with a URL; the other opens a medical record's detail screen. Each reads
 * its argument from a JSON params string.
 */
package com.drarorel.dossier.webview;

import com.drarorel.dossier.activity.MainTabActivity;
import com.google.gson.JsonParser;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

public class XSLBusinessPlugin extends XSLWebViewPlugin {
    private static final String GO_CLOUD_COLLEGE = "goCloudCollege";
    private static final String GO_MEDICAL_RECORD = "goMedicalRecord";

    public XSLBusinessPlugin(XSLWebViewInterface xslWebViewEngine) {
        super(xslWebViewEngine);
    }

    @Override
    public void exec(String callbackId, String method, String params) {
        // Method names other than the two constants are ignored, and no result is sent back with
        // callbackId. A null method throws, as with any switch on a String.
        switch (method) {
            case GO_MEDICAL_RECORD:
                goGoMedicalRecord(params);
                break;
            case GO_CLOUD_COLLEGE:
                goCloudCollege(params);
                break;
        }
    }

    /**
     * 跳转到云学院
     *
     * @param params
     */
    private void goCloudCollege(String params) {
        // params must be a JSON object with a string "url"; otherwise parsing or the lookup
        // throws.
        String url = new JsonParser().parse(params).getAsJsonObject().get("url").getAsString();
        // Opens main tab index 3 with the given URL.
        MainTabActivity.navigateToMainTab(activity, 3, url);
    }

    /**
     * 跳转到详情页面
     *
     * @param params
     */
    private void goGoMedicalRecord(String params) {
        // params must carry a string "recordId"; the detail screen is opened with false and the
        // source label "webview".
        String recordId = new JsonParser().parse(params).getAsJsonObject().get("recordId").getAsString();
        MedicalRecordDetailActivity.go(activity, recordId, false, "webview");
    }

    @Override
    public String getPluginName() {
        return "XSLBusinessPlugin";
    }
}
