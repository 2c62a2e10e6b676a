/*
 * Routes an in-app URI to a screen by its host alone; scheme, path and query are not read. An
 * empty or missing host, or one that matches no constant, does nothing.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.FeedbackWebViewActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.usercenter.UserSystem;

public class MedchatInnerScheme {

    public static void go(Activity activity, Uri uri) {
        // For example, a URI whose host is goProfile opens main tab 4, and goHomePage opens tab 0.
        String action = uri.getHost();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case MedchatInnerScheme.ACTION_GO_PROFILE:
                MainTabActivity.navigateToMainTab(activity, 4, "");
                break;
            case MedchatInnerScheme.ACTION_GO_HOME_PAGE:
                MainTabActivity.navigateToMainTab(activity, 0, "");
                break;
            case MedchatInnerScheme.ACTION_LOGIN:
                // goLogin and goCertify open the user system's login and identity screens.
                UserSystem.goToLoginActivity(activity);
                break;
            case MedchatInnerScheme.ACTION_GO_CREDIT_MARKET:
                XSLCreditActivity.go(activity);
                break;
            case ACTION_GO_FEEDBACK:
                FeedbackWebViewActivity.goFeedback(activity);
                break;
            case ACTION_CERTIFY:
                UserSystem.goToIdentityAuthActivity(activity);
                break;
            default:
                break;
        }
    }

    /**
     * Host names matched case-sensitively by go; they must stay compile-time constants to serve as
     * switch labels.
     */
    public static final String ACTION_GO_HOME_PAGE = "goHomePage";
    public static final String ACTION_GO_PROFILE = "goProfile";
    public static final String ACTION_LOGIN = "goLogin";
    public static final String ACTION_GO_CREDIT_MARKET = "goCreditMarket";
    public static final String ACTION_GO_FEEDBACK = "goFeedback";
    public static final String ACTION_CERTIFY = "goCertify";

}
