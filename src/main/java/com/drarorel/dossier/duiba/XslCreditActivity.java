/*
 * An Android screen that shows a points store page in the shared web view activity and lets a
 * logged-in user share an invite code for points. Entry points build a store URL that already
 * carries the user token, client type, app version and app key, and can pass an invite code and
 * verification result as extras. On creation the header is configured, a background task loads the
 * invite code, and a verification popup may be posted after a short delay. When a page finishes
 * loading, injected script reports share data through the "duiba_app" bridge, which becomes a
 * share button. Share taps fetch a share link in the background and then open the platform share
 * action; onDestroy cancels pending posts and dismisses the popup.
 */
package com.drarorel.dossier.duiba;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.utils.RegisterResponseUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

/**
 * "积分商城" 页面
 */
public class XslCreditActivity extends XSLWebViewActivity {

    /**
     * Appended to the user agent as " Duiba/1.0.5" in configWebView.
     */
    public static final String VERSION_4 = "1.0.5";
    /**
     * Static, so it is built once from the first web view's default user agent and reused by every
     * later instance of this screen.
     */
    private static String ua = null;

    /**
     * 打开积分商城的入口函数, 并不添加sessionKey
     * 
     * @param context Context
     */
    public static void go(Context context) {
        // The session key is turned off in the options because getCreditUrl already puts the token
        // in the query as sessionKey.
        go(context, XslCreditActivity.class,
                new XSLWebViewActivity.Builder().setURL(getCreditUrl()).shouldAddSessionKey(false)
                        .shouldShowShareButton(false).shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true).build());

    }

    /**
     * Same page as go(Context), but the extras make initData show the verification popup; both
     * extras must be present for that to happen.
     */
    public static void go(Context context, String inviteCode, int verifyResult) {
        XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder().setURL(getCreditUrl()).shouldAddSessionKey(false)
                .shouldShowShareButton(false).shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true).build();
        Bundle bundle = new Bundle();
        bundle.putString("inviteCode", inviteCode);
        bundle.putInt("verifyResult", verifyResult);
        go(context, XslCreditActivity.class, options, bundle);
    }

    /**
     * With token "abc" and version name "2.1.0" this returns XSL_CREDITS_URL +
     * "?sessionKey=abc&clientType=android&clientVer=2.1.0&appKey=...". If reading the version
     * throws, only the clientVer parameter is left out and the rest is still appended.
     */
    private static String getCreditUrl() {
        // 当前登录用户
        String url = "?sessionKey=" + UserSystemUtil.getUserToken();
        // app类型
        url += "&clientType=android";

        // app版本号
        try {
            url += "&clientVer=" + XSLApplicationLike.appVersionInfo().versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "&appKey=DUIBA_APP_KEY_PLACEHOLDER";
        // Only the base URL is logged, so the token in the query does not reach the log.
        Log.d("XslCreditActivity", "getCreditUrl :" + AppUrls.XSL_CREDITS_URL);
        return AppUrls.XSL_CREDITS_URL + url;
    }

    /**
     * Set to this activity in onCreate; the share callbacks and popup inflation use it.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews changes header and menu views held by the parent activity, so it runs after
        // the parent has finished its own onCreate.
        super.onCreate(savedInstanceState);
        context = this;
        initViews();
        initData();

        MedChartDataAnalyzer.trackPageView("积分商城页");
    }

    private void initData() {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        GetInvitationCodeTask httpInviteCode = new GetInvitationCodeTask();
        httpInviteCode.execute();
        if (getIntent().hasExtra("inviteCode") && getIntent().hasExtra("verifyResult")) {
            String inviteCode = getIntent().getStringExtra("inviteCode");
            int verifyResult = getIntent().getIntExtra("verifyResult", 0);
            // Kept in a field so onDestroy can drop the delayed popup. The getIntExtra default of
            // 0 matches no case in setText, so the tips text is left as it is.
            handler = new Handler();
            handler.postDelayed(() -> showVerifySuccessView(inviteCode, verifyResult), 300);
        }
    }

    private void initViews() {
        menu.setVisibility(View.GONE);
        socialShare.setVisibility(View.GONE);
        // The invite-for-points header is shown only to logged-in users.
        if (UserSystemUtil.hasUserLogin()) {//是否登陆过
            webViewHeaderView.setVisibility(View.VISIBLE);
        } else {
            webViewHeaderView.setVisibility(View.GONE);
        }
        webViewHeaderImageView.setText(R.string.share_invite_code_for_points);
        webViewHeaderImageView.setTextColor(getResources().getColor(R.color.white));
        webViewHeaderImageView.setBackgroundResource(R.drawable.share_invite_background);
        // Opens the share dialog with the cached invite code; both choices go through
        // shareForCredits and differ only in the share platform.
        webViewHeaderImageView.setOnClickListener(v -> {
            DialogUtil.showShareInviteDialog(v.getContext(), MySharedPreferences.getInviteCode(), new DialogUtil.ShareInviteCodeDialogCallback() {
                @Override
                public void onShareFriendGroupClick() {
                    shareForCredits(context, SHARE_MEDIA.WEIXIN_CIRCLE);
                }

                @Override
                public void onShareWeChatClick() {
                    shareForCredits(context, SHARE_MEDIA.WEIXIN);
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        setTextViewText(R.id.back_title_title, webView.getTitle());
        // If the page has an element with id duiba-share-url, its content attribute is passed to
        // the bridge's shareInfo. Pages without that element leave the share button untouched.
        String eval = "javascript:" +

                "if(document.getElementById('duiba-share-url'))" +
                "{duiba_app.shareInfo(document.getElementById(\"duiba-share-url\").getAttribute(\"content\"));}";
        callJSMethod(eval);
        super.onPageFinished(view, url);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    public void configWebView() {
        super.configWebView();

        WebSettings settings = webView.getSettings();
        //开启载入图片
        settings.setLoadsImagesAutomatically(true);

        settings.setUseWideViewPort(true);//开启自适应
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//设置默认放大倍数
        settings.setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Plugin state is set only above API level 8.
        if (Build.VERSION.SDK_INT > 8) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        settings.setSupportMultipleWindows(true);

        // recommend to drag and drop the image, or select the text
        webView.setLongClickable(true);
        // hide the scroll bar on the right side
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        // 允许javascript的使用
        webView.addJavascriptInterface(this, "duiba_app");

        //添加自定义的UA信息
        if(ua == null){
            ua = webView.getSettings().getUserAgentString() + " Duiba/" + VERSION_4;
        }
        webView.getSettings().setUserAgentString(ua);
    }

    /**
     * Called from the page script on the WebView's bridge thread rather than the UI thread, which
     * is why showShareButton posts its view changes.
     */
    @JavascriptInterface
    public void shareInfo(String content) {
        showShareButton(content);
    }

    /**
     * Expects "title|iconUrl|description|url" and splits on a literal pipe. Any other part count
     * is ignored. For example, a title that contains a pipe gives 5 parts, and "a|b|c|" gives 3
     * parts because split drops trailing empty strings; neither shows a button.
     */
    private void showShareButton(String shareContent) {
        if (shareContent != null) {
            String[] shareInfo = shareContent.split("\\|");
            if (shareInfo.length == 4) {
                final String title = shareInfo[0];
                final String IconUrl = shareInfo[1];
                final String description = shareInfo[2];
                final String url = shareInfo[3];

                // Posted to the UI thread because views cannot be touched from the bridge thread.
                webView.post(() -> {
                    menuText.setText("分享");
                    menuText.setOnClickListener(v -> {
                        ShareUtils.doUmengShare(this, url, description, title, IconUrl, new ShareListener());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                });
            }
        }
    }

    /**
     * Overridden as a no-op, so a login request from the page does nothing on this screen.
     */
    @Override
    @JavascriptInterface
    public void login() {
    }

    /**
     * A tap while the previous share task is RUNNING is ignored. A finished task is replaced by a
     * new one.
     */
    final void shareForCredits(Context context, SHARE_MEDIA shareMeadia) {
        if (shareUrlForInviteCodeAndShareTask != null && shareUrlForInviteCodeAndShareTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        shareUrlForInviteCodeAndShareTask = new GetShareUrlForInviteCodeAndShareTask(context, shareMeadia);
        shareUrlForInviteCodeAndShareTask.execute();
    }

    private GetShareUrlForInviteCodeAndShareTask shareUrlForInviteCodeAndShareTask;

    /**
     * The popup and its listeners are built once and reused. The invite code and tips text are
     * refreshed on every call.
     */
    private void showVerifySuccessView(String inviteCode, int verifyResult) {
        if (popupWindow == null) {
            View root = View.inflate(context, R.layout.verify_invitecode_pop, null);
            popupWindow = new PopupWindow(root,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.getContentView().findViewById(R.id.verify_invitecode_pop_recommand).setOnClickListener(v -> {
                DialogUtil.showShareInviteDialog(v.getContext(), MySharedPreferences.getInviteCode(), new DialogUtil.ShareInviteCodeDialogCallback() {
                    @Override
                    public void onShareFriendGroupClick() {
                        popupWindow.dismiss();
                        shareForCredits(context, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }

                    @Override
                    public void onShareWeChatClick() {
                        popupWindow.dismiss();
                        shareForCredits(context, SHARE_MEDIA.WEIXIN);
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Tapping the full-screen backdrop dismisses the popup. The recommend view has its own
            // listener, which opens the share dialog instead.
            popupWindow.getContentView().setOnClickListener(v -> {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        View contentView = popupWindow.getContentView();
        TextView tvInviteCode = contentView.findViewById(R.id.verify_invitecode_pop_invite);
        TextView tvTips = contentView.findViewById(R.id.verify_invitecode_pop_tips);
        tvTips.getPaint().setFakeBoldText(true);
        setText(tvInviteCode, tvTips, inviteCode, verifyResult);

        // Layout and show happen only when the popup is not already visible, so a repeat call just
        // updates the text. The recommend view gets 3dp side margins and a top margin equal to the
        // header's on-screen top.
        if (!popupWindow.isShowing()) {
            View layout = contentView.findViewById(R.id.verify_invitecode_pop_recommand);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            int left = ScreenUtil.dip2px(context, 3.0F);
            int top = getVerifyViewTop();
            int right = ScreenUtil.dip2px(context, 3.0F);
            int bottom = 0;
            params.setMargins(left, top, right, bottom);
            // Shown at full screen size, centred over the header's parent.
            popupWindow.showAtLocation((ViewGroup) webViewHeaderView.getParent(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Case 1 shows the success text with the stored credit count, and passes an empty string when
     * that count is "0". Case 2 shows the already-verified text. Any other value leaves the tips
     * text unchanged.
     */
    private void setText(TextView tvInviteCode, TextView tvTips, String inviteCode, int verifyResult) {
        tvInviteCode.setText(String.format(getResources().getString(R.string.user_invitation_code), inviteCode));
        switch (verifyResult) {
            case 1:
                String creditsCount = MySharedPreferences.getCreditsCount();
                tvTips.setText(getString(R.string.verifyInviteCodeSuccess, creditsCount.equals("0") ? "" : creditsCount, inviteCode));
                break;
            case 2:
                tvTips.setText(getString(R.string.verifyInviteCodeRepeat));
                break;
        }
    }

    /**
     * Returns the header's top edge in screen coordinates. Returns 0 when there is no header view.
     */
    private int getVerifyViewTop() {
        int top = 0;
        if (webViewHeaderView != null) {
            Rect rect = new Rect();
            webViewHeaderView.getGlobalVisibleRect(rect);
            top = rect.top;
        }
        return top;
    }

    private Handler handler;
    PopupWindow popupWindow;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 300 ms popup post so it cannot run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Dismissed here so the popup window does not outlive the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * onPreExecute shows the cached invite code right away. The background call fetches the
     * current code, and on success the header text and cache are updated. On failure the cached
     * text stays.
     */
    class GetInvitationCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Returns early when there is no header text view, and leaves the text unset.
            if (webViewHeaderTextView == null) {
                return;
            }
            String inviteCode = MySharedPreferences.getInviteCode();
            String invitedCodeText = String.format(getResources().getString(R.string.user_invitation_code), inviteCode);
            webViewHeaderTextView.setText(invitedCodeText);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpServese.getInviteCode();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a response that RegisterResponseUtil accepts updates the header and the stored
            // code.
            if (RegisterResponseUtil.repIsOk(result)) {
                String resultJson = RegisterResponseUtil.getJsonData(result);
                String invituedCodeText = String.format(getResources().getString(R.string.user_invitation_code), resultJson);
                webViewHeaderTextView.setText(invituedCodeText);
                MySharedPreferences.setInviteCode(resultJson);
            }
        }
    }


    /**
     * Fetches a share link for the invite code in the background, then opens the share action for
     * the chosen platform on the UI thread.
     */
    class GetShareUrlForInviteCodeAndShareTask extends AsyncTask<Void, Void, String> {

        private SHARE_MEDIA mediaType;

        private Context context;

        public GetShareUrlForInviteCodeAndShareTask(Context context, SHARE_MEDIA mediaType) {
            this.context = context;
            this.mediaType = mediaType;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpServese.getShareUrlForInviteUrl();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String url;
            HttpJsonResult<String> httpJsonResult = new HttpJsonResult<String>(result) {};
            // The server link is used only when the result succeeded and its object is not blank;
            // otherwise url ends blank and falls back to DEFAULT_SHARE_URL_FOR_INVITE_CODE, so
            // sharing always goes ahead.
            if (httpJsonResult.isResult() && StringUtils.isNotBlank(httpJsonResult.getObj())) {
                url = httpJsonResult.getObj();
            } else {
                url = "";
            }
            if (StringUtils.isBlank(url)) {
                url = AppUrls.DEFAULT_SHARE_URL_FOR_INVITE_CODE;
            }
            UMWeb web = new UMWeb(url);
            web.setTitle(getString(R.string.usercenter_recommand_title));
            // The thumbnail is the app logo drawable, read as a bitmap through a BitmapDrawable
            // cast.
            web.setThumb(new UMImage(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.blj_logo)).getBitmap()));
            web.setDescription(getString(R.string.usercenter_recommand_share_content));
            // The share runs against this activity and reports through a new ShareListener.
            new ShareAction(XslCreditActivity.this).setPlatform(mediaType).withMedia(web).setCallback(new ShareListener()).share();
        }
    }
}
