/*
 * Abstract base for user-center screens that use the TitleBar view from user_center_base_title.
 * onCreate sets the theme, requests a custom title, lets the subclass set its content view, then
 * installs the title and routes its clicks here. Subscriptions registered through addSubscription
 * are all unsubscribed in onDestroy. The startActivity flag and the static goHome flag work
 * together so that leaving the app, rather than opening another screen, makes the next resumed
 * subclass call ActivityHelper.onActivityResume once.
 */
package com.drarorel.usercenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.views.TitleBar;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户中心拓展TitleBar基础类
 */
public abstract class UserCenterBaseActivity extends FragmentActivity implements TitleBar.TopBarClickListener {
    public TitleBar titleBar;
    /**
     * Collects subclass subscriptions; after unsubscribe, a CompositeSubscription immediately
     * unsubscribes any subscription added later.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    protected boolean startActivity;

    /**
     * Static, so a leave recorded by one screen is seen by whichever subclass resumes next.
     */
    protected static boolean goHome = false;

    /**
     * 添加取消订阅
     */
    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    /**
     * 取消所有订阅
     */
    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.User_Center_Theme);
        // This request has to precede the content view, and setFeatureInt has to follow it, so the
        // abstract setContentView() sits between them.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_center_base_title);
        initTitle();
        titleBar.setOnTopBarClickListener(this);
    }

    public abstract void setContentView();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeAllSubscriptions();
    }

    private void initTitle() {
        // Looked up after setFeatureInt installs the title layout; subclasses may use titleBar
        // only after super.onCreate.
        titleBar = findViewById(R.id.user_center_title);
    }

    @Override
    public void leftClick() {
        finish();
    }

    @Override
    public void rightClick() {
    }

    @Override
    protected void onResume() {
        // Clearing the flag first means only one resume reports the return.
        if (goHome) {
            goHome = false;
            ActivityHelper.getInstance().onActivityResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A flag set by a startActivity override marks this hint as an in-app launch and is
        // consumed; any other hint records that the user left.
        if (startActivity) {
            startActivity = false;
        } else {
            goHome = true;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

}
