/*
 * Shows a launch ad image read from a local file path, with a counting-down skip button, then
 * sends the user to the next screen. Banner path, id and action come from intent extras; opening
 * the page logs a page view, and the skip button logs a click, both with the banner id. A Handler
 * runnable counts down once per second and calls finishActivity when the count runs out, unless
 * the ad was tapped. Tapping opens the action URL in MedclipsWebViewActivity, and finishActivity
 * runs when that page returns. finishActivity picks OpenPdActivity, the intro pager on first
 * install, the login screen, or the main tabs.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;
import java.util.Map;

public class BootAdActivity extends BaseActivity {
    public static final String BANNER_ACTION = "Banner_Action";
    public static final String BANNER_PATH = "Banner_Path";
    public static final String BANNER_ID = "Banner_Id";
    /**
     * 首次安装标志位
     */
    public static final String INSTALL_FIRST_TIME = "installFirstTime";
    /**
     * 启动时要打开的circle地址
     */
    public static final String CIRCLE_URL = "CircleUrl";
    @BindView(R.id.ad_image)
    ImageView adImage;
    @BindView(R.id.skip_btn)
    Button skipBtn;
    @BindView(R.id.click_view)
    View clickView;
    /**
     * The button shows 5 down to 0 on ticks one second apart, and the tick after 0 navigates,
     * about six seconds after start.
     */
    private int countTime = 5;
    private Handler handler;
    private String bannerAction;
    private String bannerPath;
    private Runnable runnable;
    private int bannerId;
    /**
     * Set once the ad is tapped; it stops the countdown from navigating and is passed negated to
     * the screen transition.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_ad);
        ButterKnife.bind(this);
        handler = new Handler();
        init();
    }

    private void init() {
        bannerPath = getIntent().getStringExtra(BANNER_PATH);
        // Without the extra the id is -1 and is still logged, as the string "-1".
        bannerId = getIntent().getIntExtra(BANNER_ID, -1);
        bannerAction = getIntent().getStringExtra(BANNER_ACTION);
        HashMap<String, Object> sensorsDataParams = new HashMap<>();
        sensorsDataParams.put("page", "开机曝光页");
        sensorsDataParams.put("item_nid", String.valueOf(bannerId));
        MedChartDataAnalyzer.trackPageView(sensorsDataParams);
        showAdImage(bannerPath);
    }

    @OnClick(R.id.skip_btn)
    void onClick() {
        Map<String, Object> sensorsDataParams = new HashMap<>();
        sensorsDataParams.put("page", "开机曝光页");
        sensorsDataParams.put("item_nid", String.valueOf(bannerId));
        sensorsDataParams.put("description", "跳过开机页");
        MedChartDataAnalyzer.trackClick(sensorsDataParams);
        // Any countdown tick still pending is dropped by onDestroy once this activity finishes.
        finishActivity();
    }

    @OnClick(R.id.ad_image)
    void jumpToAdPage() {
        // With no action URL the tap does nothing and the countdown keeps running.
        if (StringUtils.isBlank(bannerAction)) {
            return;
        }
        // Set before launching, so if the count reaches -1 while the web page is open the runnable
        // neither navigates nor reposts, leaving navigation to onActivityResult.
        isClick = true;
        Intent intent = new Intent(this, MedclipsWebViewActivity.class);
        intent.putExtra("url", bannerAction);
        startActivityForResult(intent, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Since super is never called, every key, not only back, skips the activity's default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //设置返回键失效
        return false;
    }

    private void showAdImage(final String bannerPath) {
        LogUtil.d(BootAdActivity.class.getSimpleName(), "bannerPath=" + bannerPath);
        // decodeFile returns null for a missing or unreadable path, which leaves the ImageView
        // empty while the countdown still starts.
        Bitmap bitmap = BitmapFactory.decodeFile(bannerPath);
        adImage.setImageBitmap(bitmap);
        initCountDown();
    }

    private void initCountDown() {
        skipBtn.setText(getString(R.string.skip_by_seconds, countTime));
        runnable = () -> {
            Log.d("bootad", "run: " + countTime);
            // Each tick shows the current count, schedules the next tick, then decrements; at
            // count 0 the text shows 0 and the value becomes -1, so the following tick takes the
            // else branch.
            if (countTime > -1) {
                skipBtn.setText(getString(R.string.skip_by_seconds, countTime));
                handler.postDelayed(runnable, 1000);
                countTime--;
            } else {
                if (!isClick) {
                    finishActivity();
                }
            }
        };
        // Posted without delay, so the first tick runs at once and shows 5 again before the
        // one-second steps begin.
        handler.post(runnable);
    }

    /**
     * 结束页面
     */
    private void finishActivity() {
        // This branch is checked first, so a logged-in user with this flag on goes to
        // OpenPdActivity regardless of first install or circle URL.
        if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(BootAdActivity.this, OpenPdActivity.class);
            intent.putExtra("from_loading_activity", true);
            startActivity(intent);
            // The transition gets true when the countdown or skip ended the ad and false when
            // returning from a tap.
            TransitionUtility.pushInTrans(BootAdActivity.this, !isClick);
            finish();
        } else {
            //首页跳转
            boolean installFirstTime = this.getIntent().getBooleanExtra(INSTALL_FIRST_TIME, false);
            if (installFirstTime) {
                Intent intent = new Intent();
                intent.setClass(BootAdActivity.this, ViewPagerActivity.class);
                intent.putExtra(ViewPagerActivity.isFromLoading, "0");
                startActivity(intent);
                TransitionUtility.pushInTrans(BootAdActivity.this, !isClick);
                finish();
            } else {
                //未登录的跳转登录界面
                if (!UserSystemUtil.hasUserLogin()) {	//未登录
                    Intent intent = new Intent(BootAdActivity.this, AccessControlActivity.class);
                    intent.putExtra("from_loading_activity", true);
                    startActivity(intent);
                    TransitionUtility.pushInTrans(BootAdActivity.this, !isClick);
                } else {								//登录跳转主页
                    String intentCircleUrl = getIntent().getStringExtra(CIRCLE_URL);
                    //如果群组消息url地址为空则直接跳转到主页，否则跳转到群组web
                    if (TextUtils.isEmpty(intentCircleUrl)) {
                        startActivity(new Intent(BootAdActivity.this, MainTabActivity.class));
                    } else {
                        MainTabActivity.goCircleTab(this, intentCircleUrl);
                    }
                    TransitionUtility.pushInTrans(BootAdActivity.this, !isClick);
                }
                // This finish covers both the login and logged-in branches above.
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all pending countdown ticks so none run against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the ad web page, whatever its result code, moves on to the next screen.
        if (requestCode == 1000) {
            finishActivity();
        }
    }
}
