/*
 * Lets the user turn a web address into a saved patient-education resource in two steps. First the
 * address is checked and parsed by the server, the parsed page is shown in a WebView and its title
 * is filled in. Then that address is submitted together with a title and a disease. The text of
 * the title bar's right button is the mode switch: while it reads the confirm string a click
 * parses, and after a successful parse it reads the submit string and a click saves. Editing the
 * address field switches back to parse mode, each resume may offer the clipboard for parsing, and
 * a successful save returns RESULT_OK to the caller.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupEducationParseUrl;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 制作患教
 *
 */
public class FollowupPatientEducationMade extends BaseActivity implements View.OnClickListener
{
    /**
     * 无网络
     */
    public static final int NO_NET = 1;

    /**
     * 不是一个标准的网络地址
     */
    public static final int BAD_URL = 2;

    /**
     * Set to this activity in onCreate and used as the owner of the clipboard prompt dialog.
     */
    private Context mContext;

    private EditText urlEdit;

    private EditText titleEdit;

    private EditText diseaseEdit;

    private TextView photo;

    /**
     * Shows the page returned by the parse step; it and its container are visible only while the
     * screen is in submit mode.
     */
    private WebView diseaseWebView;

    private LinearLayout webViewContainer;

    /**
     * 返回按钮
     */
    private LinearLayout back;

    /**
     * 返回按钮后面的标题
     */
    private TextView title;

    /**
     * 标题栏右侧解析
     */
    private TextView rightText;

    /**
     * Created in onCreate on the main thread, so NO_NET and BAD_URL messages sent from the
     * AsyncTask's background thread show their toasts on the UI thread.
     */
    private Handler handler;

    /**
     * Holds the last clipboard prompt so that a later onResume does not open a second prompt while
     * this one is still showing.
     */
    private Dialog dialog;

    /**
     * Starts the screen for a result; the caller gets RESULT_OK only after makeResource succeeds,
     * and leaving by the back button sets no result.
     */
    public static void go(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, FollowupPatientEducationMade.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_patient_education_made_layout);
        this.mContext = this;

        // Maps the two message codes to toasts; any other code is ignored.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case NO_NET:
                        ToastWrapper.showText(getString(R.string.check_net_toast_failed));
                        break;
                    case BAD_URL:
                        ToastWrapper.showText(getString(R.string.bad_url));
                        break;
                }
            }
        };

        // Views must be found before initData sets their texts and before initListener attaches
        // listeners to them.
        initTitleBar();
        initView();
        initData();
        initListener();

    }

    private void initTitleBar()
    {
        back = findViewById(R.id.back_title_back);
        title = findViewById(R.id.back_title_title);
        rightText = findViewById(R.id.back_title_right_text);
    }

    private void initView()
    {
        urlEdit = findViewById(R.id.follow_up_education_made_url);
        titleEdit = findViewById(R.id.follow_up_education_made_title);
        diseaseEdit = findViewById(R.id.follow_up_education_made_disease);
        diseaseWebView = findViewById(R.id.follow_up_education_made_wv);
        webViewContainer = findViewById(R.id.follow_up_education_made_container);
        photo = findViewById(R.id.follow_up_education_made_photo);
    }

    private void initData()
    {
        // The screen starts in parse mode, and later clicks compare the label against this same
        // string to choose between parsing and saving.
        rightText.setText(getString(R.string.common_ensure));
        title.setText(getString(R.string.create_my_followup_education));

        diseaseWebView.getSettings().setJavaScriptEnabled(true);
        diseaseWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        diseaseWebView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
        diseaseWebView.getSettings().setDisplayZoomControls(false);
        diseaseWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        diseaseWebView.getSettings().setLoadsImagesAutomatically(true);

        // setMixedContentMode exists only from API 21, hence the guard; with ALWAYS_ALLOW a secure
        // page may still load plain-http content such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            diseaseWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        diseaseWebView.setWebChromeClient(new WebChromeClient());
        diseaseWebView.setWebViewClient(new WebViewClient()
        {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app; the same URL is also passed to the JS hook.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }
        });
    }

    private void checkClipBoarString()
    {
        // Blank clipboard content shows no prompt. OK parses the trimmed clipboard text. Cancel
        // empties the clipboard, so the same content is not offered again on the next resume.
        final String clipBoardString = getClipBoardString().trim();
        if (StringUtils.isNotBlank(clipBoardString))
        {
            if (dialog != null && dialog.isShowing())
            {
                return;
            }

            dialog = DialogUtil.showCommonDialog(mContext, "", getString(R.string.paste_text_from_clipboard, clipBoardString),
                    getString(R.string.common_cancel), getString(R.string.common_ok),
                    new CommonDialogCallback()
                    {
                        @Override
                        public void onOKButtonClick()
                        {
                            parsePatientEducationAsyncTask(clipBoardString);
                        }

                        @Override
                        public void onCancelButtonClick()
                        {
                            clearClipBoardString();
                        }
                    });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        String openedUrl = urlEdit.getText().toString();
        // 剪贴板内容已在输入框中时不再提示粘贴
        if (!(StringUtils.isNotBlank(openedUrl) && (openedUrl.equals(getClipBoardString())
                || openedUrl.equals("http://" + getClipBoardString().trim()))))
        {
            checkClipBoarString();
        }
        // The WebView's onResume, onPause and destroy follow the activity lifecycle.
        if (diseaseWebView != null)
        {
            diseaseWebView.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (diseaseWebView != null)
        {
            diseaseWebView.onPause();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (diseaseWebView != null)
        {
            diseaseWebView.destroy();
        }
    }

    private void initListener()
    {
        back.setOnClickListener(this);
        rightText.setOnClickListener(this);
        photo.setOnClickListener(this);

        // The Done key on the disease field saves only in submit mode; in parse mode it just hides
        // the keyboard. Returning true consumes the action, and unlike the button path the address
        // is not trimmed here.
        diseaseEdit.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                hideSoftInput(v);
                String url = urlEdit.getText().toString();
                String disease = diseaseEdit.getText().toString();
                String titleText = titleEdit.getText().toString();
                if (getString(R.string.common_submit).equals(rightText.getText().toString().trim()))
                {
                    savePatientEducationAsyncTask(url, titleText, disease);
                }
                return true;
            }
            return false;
        });

        urlEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            // Any non-blank edit returns the screen to parse mode, and that includes the setText
            // done in parsePatientEducationAsyncTask. It resets the label, shows the guide link,
            // clears title and disease, and hides the web view. Clearing the field to blank leaves
            // the current mode unchanged.
            @Override
            public void afterTextChanged(Editable arg0)
            {
                if (StringUtils.isNotBlank(urlEdit.getText().toString()))
                {
                    rightText.setText(getString(R.string.common_ensure));
                    photo.setVisibility(View.VISIBLE);

                    diseaseEdit.setText("");
                    titleEdit.setText("");

                    webViewContainer.setVisibility(View.GONE);
                    diseaseWebView.setVisibility(View.GONE);
                }
            }
        });
    }

    private String getClipBoardString()
    {
        /** 得到剪贴板管理器 */
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read. Its text is returned when the item has
        // no URI or a blank one; otherwise the URI string is returned. The result is "" when there
        // is no clip or when the item has neither text nor URI.
        if (cmb.hasPrimaryClip())
        {
            ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
            if ((item.getUri() == null || StringUtils.isBlank(item.getUri().toString())) && item.getText() != null)
            {
                return item.getText().toString();
            }
            if (item.getUri() != null)
            {
                return item.getUri().toString();
            }
        }

        return "";
    }

    private void clearClipBoardString()
    {
        // Above API 11 the content clipboard manager is used, and below it the older text one;
        // both replace the clip with empty text, so getClipBoardString then yields "" and no
        // prompt follows.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText("");
        }
        else
        {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText("");
        }
    }

    // 解析地址是否畅通
    private boolean checkUrl(String string)
    {
        // Runs on the AsyncTask's background thread because it opens a network connection. A null
        // or empty address gives false. Only an exception triggers the second of the two attempts;
        // any response code ends the loop at once, so 302 gives true and 404 gives false without a
        // retry. The finally block disconnects even when returning.
        if (string != null && string.length() > 0)
        {
            for (int i = 0; i < 2; i++)
            {
                HttpURLConnection conn = null;
                try
                {
                    URL url = new URL(string);
                    conn = (HttpURLConnection) url.openConnection();
                    int resultCode = conn.getResponseCode();
                    return resultCode >= 200 && resultCode < 400;
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    private void parsePatientEducationAsyncTask(String url)
    {
        // Checks run in this order: network, blank address, then scheme normalization; the first
        // that fails shows a toast and stops before any loading dialog appears.
        if (!NetworkUtils.isNetworkConnected())
        {
            handler.sendEmptyMessage(NO_NET);
            return;
        }

        if (StringUtils.isBlank(url))
        {
            ToastWrapper.showText(getString(R.string.supplement_followup_education));
            return;
        }

        if (url.trim().toLowerCase().startsWith("http"))
        {
            urlEdit.setText(url);
        }
        else
        {
            urlEdit.setText("http://" + url);
            url = "http://" + url;
        }

        ProgressDialogWrapper.showLoading(this, getString(R.string.analyzing_url));

        new AsyncTask<String, Void, String>()
        {

            @Override
            protected String doInBackground(String... strings)
            {
                // The address must answer with a 2xx or 3xx code before the server is asked to
                // parse it. On failure BAD_URL goes to the main-thread handler, and "" is
                // returned, which onPostExecute also treats as a failed parse.
                if (!checkUrl(strings[0]))
                {
                    handler.sendEmptyMessage(BAD_URL);
                    return "";
                }
                else
                {
                    return HttpServese.parsePatientEducationUrl(strings[0]);
                }
            }

            @Override
            protected void onPostExecute(String string)
            {
                super.onPostExecute(string);
                // A blank or unsuccessful result only shows the failure toast and leaves the
                // screen in parse mode. A successful result switches to submit mode, hides the
                // guide link, loads the parsed page and fills the title. The loading dialog is
                // dismissed in both cases.
                if (StringUtils.isBlank(string) || !BaseJsonResult.isSuccessful(string))
                {
                    ToastWrapper.showText(getString(R.string.analyze_url_fail));
                }
                else
                {
                    FollowupEducationParseUrl url = (FollowupEducationParseUrl) HttpJsonResult.parse(string,
                            new TypeToken<FollowupEducationParseUrl>()
                            {
                            }.getType());

                    rightText.setText(getString(R.string.common_submit));
                    photo.setVisibility(View.GONE);
                    webViewContainer.setVisibility(View.VISIBLE);
                    diseaseWebView.setVisibility(View.VISIBLE);

                    String url1 = url.getUrl();
                    diseaseWebView.loadUrl(url1);
                    JSHookAop.loadUrl(diseaseWebView, url1);
                    titleEdit.setText(url.getTitle());
                }

                ProgressDialogWrapper.dismissLoading();
            }

        }.execute(url);
    }

    private void savePatientEducationAsyncTask(String url, String titleString, String disease)
    {
        // Checks run in this order: title, disease, then network, and the first failure shows a
        // toast and sends nothing. The title is trimmed before sending, while the disease goes as
        // typed.
        if (StringUtils.isBlank(titleString))
        {
            ToastWrapper.showText("请补充患教标题");
            return;
        }

        if (StringUtils.isBlank(disease))
        {
            ToastWrapper.showText("请补充适用疾病");
            return;
        }

        if (!NetworkUtils.isNetworkConnected())
        {
            handler.sendEmptyMessage(NO_NET);
            return;
        }

        HashMap<String, String> requestMap = getMakeResourceRequestBody(titleString.trim(), disease, url);
        makeResource(requestMap);
    }

    private void makeResource(HashMap<String, String> map)
    {
        ProgressDialogWrapper.showLoading(this);

        // The request runs on the io scheduler, its response passes through the response operator,
        // and the result is observed on the main thread. Success dismisses the loading dialog,
        // returns RESULT_OK and closes the screen; errors go to the default error handler.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .makeResource(map)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    setResult(RESULT_OK);
                    finish();

                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getMakeResourceRequestBody(String name, String diseaseName, String url)
    {
        HashMap<String, String> requestBody = new HashMap<String, String>();
        requestBody.put("resourceName", name);
        requestBody.put("diseaseName", diseaseName);
        requestBody.put("link", url);
        // The request always marks the resource as not shared.
        requestBody.put("isShare", "0");
        return requestBody;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_title_back:
                finish();
                break;
            // The current label picks the action, so the same button parses in parse mode and
            // saves in submit mode; the address is trimmed on this path.
            case R.id.back_title_right_text:
                hideSoftInput(v);
                String url = urlEdit.getText().toString().trim();
                String disease = diseaseEdit.getText().toString();
                String titleString = titleEdit.getText().toString();
                if (getString(R.string.common_ensure).equals(rightText.getText().toString().trim()))
                {
                    parsePatientEducationAsyncTask(url);
                }
                else
                {
                    savePatientEducationAsyncTask(url, titleString, disease);
                }
                break;
            case R.id.follow_up_education_made_photo:
                // Opens the guide page in the in-app web view and records a click event for it.
                openWebView("https://links.example/p/guide");
                MedChartDataAnalyzer.trackClick("制作我的患教页", "点击引导");
                break;
        }
        // Every click reaches this tracking call, whichever branch of the switch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openWebView(String url)
    {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        // The guide page opens without a session key, share button, menu or close button, but with
        // a progress bar.
        builder.setURL(url).shouldAddSessionKey(false).shouldShowShareButton(false).shouldShowMenu(false)
                .shouldShowCloseButton(false).shouldShowProgressBar(true);
        XSLWebViewActivity.go(this, XSLWebViewActivity.class, builder.build());
    }

    private void hideSoftInput(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

}
