/*
 * Settings screen that binds three toggles to values stored in AppUseStateShareService, opens
 * sub-screens from rows, runs logout, and shows the password-lock state. onCreate must call
 * initView before setListener, since setListener attaches the shared clickListener to views that
 * initView looks up. onResume refreshes the image-quality label and lock mark on every return. The
 * top bar's left button and the back key both leave through FinishActivity, which returns
 * RESULT_OK with the starting intent and plays the backward slide.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.set.PushManageActivity;
import com.drarorel.dossier.activity.set.SdManageActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.DensityUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

/**
 * User center setup interface
 *
 */
public class SettingActivity extends BaseActivity {

    /**
     * Action of the local broadcast sent once the logout callback runs, so receivers registered
     * through LocalBroadcastManager can react to it.
     */
    public static final String LOGOUT_REGISTER_ACTION = "com.TeldeRex.logoutRegister";
    private Context mContext;
    /**
     * The intent that launched this screen, handed back unchanged as the result data in
     * FinishActivity.
     */
    private Intent homeIntent;
    private TextView saveHDImgTv;
    private TextView guideView;
    private TextView moreView;
    private TextView logoutView;
    private RelativeLayout settingAccountsSafety;
    private RelativeLayout settingMainBtnSaveHDImg;
    private RelativeLayout settingMainBtnSdManage;
    private RelativeLayout settingManagePush;
    @BindView(R.id.protect_mark)
    TextView protectMark;
    /**
     * Single listener for every clickable row: onButtonClick dispatches by view id, then the click
     * is reported to the analytics helper.
     */
    private View.OnClickListener clickListener = view -> {
        onButtonClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        homeIntent = getIntent();
        initView();
        setListener();
        // Records a page view under this screen's label each time the activity is created.
        MedChartDataAnalyzer.trackPageView("设置页");
    }

    private void setListener() {
        settingMainBtnSdManage.setOnClickListener(clickListener);
        settingManagePush.setOnClickListener(clickListener);
        settingMainBtnSaveHDImg.setOnClickListener(clickListener);
        guideView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        logoutView.setOnClickListener(clickListener);
        settingAccountsSafety.setOnClickListener(clickListener);
    }

    /**
     * Initialize menu interface
     */
    private void initView() {
        setContentView(R.layout.afdu_setting_main);
        TopBarView topBar = findViewById(R.id.topbar);
        topBar.setTitle(getString(R.string.setting_title));

        ToggleButton phoneTrafficLimitButton = findViewById(R.id.setting_main_save_photo_album);
        ToggleButton sWNetLimit = findViewById(R.id.setting_main_net_slipbutton);
        ToggleButton tbOffLine = findViewById(R.id.setting_main_offline_mode);
        saveHDImgTv = findViewById(R.id.setting_main_saveHDImg_flag_view);
        settingMainBtnSdManage = findViewById(R.id.setting_main_btn_sdmanage);
        settingMainBtnSaveHDImg = findViewById(R.id.setting_main_btn_saveHDImg);
        settingManagePush = findViewById(R.id.setting_manage_push);

        guideView = findViewById(R.id.usercenter_main_btn_user_guide);
        moreView = findViewById(R.id.usercenter_main_btn_more);
        logoutView = findViewById(R.id.setting_main_btn_logout);
        settingAccountsSafety = findViewById(R.id.setting_accounts_safety);
        // The buttons are primed with setChecked before any listener is attached below, so loading
        // the stored values writes nothing back.
        phoneTrafficLimitButton.setChecked(AppUseStateShareService.getInstance().getSavePhotoAlbum());
        tbOffLine.setChecked(AppUseStateShareService.getInstance().getOfflineModeState());
        // The button shows the inverse of the stored flag: with the default false the button
        // starts checked.
        sWNetLimit.setChecked(!AppUseStateShareService.getInstance().isSaveDataModeOff());
        // Each listener ignores the new checked value b and writes the negation of the stored
        // value, so one change flips storage once; e.g. offline mode stored true by default, the
        // user unchecks, and true becomes false.
        tbOffLine.setOnCheckedChangeListener((compoundButton, b) -> {
            AppUseStateShareService.getInstance().setOfflineModeState(!AppUseStateShareService.getInstance().getOfflineModeState());
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });
        phoneTrafficLimitButton.setOnCheckedChangeListener((compoundButton, b) -> {
            AppUseStateShareService.getInstance().setSavePhotoAlbum(!AppUseStateShareService.getInstance().getSavePhotoAlbum());
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });
        sWNetLimit.setOnCheckedChangeListener((compoundButton, b) -> {
            AppUseStateShareService.getInstance().setIsSaveDataModeOff(!AppUseStateShareService.getInstance().isSaveDataModeOff());
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        });

        // Entries shown only when a user is logged in
        setVisibilityByLoginState(settingMainBtnSdManage, settingAccountsSafety, logoutView, settingManagePush);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                SettingActivity.this.FinishActivity();
            }
        });
    }

    /**
     * Reads the login state once and shows or hides every given view with it; GONE also removes
     * the rows from layout, and an empty array does nothing.
     */
    private void setVisibilityByLoginState(View... viewArray) {
        boolean isLogin = UserSystemUtil.hasUserLogin();
        for (int i = 0; i < viewArray.length; i++) {
            viewArray[i].setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.setting_manage_push:
                Intent pushIntent = new Intent();
                pushIntent.setClass(this, PushManageActivity.class);
                startActivity(pushIntent);
                // Called right after startActivity so the forward slide replaces the default
                // animation for this launch.
                TransitionUtility.RightPushInTrans(this);
                break;
            case R.id.setting_main_btn_sdmanage:
                // SD card management interface
                Intent sdIntent = new Intent();
                sdIntent.setClass(this, SdManageActivity.class);
                startActivity(sdIntent);
                TransitionUtility.RightPushInTrans(this);
                break;
            case R.id.setting_main_btn_saveHDImg:
                Intent hdIntent = new Intent();
                hdIntent.setClass(mContext, SetImgQualityActivity.class);
                startActivity(hdIntent);
                TransitionUtility.RightPushInTrans(this);
                break;
            case R.id.setting_main_btn_logout:
                // Check the network
                if (!NetworkUtil.getInstance(mContext).checkInternet()) {
                    NetworkUtil.netDialog(mContext);
                    return;
                }
                if (UserSystemUtil.hasUserLogin()) {
                    // The lambda is handed to doLogout; when run it finishes this screen, calls
                    // Util.beforeLogout, shuts down the shared single-thread executor with
                    // shutdownNow (interrupting running tasks and dropping queued ones), opens
                    // AccessControlActivity and broadcasts LOGOUT_REGISTER_ACTION. With no user
                    // logged in, the tap does nothing.
                    UserSystemUtil.doLogout(this, () -> {
                        finish();
                        Util.beforeLogout(mContext);
                        XslExecutors.singleThreadExecutor.shutdownNow();
                        AccessControlActivity.start(this, true);

                        Intent mintent = new Intent(LOGOUT_REGISTER_ACTION);
                        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(mintent);

                    });
                }
                break;
            case R.id.setting_accounts_safety:
                Intent safetyIntent = new Intent(mContext, AccountsSafetyActivity.class);
                startActivity(safetyIntent);
                TransitionUtility.RightPushInTrans(this);
                break;
            case R.id.usercenter_main_btn_more:// About and rating pages
                Intent intent = new Intent();
                intent.setClass(mContext, MoreActivity.class);
                startActivity(intent);
                TransitionUtility.RightPushInTrans(this);
                break;
            case R.id.usercenter_main_btn_user_guide:
                // The guide is web content, so the same offline check as logout runs first.
                if (!NetworkUtil.getInstance(mContext).checkInternet()) {
                    NetworkUtil.netDialog(mContext);
                    return;
                }
                // The current time in milliseconds is appended as a query parameter, so each open
                // requests a different URL; the page opens without session key, menu, close or
                // share buttons but with a progress bar.
                XSLWebViewActivity.WebViewOptions webViewOptions = new XSLWebViewActivity.Builder().setURL(
                        "https://operation.docs.example/article/yoz7AT1cSQKC4lFPSgmvVg.html?time="
                                + System.currentTimeMillis()).shouldAddSessionKey(false).shouldShowMenu(false)
                        .shouldShowCloseButton(false).shouldShowProgressBar(true).shouldShowShareButton(false)
                        .build();
                XSLWebViewActivity.go(mContext, XSLWebViewActivity.class, webViewOptions);
                break;
            default:
                break;
        }
    }

    /**
     * Refresh the displayed settings
     */
    @Override
    public void onResume() {
        // Runs on each return to this screen, so the quality label and lock mark show values
        // changed while it was hidden.
        super.onResume();
        // Show the current image quality setting
        if (AppUseStateShareService.getInstance().getSaveHDImg())
            saveHDImgTv.setText(getString(R.string.setting_saveHDImg_true));
        else
            saveHDImgTv.setText(getString(R.string.setting_saveHDImg_false));
        // The lock flag is read for the current user, since isOpenMyPD keys it by user id.
        boolean isOpenMyPd = AppUseStateShareService.getInstance().isOpenMyPD();
        Drawable mdrawable = getResources().getDrawable(isOpenMyPd ? R.drawable.app_protected_mark : R.drawable.app_unprotected_mark);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to a 22dp square
        // converted to pixels for this screen's density.
        mdrawable.setBounds(0, 0, DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22));
        protectMark.setCompoundDrawables(mdrawable, null, null, null);
        protectMark.setText(isOpenMyPd ? R.string.setting_protected : R.string.setting_unprotect);

    }

    // Finish this interface
    private void FinishActivity() {
        // RESULT_OK is set with the launching intent before finish, and the backward slide is set
        // after finish so it applies to this exit.
        setResult(RESULT_OK, homeIntent);
        finish();
        TransitionUtility.LeftPushInTrans(this);
    }

    /**
     * Physical key interception
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits this to the first event of a press, so holding back does not call
        // FinishActivity repeatedly; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FinishActivity();
        }
        return false;
    }
}
