/*
 * Password recovery screen with two tabs, one for mobile number and one for email, each backed by
 * its own fragment. The tab host is built first, then a change listener moves the underline
 * between the two indicator views. Finally, the account passed in the intent picks the starting
 * tab. A static helper opens the customer service web page in the shared web view screen.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import android.widget.TabHost;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.activities.webview.UserCenterWebViewActivity;
import com.drarorel.usercenter.network.ApiData;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.views.FindPasswordByEmailFragment;
import com.drarorel.usercenter.views.FindPasswordByMobileFragment;
import com.drarorel.usercenter.views.FindPasswordIndicatorView;

/**
 * 该类提供两种方式修改密码：移动电话号码方式修改，和邮件方式修改<br>
 */
public class FindPasswordActivity extends UserCenterBaseActivity
{
    /**
     * 邮箱选项卡TAG<br>
     */
    private static final String TAB_TAG_EMAIL = "email";

    /**
     * 移动电话号码选项卡TAG<br>
     */
    private static final String TAB_TAG_MOBILE = "mobile";

    /**
     * 用户登录帐号键<br>
     */
    public static final String INTENT_ACCOUNT = "account";

    /**
     * Fragment选项卡<br>
     */
    private FragmentTabHost tabHost;

    /**
     * Fragment管理器<br>
     */
    private FragmentManager fragmentManager;

    /**
     * 邮箱选项卡<br>
     */
    private FindPasswordIndicatorView emailIndicatorView;

    /**
     * 移动电话号码选项卡<br>
     */
    private FindPasswordIndicatorView mobileIndicatorView;

    /**
     * The fragment manager must exist before initView, which passes it to the tab host setup. The
     * listener is registered before initData so the tab that initData selects also updates the
     * underline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        initView();
        initListener();
        initData();
    }

    @Override
    public void setContentView(){

        setContentView(R.layout.user_center_find_password);
    }

    /**
     * 根据登录帐号的情况，判断打开邮箱方式，或者手机号码方式的Fragment<br>
     */
    private void initData(){

        titleBar.setTitle(getString(R.string.user_center_find_password_title));

        // An email-format account opens the email tab. Any other account opens the mobile tab.
        String account = getIntent().getStringExtra(INTENT_ACCOUNT);
        if (PatternUtil.checkEmail(account))
        {
            // Index 1 is the email tab, because it is added second in initView.
            tabHost.setCurrentTab(1);
        }
        else if (PatternUtil.checkTelPhone(account))
        {
            tabHost.setCurrentTab(0);
        }
        else
        {
            // When the account matches neither pattern, it is removed from the intent and the
            // mobile tab is used.
            getIntent().removeExtra(INTENT_ACCOUNT);
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * 初始化监听器<br>
     */
    private void initListener(){

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {

            @Override
            public void onTabChanged(String tabId){

                // Any tag other than the email tag is treated as the mobile tab.
                if (TAB_TAG_EMAIL.equals(tabId))
                {
                    mobileIndicatorView.setLineViewVisibility(false);
                    emailIndicatorView.setLineViewVisibility(true);
                }
                else
                {
                    mobileIndicatorView.setLineViewVisibility(true);
                    emailIndicatorView.setLineViewVisibility(false);
                }
            }
        });
    }

    /**
     * 初始化视图<br>
     */
    private void initView(){

        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, fragmentManager, R.id.real_tab_content);
        mobileIndicatorView = new FindPasswordIndicatorView(this);
        mobileIndicatorView.setContent(getString(R.string.user_center_find_pwd_by_mobile_number));
        emailIndicatorView = new FindPasswordIndicatorView(this);
        emailIndicatorView.setContent(getString(R.string.user_center_email_address));
        // The mobile tab is added first and is the default, so its underline starts out visible.
        mobileIndicatorView.setLineViewVisibility(true);
        // The order of addTab calls fixes the indices: mobile is 0 and email is 1, which initData
        // relies on.
        tabHost.addTab(tabHost.newTabSpec(TAB_TAG_MOBILE).setIndicator(mobileIndicatorView),
                       FindPasswordByMobileFragment.class,
                       null);
        tabHost.addTab(tabHost.newTabSpec(TAB_TAG_EMAIL).setIndicator(emailIndicatorView),
                       FindPasswordByEmailFragment.class,
                       null);
    }

    /**
     * 跳转至找回密码接口与电话的页面<br>
     */
    public static void goContactHelpService(Context context){

        // Builds web view options with the customer service title and the fixed URL, then opens
        // the shared web view activity.
        UserCenterWebViewActivity.WebViewOptions options =
            new UserCenterWebViewActivity.Builder().setTitle(context.getString(R.string.user_center_contact_service_title))
                                                   .setURL(ApiData.CONTACT_SERVICE_URL)
                                                   .build();
        UserCenterWebViewActivity.go(context, options);
    }
}
