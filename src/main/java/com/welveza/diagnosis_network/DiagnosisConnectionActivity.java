/*
 * Shows a network diagnosis screen that probes a fixed list of test URLs, plus any URLs passed in
 * the intent, one after another on a background thread. Each probe appends the URL with its HTTP
 * status or exception to a shared StringBuilder under a lock, then posts a message. The
 * main-thread handler advances a thin progress bar and redraws the log from a locked snapshot.
 * When every probe has reported, the bar hides and a copy button appears that passes the log to
 * DiagnosisNetUtils.copy.
 */
package com.welveza.diagnosis_network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welveza.diagnosis_network.util.DiagnosisNetUtils;
import com.welveza.diagnosis_network.views.TopBarView;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.ScreenUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class DiagnosisConnectionActivity extends FragmentActivity {

    /**
     * This is the intent extra key under which callers pass an optional String array of extra URLs
     * to probe.
     */
    public static String SERVER_URLS = "SERVER_URL";
    private static final String[] URL_TEST = PropertyUtils.getDiagnosisTestUrls();
    private TopBarView titleBar;
    private RelativeLayout rootView;
    private static final int CHECK_COMPLETED = 0;
    private TextView mErrorMsgView;
    private ProgressBar progressbar;
    private StringBuilder mErrorInfo;

    /**
     * The handler is created on the main thread with the no-arg Handler constructor, so
     * handleMessage runs there and may touch views even though messages come from the worker
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_COMPLETED) {
                // Each message stands for one finished probe. With three fixed URLs and two extra
                // ones, the bar reaches its max of 5 after the fifth message.
                progressbar.setProgress(progressbar.getProgress() + 1);
                if (progressbar.getProgress() == progressbar.getMax()) {
                    progressbar.setVisibility(View.GONE);
                    titleBar.setRightText(getString(R.string.copy));
                    titleBar.setRightVisible(true);
                }
                String log;
                // The log is read under the lock because the worker thread may be appending at the
                // same time.
                synchronized (mErrorInfo) {
                    log = mErrorInfo.toString();
                }
                mErrorMsgView.setText(log);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        final String[] urls = getIntent().getStringArrayExtra(SERVER_URLS);
        mErrorInfo = new StringBuilder();
        mErrorInfo.append(getString(R.string.copy_info_tips)).append("\n");
        String networkType = DiagnosisNetUtils.getNetworkType(this);
        // Without a network type the screen shows an error and returns before starting any probe,
        // so the bar stays empty and the copy button stays hidden.
        if (TextUtils.isEmpty(networkType)) {
            mErrorMsgView.setText(getString(R.string.network_error));
            return;
        }
        mErrorInfo.append(getString(R.string.network_type)).append(networkType).append("\n");

        // The max must equal the number of probes run below, since each probe posts exactly one
        // completion message.
        final int totalCount = URL_TEST.length + (urls == null ? 0 : urls.length);
        progressbar.setMax(totalCount);
        // Probes run one after another on a single thread, so each URL can take up to the 5 second
        // connect timeout plus the 30 second read timeout before the next starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : URL_TEST) {
                    checkConnected(url);
                }
                if (urls == null) return;
                for (String url : urls) {
                    checkConnected(url);
                }
            }
        }).start();


    }

    private void initView() {
        setContentView(R.layout.activity_diagonosis);
        titleBar = findViewById(R.id.topbar);
        rootView = findViewById(R.id.root_view);
        mErrorMsgView = findViewById(R.id.error_msg);
        mErrorMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());

        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setBackgroundColor(0xFF00FF00);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 1.0F));
        lp.addRule(RelativeLayout.BELOW, R.id.topbar);
        progressbar.setLayoutParams(lp);
        rootView.addView(progressbar);
        titleBar.setTitle(getString(R.string.error_diagnosis));
    }

    private void initListener() {
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

                String log;
                synchronized (mErrorInfo) {
                    log = mErrorInfo.toString();
                }
                DiagnosisNetUtils.copy(log, DiagnosisConnectionActivity.this);
            }
        });
    }

    /**
     * Appends "url:code" or "url:exception" to the shared log. The finally block posts one
     * completion message per URL, whether it was empty, the request succeeded or threw.
     */
    private void checkConnected(String url) {
        Message message = new Message();
        HttpURLConnection connection = null;
        try {
            if (TextUtils.isEmpty(url)) return;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(30 * 1000);
            // getResponseCode sends the request and blocks until the status line arrives or a
            // timeout throws.
            int code = connection.getResponseCode();
            synchronized (mErrorInfo) {
                mErrorInfo.append(url).append(":").append(code).append("\n");
            }
        } catch (Exception e) {
            synchronized (mErrorInfo) {
                mErrorInfo.append(url).append(":").append(e.toString()).append("\n");
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            message.what = CHECK_COMPLETED;
            handler.sendMessage(message);
        }
    }
}
