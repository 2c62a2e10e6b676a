/*
 * Wraps a WebView with an optional cover overlay for showing a follow-up plan page. Tapping the
 * cover notifies an outside listener, logs an event, hides the cover and lets the cover's parent
 * grow to wrap its content. The WebView runs JavaScript and reads only its cache when there is no
 * network at construction. Every link the page navigates to is opened in WebViewActivity instead,
 * titled from the link's xsl_title query parameter. A loading dialog is shown on page start unless
 * disabled, and it is dismissed when the page finishes, when a page-finished listener is also
 * called.
 */
package com.drarorel.dossier.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.PageFinishedListener;
import com.drarorel.dossier.followup.WebViewActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 随访方案中的 webview
 */
public class FollowupSolutionWebView extends FrameLayout
{
    /**
     * Query parameter name matched case-insensitively when extracting a title from a clicked link.
     */
    public static final String KEY_XSL_TITLE = "xsl_title";
    private static final String TAG = FollowupSolutionWebView.class.getSimpleName();
    private WebView webview;
    private PageFinishedListener pageFinishedListener;
    private View coverView;
    private OnClickListener onClickListener;
    /**
     * Comes from the XML attribute; the one-argument constructor never reads attributes, so it
     * stays false there.
     */
    private boolean showCover;
    /**
     * Checked on every page start, so it must be set before loadUrl to affect the first page.
     */
    private boolean hideProgressBar;

    public FollowupSolutionWebView(Context context)
    {
        super(context);
        init(context);
    }

    public FollowupSolutionWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // initAttributes must run before init, because init reads showCover to decide the cover's
        // visibility.
        initAttributes(context, attrs);
        init(context);
    }

    public FollowupSolutionWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views directly to this
        // FrameLayout.
        inflater.inflate(R.layout.apricot_forest_webview, this);

        coverView = findViewById(R.id.cover);

        // Hidden by default; only the attribute can make it visible at construction.
        coverView.setVisibility(View.GONE);
        if (showCover)
        {
            coverView.setVisibility(View.VISIBLE);
        }

        coverView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (onClickListener != null)
                {
                    onClickListener.onClick(v);
                }
                // The event is logged after the outside listener runs, whether or not one is set.
                CountlyAgent.onEvent(context, "UMmyplan-expand", "展开方案");

                coverView.setVisibility(View.GONE);

                // The parent is switched to WRAP_CONTENT so a height-limited container expands to
                // show the whole page.
                ViewGroup parent = (ViewGroup) (coverView.getParent());
                parent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parent.requestLayout();
            }
        });

        webview = (WebView) findViewById(R.id.core_webview);
        // Settings are applied before the clients are attached and before any URL can be loaded.
        configWebView(context);

        webview.setWebViewClient(initWebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
    }

    private WebViewClient initWebViewClient()
    {
        return new WebViewClient()
        {
            // Remains null when hideProgressBar was set before the page started, hence the null
            // check on finish.
            private ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String link)
            {

                WebViewOptions options = new WebViewOptions();
                options.setURL(link);
                // For example "a?xsl_title=Plan&x=1" yields the title "Plan".
                options.setTitle(extractTitle(link));
                WebViewActivity.openInternal(getContext(), options);

                // Returning true stops this WebView from loading the link itself, so every
                // navigation opens a separate screen.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (pageFinishedListener != null)
                {
                    pageFinishedListener.onFinished();
                }

                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                if (!hideProgressBar)
                {
                    progressDialog = ProgressDialogWrapper.showLoading(getContext());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl)
            {
                // Load errors are only logged; no dialog is dismissed and no listener is called.
                LogUtil.w(TAG, String.format("Error from webview %s %s, %s",
                        errorCode, description, failingUrl));
            }
        };
    }

    private void configWebView(Context context)
    {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The network is checked once here; later connectivity changes do not switch the cache
        // mode.
        if (NetworkUtils.noNetworkConnection())
        {
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else
        {
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    private String extractTitle(String link)
    {
        String title = StringUtils.EMPTY_STRING;
        try
        {
            // The whole URL is decoded before splitting, so an encoded "&" or "=" inside a value
            // splits it. A malformed percent escape raises IllegalArgumentException, which leaves
            // the title empty.
            String decodedUrlString = URLDecoder.decode(link, "UTF-8");
            String queryString = StringUtils.substringAfter(decodedUrlString, "?");
            title = retrieveTitle(queryString);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return title;

    }

    private String retrieveTitle(String queryString)
    {
        // The first matching parameter wins; no match gives an empty title.
        String[] segs = queryString.split("&");
        for (String seg : segs)
        {
            String s = StringUtils.substringBefore(seg, "=");
            if (s.equalsIgnoreCase(KEY_XSL_TITLE))
            {
                return StringUtils.substringAfter(seg, "=");
            }
        }

        return StringUtils.EMPTY_STRING;
    }

    private void initAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FollowupSolutionWebView);
        // Index 0 is the first attribute in the FollowupSolutionWebView styleable; it defaults to
        // false when absent.
        showCover = a.getBoolean(0, false);
        a.recycle();
    }

    public void loadUrl(String url)
    {
        webview.loadUrl(url);
    }

    public void setOnCoverClickListener(OnClickListener listener)
    {
        this.onClickListener = listener;
    }

    public void setOnPageFinishedListener(PageFinishedListener pageFinishedListener)
    {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void hideProgressBar(boolean isHide)
    {
        // Affects only page starts after this call.
        this.hideProgressBar = isHide;
    }
}
