/*
 * Shows one of two password-recovery fragments, mobile or email, in a single container, with two
 * tab buttons to switch between them. At start-up the account passed in the launching intent picks
 * the first tab, and getCurrentFragment is the single path for every switch: it marks the tab
 * buttons first, then swaps the fragments. Both fragments are created once in initView, so
 * initView must run before any switch. The back button and the back key both go through
 * FinishActivity, which returns the launching intent with RESULT_OK.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.AlvaTor.PatternUtil;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.FragmentUtil;

public class FindPwdActivity extends UserManageBaseActivity implements View.OnClickListener {

    public final static String INTENT_ACCOUNT = "account";
    private Context mcontext = null;
    private Intent homeIntent = null;
    private FragmentUtil fu = null;

    // 手机找回密码
    private Fragment mobileFrag = null;
    // 邮箱找回密码
    private Fragment emailFrag;

    private FragmentManager fm = null;

    /**
     * These ids are compile-time constants, which lets them serve as switch case labels in
     * getCurrentFragment and UpdateTabUIState.
     */
    private final int MOBILEFRAGMENGID = 0x00;
    private final int EMAILFRAGMENGID = MOBILEFRAGMENGID + 1;

    private ImageButton mobile_btn, email_btn;

    /**
     * Written only by tab clicks; the start-up choice made from the account in onCreate does not
     * update it.
     */
    private int CurrentFragState = MOBILEFRAGMENGID;

    protected void onCreate(Bundle savedInstanceState) {
        // Runs before initView, which relies on the inherited mainlayout, top_textview and
        // leftButton.
        super.onStaticCreate(savedInstanceState, this);
        mcontext = this;
        fu = FragmentUtil.getInstance();
        initView();

        // 获取界面传入的帐号
        homeIntent = getIntent();
        String account = homeIntent.getStringExtra(INTENT_ACCOUNT);
        // An account that matches the email pattern opens the email tab and one that matches the
        // phone pattern opens the mobile tab. Anything else falls back to the mobile tab.
        if (PatternUtil.getInstance().checkEmail(account)) {
            getCurrentFragment(EMAILFRAGMENGID);
        } else if (PatternUtil.getInstance().checkTelPhone(account)) {
            getCurrentFragment(MOBILEFRAGMENGID);
        } else {
            // homeIntent is later handed back through setResult, so an account that is neither an
            // email nor a phone number is dropped before it can be returned.
            homeIntent.removeExtra(INTENT_ACCOUNT);
            getCurrentFragment(MOBILEFRAGMENGID);
        }
    }

    private void initView() {
        View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_findpwd_main,
                null);
        mainlayout.addView(mainView);
        mainlayout.setBackgroundResource(R.color.common_layout_bg);
        top_textview.setText(R.string.FindPwdActivity_title);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.common_navigate_back_btn);
        leftButton.setOnClickListener(this);

        mobile_btn = (ImageButton) findViewById(R.id.findpwd_main_mobile_btn);
        email_btn = (ImageButton) findViewById(R.id.findpwd_main_email_btn);

        mobile_btn.setOnClickListener(this);
        email_btn.setOnClickListener(this);

        fm = getSupportFragmentManager();

        mobileFrag = new MobileFindPwdFragment();
        emailFrag = new EmailFindPwdFragment();

    }

    @Override
    public void onClick(View v) {
        if (leftButton.equals(v)) {
            FinishActivity();
        } else if (mobile_btn.equals(v)) {
            UMStaticEventUnility.onEvent(mcontext,
                    getString(R.string.FindPwdActivity_statistic_module),
                    getString(R.string.FindPwdActivity_btn_mobile));
            CurrentFragState = MOBILEFRAGMENGID;
            getCurrentFragment(CurrentFragState);
        } else if (email_btn.equals(v)) {
            UMStaticEventUnility.onEvent(mcontext,
                    getString(R.string.FindPwdActivity_statistic_module),
                    getString(R.string.FindPwdActivity_btn_email));
            CurrentFragState = EMAILFRAGMENGID;
            getCurrentFragment(CurrentFragState);
        }
    }

    @Override
    protected void onResume() {
        super.onStaticResume(this, null);
    }

    @Override
    protected void onPause() {
        super.onStaticPause(this, null);
    }

    /**
     * The tab being opened is always passed last to setFragmentView and the other fragment before
     * it. An id other than the two known ones changes nothing.
     */
    private void getCurrentFragment(int tabItem) {
        UpdateTabUIState(tabItem);
        switch (tabItem) {
            case MOBILEFRAGMENGID:
                setFragmentView(fm, R.id.findpwd_main_fragment_layout, emailFrag, mobileFrag);
                break;
            case EMAILFRAGMENGID:
                setFragmentView(fm, R.id.findpwd_main_fragment_layout, mobileFrag, emailFrag);
                break;
            default:
                break;
        }
    }

    private void UpdateTabUIState(int flag) {
        switch (flag) {
            case MOBILEFRAGMENGID:
                setTabBtnStyle(mobile_btn, email_btn);
                break;
            case EMAILFRAGMENGID:
                setTabBtnStyle(email_btn, mobile_btn);
                break;
            default:
                break;
        }
    }

    protected void setTabBtnStyle(ImageButton selectBtn, ImageButton unSelectBtn) {
        // Returns without doing anything if called before initView has found the buttons.
        if (unSelectBtn == null || selectBtn == null) {
            return;
        }
        unSelectBtn.setSelected(false);

        selectBtn.setSelected(true);
    }

    private void FinishActivity() {
        setResult(Activity.RESULT_OK, homeIntent);
        finish();
        UserManageActTransUtilty.LeftPushInTrans(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the on-screen back button, so the result
        // and the transition match; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FinishActivity();
        }
        return false;
    }
}
