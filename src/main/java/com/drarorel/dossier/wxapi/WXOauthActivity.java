/*
 * Shows a page whose confirm button starts a WeChat authorization request with the userinfo scope
 * and the current user id as its state. The authorization code comes back as the "code" extra of a
 * new intent delivered to this activity, which starts a background task posting it to the server
 * to bind the WeChat account. On a successful response it toasts the bind state, opens the
 * withdraw screen with the bind result and finishes; otherwise it shows the server's reason. A
 * code that arrives while a bind task is still running is dropped.
 */
package com.drarorel.dossier.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.WithdrawActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信授权页面
 */
public class WXOauthActivity extends BaseActivity implements View.OnClickListener {

    private View back;

    private Button oauth;
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";
    private IWXAPI api;
    private Context mContext;

    public static void go(Context context){
        Intent intent = new Intent(context, WXOauthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxoauth_layout);
        mContext = this;
        initTitleBar();
        initView();
        initData();
        initListener();
    }

    private void initTitleBar() {
        back = this.findViewById(R.id.back_title_back);
        TextView title = findViewById(R.id.back_title_title);
        title.setText("提现说明");
    }

    private void initView() {
        oauth = (Button)findViewById(R.id.wxOauth_confirm);
    }

    private CommitCodeTask commitCodeTask;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or blank code is ignored, so an intent without one does nothing.
        String code = intent.getStringExtra("code");
        if (StringUtils.isNotBlank(code)){
            commitCode(code);
        }
    }

    private void initListener() {
        back.setOnClickListener(this);
        oauth.setOnClickListener(this);
    }

    /**
     * 微信登录
     */
    public void goWeiXinLogin() {
        // The API object is created lazily on first tap and reused afterwards.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        }
        // Returns before registering or sending anything when WeChat is not installed.
        if (!api.isWXAppInstalled()) {
            ToastWrapper.showText("请安装微信");
            return;
        }
        api.registerApp(WEIXIN_APP_ID);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = WEIXIN_SCOPE;
        // The state value carries the current user id with the request.
        req.state = UserSystemUtil.getCurrentUserId();
        api.sendReq(req);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_title_back) {
            finish();
        } else if (id == R.id.wxOauth_confirm) {

            goWeiXinLogin();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    public void initData() {

    }

    private void commitCode(String code) {
        // A running task makes the new code be dropped rather than queued; a finished task is
        // simply replaced.
        if (commitCodeTask != null && commitCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        commitCodeTask = new CommitCodeTask();
        commitCodeTask.execute(code);
    }

    private class CommitCodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw server response for onPostExecute to
            // parse.
            return HttpServese.bindWeixinId(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HttpJsonResult<WeixinBindResult> tiXianResultList = new HttpJsonResult<WeixinBindResult>(result) {
            };

            if (HttpJsonResult.isObjectResultSucess(result)) {
                WeixinBindResult wxbind = tiXianResultList.getObj();
                // Bind states other than "1" and "2", or a null result object, show no toast but
                // still lead to the withdraw screen.
                if (wxbind != null) {
                    //绑定状态 1=绑定成功  2=已经绑定
                    if("1".equals(wxbind.getBoundState())){
                        ToastWrapper.showText("绑定成功");
                    }else if("2".equals(wxbind.getBoundState())){
                        ToastWrapper.showText("已经绑定");
                    }
                }
                // Runs for every successful response, whatever the bind state, and closes this
                // page afterwards.
                WithdrawActivity.go(mContext,wxbind);
                finish();
            }else{
                // On failure the page stays open so the user can try again.
                ToastWrapper.showText(tiXianResultList.getReason());
            }
        }
    }

}
