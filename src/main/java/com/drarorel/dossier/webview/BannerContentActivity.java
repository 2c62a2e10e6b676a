/*
 * Web view activity for banner content whose page can call back into the app: configWebView
 * exposes this activity to page script, and each script-callable method only posts a message code,
 * with an optional string, to BannerHandler. The handler runs the matching navigation on the
 * thread that created it in onCreate, holding the activity weakly so late messages for a destroyed
 * activity are dropped. initListener adds share and copy-link actions, which defer to the page's
 * own script functions when the current URL contains a fixed host string and fall back to native
 * sharing or the clipboard otherwise.
 */
package com.drarorel.dossier.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.discover.SocialWebViewActivity;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupFirstDepartmentListActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationDetailsActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationStoreListActivity;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionModifyActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:Banner内容
 * 明细:
 * 1,跳转链接;
 * 2,html标签
 */
public class BannerContentActivity extends XSLWebViewActivity {
    /**
     * Seven consecutive message codes counting down from this base, 0x11116 for the custom
     * solution through 0x11110 for social, so every switch case in BannerHandler is distinct.
     */
    public static final int GO_CREATE_CUSTOM_SOLUTION = 0x11116;
    public static final int GO_PATIENT_EDUCATION = GO_CREATE_CUSTOM_SOLUTION - 1;
    public static final int GO_PATIENT_EDUCATION_LIST = GO_PATIENT_EDUCATION - 1;
    public static final int GO_PATIENT_EDUCATION_STORE = GO_PATIENT_EDUCATION_LIST - 1;
    public static final int GO_DISCUSS = GO_PATIENT_EDUCATION_STORE - 1;
    public static final int GO_GROUP = GO_DISCUSS - 1;
    public static final int GO_SOCIAL = GO_GROUP - 1;

    /**
     * Kept for navigateToMedicalCircle, which launches from this activity.
     */
    private Context context;
    private BannerHandler bannerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they are ready before the base
        // activity's setup runs.
        context = this;
        bannerHandler = new BannerHandler(this);
        super.onCreate(savedInstanceState);
        initListener();
    }

    private void initListener() {
        //初始化分享监听器
        socialShare.setOnClickListener(view -> {
            // The null check comes first so contains is never called on a missing URL; pages on
            // the matching host share through their own appApplyShare() script, other pages get a
            // native share with the page title or a default title.
            if (webView.getUrl() != null && webView.getUrl().contains("company.example")) {
                callJSMethod("appApplyShare()");
            } else {
                ShareUtils.doUmengShare(BannerContentActivity.this, !StringUtils.isBlank(title) ? title : getString(R.string.more_title_share),
                        getString(R.string.default_share_description), url, null,new ShareListener());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });


        menu.setOnClickListener((View view) -> {
            WebViewMenuHelper.showPopupWindow(BannerContentActivity.this, () -> {
                String url = webView.getUrl();
                // A missing URL becomes empty so the host check below cannot throw and the
                // clipboard receives an empty string.
                if (url == null) {
                    url = "";
                }
                if (url.contains("company.example")) {
                    callJSMethod("applyCopy()");
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) XSLApplicationLike.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(url);
                    ToastWrapper.showText(getString(R.string.webview_copy_successfully));
                }
            }, webView);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }


    @Override
    public void configWebView() {
        super.configWebView();
        // Registers this activity as the script object androidNative, so the page can call the
        // @JavascriptInterface methods here, such as androidNative.goSocial().
        webView.addJavascriptInterface(this, "androidNative");
    }


    @Override
    @JavascriptInterface
    public void goSocial() {
        // Script calls arrive on the web view's background thread, so navigation is handed to the
        // handler instead of being run here.
        bannerHandler.obtainMessage(GO_SOCIAL).sendToTarget();
    }

    @Override
    @JavascriptInterface
    public void goGroup(String groupId) {
        // The id travels as msg.obj and is appended to a URL prefix in the handler; a null id
        // leads to no navigation.
        bannerHandler.obtainMessage(GO_GROUP, groupId).sendToTarget();
    }

    @Override
    @JavascriptInterface
    public void goDiscuss(String discussId) {
        bannerHandler.obtainMessage(GO_DISCUSS, discussId).sendToTarget();
    }


    /**
     * Static with a weak reference so queued messages do not keep a finished activity in memory.
     */
    private static class BannerHandler extends Handler {
        WeakReference<BannerContentActivity> mActivity;

        public BannerHandler(BannerContentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            if (mActivity.get() != null) {
                BannerContentActivity activity = mActivity.get();
                switch (msg.what) {
                    case GO_SOCIAL:
                        activity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE);
                        break;
                    case GO_GROUP:
                        if (msg.obj != null) {
                            String groupId = msg.obj.toString();
                            // For example, groupId 42 opens NEW_MEDICAL_CIRCLE_GROUP followed by
                            // 42.
                            activity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE_GROUP + groupId);

                        }
                        break;
                    case GO_DISCUSS:

                        if (msg.obj != null) {

                            String discussId = msg.obj.toString();
                            activity.navigateToMedicalCircle(AppUrls.NEW_MEDICAL_CIRCLE_DISCUSS + discussId);

                        }
                        break;
                    case GO_PATIENT_EDUCATION_STORE:
                        FollowupFirstDepartmentListActivity.goFirstDepartmentListActivity(activity);
                        break;
                    case GO_PATIENT_EDUCATION_LIST:
                        if (msg.obj != null) {
                            // The department id arrives as a string and is converted with
                            // StringUtils.parseToInt before the list opens.
                            FollowupPatientEducationStoreListActivity.go(activity, StringUtils.parseToInt(msg.obj), 0, null);
                        }
                        break;
                    case GO_PATIENT_EDUCATION:
                        if (msg.obj != null) {
                            String resource = msg.obj.toString();
                            // msg.obj here is JSON object text that getFollowupResource turns into
                            // a resource.
                            FollowupPatientEducationDetailsActivity.go(activity, activity.getFollowupResource(resource));
                        }
                        break;
                    case GO_CREATE_CUSTOM_SOLUTION:
                        // Without a logged-in user only the login dialog is shown and the create
                        // screen is not opened.
                        if (!UserSystemUtil.hasUserLogin()) {
                            UserSystemUtil.showLoginDialog(activity);
                            return;
                        }
                        FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(activity);
                        break;
                    default:
                        break;
                }
            }

        }

    }

    /**
     * Builds a resource from JSON text with opt getters, so missing keys give 0, the given default
     * or an empty string; text that is not a JSON object throws in the constructor, is logged, and
     * an empty resource is returned. Keys, including iD, are read exactly as spelled.
     */
    private FollowupResource getFollowupResource(String json) {
        FollowupResource resource = new FollowupResource();
        try {
            JSONObject jsonObject = new JSONObject(json);

            resource.setId(jsonObject.optInt("iD"));
            resource.setLink(jsonObject.optString("link"));
            resource.setResourceName(jsonObject.optString("resourceName"));
            resource.setDiseaseName(jsonObject.optString("diseaseName"));
            resource.setSource(jsonObject.optString("source"));
            resource.setUseCondition(jsonObject.optInt("useCondition", 0));
            resource.setIntroduction(jsonObject.optString("introduction"));
            resource.setStatus(jsonObject.optInt("solutionLibraryStatus"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    private void navigateToMedicalCircle(String url) {
        // Opens the given URL in the social web view screen without a session key, share button or
        // close button, but with the menu and a progress bar.
        WebViewOptions webViewOptions = (new Builder()).setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(true)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true)
                .build();
        go(context, SocialWebViewActivity.class, webViewOptions);
    }



    @JavascriptInterface
    public void goPatientEducationStore() {
        // Like the other script entry points, only posts a code; BannerHandler opens the
        // department list on its own thread.
        bannerHandler.obtainMessage(GO_PATIENT_EDUCATION_STORE).sendToTarget();

    }

    @JavascriptInterface
    public void goPatientEducationList(String departId) {
        bannerHandler.obtainMessage(GO_PATIENT_EDUCATION_LIST, departId).sendToTarget();


    }

    @JavascriptInterface
    public void goPatientEducation(String resource) {
        bannerHandler.obtainMessage(GO_PATIENT_EDUCATION, resource).sendToTarget();
    }

    @JavascriptInterface
    public void goCreateCustomSolution() {
        bannerHandler.obtainMessage(GO_CREATE_CUSTOM_SOLUTION).sendToTarget();
    }
}
