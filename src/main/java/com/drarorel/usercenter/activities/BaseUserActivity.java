/*
 * Abstract base for the user-center screens that use a TopBarView title. onCreate applies the
 * theme, requests a custom title, calls the subclass's setContentView, then installs the title
 * layout and routes the top bar's clicks back to this activity. Every subscription added through
 * addSubscription is unsubscribed in onDestroy. The per-instance startActivity flag and the static
 * goHome flag let onUserLeaveHint tell a launch of another screen apart from the user leaving, so
 * that the next onResume of any subclass notifies ActivityHelper once.
 */
package com.drarorel.usercenter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.obleren.xDesign.customview.TopBarView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseUserActivity extends FragmentActivity implements TopBarView.TopBarClickListener {
    public TopBarView topBarView;
    /**
     * Holds each Rx subscription a subclass registers; once unsubscribed, a CompositeSubscription
     * also unsubscribes anything added to it later.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    protected boolean startActivity;

    /**
     * Static, so it is shared by every instance and subclass, not just the activity that set it.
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
        // The custom-title request must come before the content view is set and setFeatureInt
        // after it, which is why the subclass's setContentView() runs between them.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_center_title);
        initTitle();
        topBarView.setOnTopBarClickListener(this);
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
        // The top bar comes from the custom title layout, so subclasses can use topBarView only
        // after super.onCreate returns.
        topBarView = findViewById(R.id.top_bar_view);
        topBarView.setTitleLineVisible(false);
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
        // The flag is cleared before notifying ActivityHelper, so only the first screen resumed
        // after leaving reports it.
        if (goHome) {
            goHome = false;
            ActivityHelper.getInstance().onActivityResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A true flag means this leave hint comes from one of the startActivity overrides below;
        // it is consumed instead of being counted as leaving.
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
