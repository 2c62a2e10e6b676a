/*
 * Shows the personal site page in a WebView and saves the doctor's profile when the page asks. The
 * DATA extra is a JSON string that is parsed into personalSiteInfo, and once the page finishes
 * loading the same JSON is handed to the page's autoFunction. The page calls save through the
 * followuppersonalsite bridge. save asks for storage permission and, if a local head image path is
 * set, uploads the image and stores the returned URL. It then posts the profile to the server and
 * closes the screen on success.
 */
package com.drarorel.dossier.followup.personalsite;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.WebViewActivity;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.ImageUtil;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UploadUtils;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

public class FollowupPersonalSiteWebView extends WebViewActivity implements WebViewActivity.OnWebViewListener
{

    private String data;
    private FollowupPersonalSiteBasicInfo personalSiteInfo = new FollowupPersonalSiteBasicInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registered before super.onCreate, so the listener is already set during the base class's
        // own onCreate.
        setOnPageLoadFinishListener(this);
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        data = getIntent().getStringExtra("DATA");
        personalSiteInfo = JSON.parseObject(data, FollowupPersonalSiteBasicInfo.class);
    }

    @Override
    public void onPageLoadFinish()
    {
        WebView webView = FollowupPersonalSiteWebView.this.webView;
        // The raw string is parsed and serialized again, so the page receives a JSON object
        // literal as the argument: DATA {"name":"A"} becomes
        // javascript:autoFunction({"name":"A"}).
        String url = "javascript:autoFunction(" + JSON.toJSONString(JSON.parseObject(data)) +")";

        webView.loadUrl(url);
        JSHookAop.loadUrl(webView,url);
    }

    @Override
    public void onBeforeConfigure()
    {
        // Only methods marked @JavascriptInterface, here save, can be called from the page under
        // this name.
        webView.addJavascriptInterface(this, "followuppersonalsite");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Called from page script on a WebView background thread, not on the UI thread.
     */
    @JavascriptInterface
    public void save()
    {
        XPermissionUtils.checkAndRequestStoragePermission(FollowupPersonalSiteWebView.this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                // With no local head image, the profile is saved at once with the loading dialog;
                // otherwise the upload runs first and the save follows with no dialog.
                if (TextUtils.isEmpty(personalSiteInfo.getHeadImageFilePath())) {
                    startSavePersonalSiteInfoTask(true);
                } else {
                    uploadImage();
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void uploadImage() {
        File file = ImageUtil.convertToDefaultExtensionForXSL(personalSiteInfo.getHeadImageFilePath().replace("file:///", "/"));
        // An empty or missing file ends the save here, with no message and no server call.
        if (file.length() == 0 || !file.exists()) {
            return;
        }
        UploadUtils.uploadFile(file, "newcloudfollowup.userintroduce.image", new UploadUtils.UploadFinish() {
            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                personalSiteInfo.setHeadImageUrl(fileInfo.getSaveUrl());
                startSavePersonalSiteInfoTask(false);
            }

            @Override
            public void uploadFailure(String message) {
                // Posted to the UI thread so that the toast is shown from the main thread,
                // whichever thread reports the failure.
                runOnUiThread(() -> ToastWrapper.showText(message));
            }

            @Override
            public void uploadStart() {

            }
        });
    }

    private void startSavePersonalSiteInfoTask(boolean needLoading) {

            if (needLoading) {
                ProgressDialogWrapper.showDialog(FollowupPersonalSiteWebView.this, "", "数据保存中...");
            }
            addSubscription(Observable.create(new Observable.OnSubscribe<String>()
            {
                @Override
                public void call(Subscriber<? super String> subscriber)
                {
                    String response = HttpServese
                            .setPersonalSiteInfo(JSON.toJSONString(personalSiteInfo));
                    // The request has already been sent at this point; an unsubscribed caller only
                    // skips the delivery.
                    if (!subscriber.isUnsubscribed())
                    {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                }
            }).compose(RxUtils.<String>applySchedulers()).subscribe(new Action1<String>()
            {
                @Override
                public void call(String result)
                {
                    if (BaseJsonResult.isSuccessful(result))
                    {
                        ToastWrapper
                                .showText(getString(R.string.common_save_success));
                        // Success does not dismiss the dialog here; the completion action below
                        // does, since onCompleted follows onNext.
                        finish();
                    } else
                    {
                        ToastWrapper
                                .showText(getString(R.string.common_save_fail));
                    }
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    // onCompleted is not called after an error, so this path has to dismiss the
                    // dialog itself.
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper
                            .showText(getString(R.string.common_save_fail));
                }
            }, new Action0()
            {
                @Override
                public void call()
                {
                    ProgressDialogWrapper.dismissLoading();
                }
            }));

    }
}
