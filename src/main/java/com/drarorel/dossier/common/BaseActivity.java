/*
 * Base screen that binds views with ButterKnife, keeps Rx subscriptions until onDestroy, reports
 * lifecycle to CountlyAgent and logs a tracker event for each tap. It also locks the app: when the
 * screen turns off or the user leaves with Home, goPwdActivity opens OpenPdActivity if a password
 * is enabled and a user is logged in. A SecurityUtil flag tells in-app navigation apart from
 * leaving, because every startActivity override here sets it and onUserLeaveHint consumes it.
 */
package com.drarorel.dossier.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.statistics.Tracker;
import com.welveza.utils.SecurityUtil;
import com.welveza.utils.ThreadUtil;
import com.welveza.utils.XslActivityManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Stays null unless setContentView(int) is used; the other setContentView overloads are not
     * overridden and do not bind.
     */
    private Unbinder unBinder;
    private ScreenListener screenListener;
    /**
     * Created in the constructor so subscriptions can be added before onCreate; after onDestroy
     * unsubscribes it, anything added later is unsubscribed at once.
     */
    private CompositeSubscription compositeSubscription;

    public BaseActivity() {

        compositeSubscription = new CompositeSubscription();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so a subclass overriding onCreate must call
        // super or onDestroy hits a null screenListener.
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {

            @Override
            public void onUserPresent() {
                //解锁后
            }

            @Override
            public void onScreenOn() {
                //屏幕亮，只是代表人看的见了
            }

            @Override
            public void onScreenOff() {
                // The loading screen never opens the password screen, because it runs before the
                // app is ready to lock.
                if (BaseActivity.this instanceof MainLoadingActivity) {
                    return;
                }
                goPwdActivity();
            }
        });

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows super.setContentView so that the views being bound already exist.
        unBinder = ButterKnife.bind(this);
    }

    /**
     * 功能描述:countly统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        CountlyAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CountlyAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart of every subclass, checking whichever activity the manager reports
        // as current.
        finishShareActivity();
    }

    /**
     * 分享系统界面留下的空Activity回不到original activity，在这里处理掉
     */
    private void finishShareActivity() {
        Activity mActivity = XslActivityManager.getInstance().getCurrentActivity();
        if (mActivity != null) {
            if (mActivity.getComponentName().getClassName().equals("com.umeng.qq.tencent.AssistActivity")) {
                mActivity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown dismisses the loading dialog and clears the image memory cache before unbinding
        // views and the screen listener.
        ProgressDialogWrapper.cancel();
        removeAllSubscriptions();
        XSLImageLoader.getInstance().clearMemoryCache();
        if (unBinder != null) {
            unBinder.unbind();
        }
        screenListener.unregisterListener();
    }

    public void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    /**
     * Unsubscribing a CompositeSubscription is final, so this suits teardown only, not clearing
     * subscriptions mid-life.
     */
    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    /**
     * A null value is shown as empty text; the id must name a TextView in the current layout.
     */
    protected void setTextViewText(int viewId, String value) {
        if (value == null) {
            value = StringUtils.EMPTY_STRING;
        }
        TextView textView = ((TextView) findViewById(viewId));
        textView.setText(value);
    }

    /**
     * 点击统计，但是事件的消费并不应该在这处理，所以交给super.dispatchTouchEvent(event)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only touch-up events are tracked, starting the search from the content view rather than
        // the decor.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View top = getWindow().getDecorView().findViewById(android.R.id.content);
            checkViewClickEvent(top, event);
        }

        // The event always goes on to super, so tracking never consumes a touch or changes how it
        // is handled.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 遍历所有view，判断事件，多点触摸如果有一个点击别的地方，都只能检测到view的点击事件
     *
     * @param cur
     * @param event
     */
    public void checkViewClickEvent(View cur, MotionEvent event) {

        if (eventNotInView(cur, event)) {
            //此view及子view不像点击事件
            return;
        }
        if (!(cur instanceof ViewGroup)) {
            //到叶子
            trackClickAction(cur);
            return;
        }
        //有点击listener，点击到了
        if (haveOnClickListener(cur)) {
            trackClickAction(cur);
            return;
        }
        //非叶子且没有click，就遍历下面的子view，按顺序倒查找
        ViewGroup vg = (ViewGroup) cur;
        // Children are scanned from last to first because later children draw on top, so
        // overlapping siblings resolve to the visible one, and only the first hit is followed.
        for (int i = vg.getChildCount() - 1; i >= 0; i--) {
            View child = vg.getChildAt(i);
            if (eventInView(child, event)) {
                checkViewClickEvent(child, event);
                return;
            }
        }

    }

    /**
     * The event name is the activity's simple class name, a dash and the view's id name, such as
     * "LoginActivity-btn_ok"; a view without a resource id throws in getResourceEntryName, which
     * is swallowed and logs nothing.
     */
    private void trackClickAction(View cur) {
        try {
            Tracker.getTracker(cur.getContext(), SystemUtils.getChannelName())
                .trackEvent(getClass().getSimpleName() + "-" + getResources().getResourceEntryName(cur.getId()));
        } catch (Exception ex) {

        }
    }

    private boolean haveOnClickListener(View view) {
        return getOnClickListener(view) != null;
    }

    public boolean eventNotInView(View view, MotionEvent ev) {
        return !eventInView(view, ev);
    }

    /**
     * Compares the raw screen point with the view's on-screen rectangle using strict bounds: a
     * view at x 100 with width 50 matches only x 101 to 149; only the view's own visibility is
     * checked, not its parents'.
     */
    public boolean eventInView(View view, MotionEvent ev) {
        //默认不可点击
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return false;
        }
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int ax = l[0];
        int ay = l[1];

        int vw = view.getWidth();

        int vh = view.getHeight();

        if (x > ax && x < ax + vw && y > ay && y < ay + vh) {
            return true;
        }
        return false;
    }

    /**
     * use reflect get OnClickListener
     *
     * @param v
     * @return listener
     */
    public View.OnClickListener getOnClickListener(View v) {
        if (v == null) {
            return null;
        }

        // From API 14 the click listener lives inside View's ListenerInfo object, so a different
        // reflection path is needed.
        if (Build.VERSION.SDK_INT >= 14) {
            return getOnClickListenerV14(v);
        } else {
            return getOnClickListenerV(v);
        }
    }

    /**
     * use reflect get OnClickListener
     * android Version < 4.0 (API<14)
     *
     * @param v
     * @return listener
     */
    private View.OnClickListener getOnClickListenerV(View v) {
        View.OnClickListener clickListener = null;
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Field field = clazz
                .getDeclaredField("mOnClickListener");
            clickListener = (View.OnClickListener) field.get(v);
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return clickListener;
    }

    /**
     * use reflect get OnClickListener
     * android Version >= 4.0 (API>=14)
     *
     * @param v
     * @return listener
     */
    private View.OnClickListener getOnClickListenerV14(View v) {
        View.OnClickListener clickListener = null;
        try {
            Class<?> clazz = Class.forName("android.view.View");
            // Any reflection failure is logged and yields null, which haveOnClickListener reads as
            // no listener.
            Field field = clazz.getDeclaredField("mListenerInfo");
            Object listenerInfo = null;
            if (field != null) {
                field.setAccessible(true);
                listenerInfo = field.get(v);
            }

            clazz = Class.forName("android.view.View$ListenerInfo");
            field = clazz.getDeclaredField("mOnClickListener");
            if (field != null && listenerInfo != null) {
                clickListener = (View.OnClickListener) field.get(listenerInfo);
            }
        } catch (NoSuchFieldException e) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException e) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException e) {
            Log.e("Reflection", "Class Not Found.");
        }

        return clickListener;
    }


    /**
     * 当前Activity弹出Home时回调
     * 锁屏没有触发
     */
    @Override
    protected void onUserLeaveHint() {
        // Android also calls this when this activity starts another one, so the flag set by the
        // startActivity overrides marks that case; it is cleared once, and only a leave with no
        // preceding in-app start opens the password screen.
        super.onUserLeaveHint();
        if (this instanceof MainLoadingActivity) {
            return;
        }
        if (SecurityUtil.isStartNewActivity()) {
            SecurityUtil.setStartNewActivity(false);
        } else {
            goPwdActivity();
        }
    }

    /**
     * 跳转输入密码界面
     */
    private void goPwdActivity() {
        if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
            Intent intent = new Intent();
            intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
            intent.setClass(this, OpenPdActivity.class);
            startActivity(intent);
            // Clears the true that the startActivity override just set, so launching the password
            // screen does not count as in-app navigation at the next onUserLeaveHint.
            SecurityUtil.setStartNewActivity(false);
        }
    }


    /**
     * 打开新的activity
     */
    @Override
    public void startActivity(Intent intent) {
        // The flag is set before super so it is already true when onUserLeaveHint runs during the
        // launch.
        SecurityUtil.setStartNewActivity(true);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        SecurityUtil.setStartNewActivity(true);
        super.startActivityForResult(intent, requestCode);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        SecurityUtil.setStartNewActivity(true);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Toast 消息
     *
     * @param message 消息内容
     */
    @Override
    public void showToast(String message) {
        ToastWrapper.showText(message);
    }

    /**
     * 显示加载框
     */
    @Override
    public void showProgress(String message) {
        // Off the main thread this returns silently and no dialog appears, just as showDialog
        // returns null there.
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        if (StringUtils.isBlank(message)) {
            ProgressDialogWrapper.showLoading(this);
        } else {
            ProgressDialogWrapper.showLoading(this, message);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        XSLImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    /**
     * 这个是提示窗的
     */
    @Override
    public Dialog showDialog(String title, String message, String confirm, String cancel,
                             CommonDialogCallback commonDialogCallback) {
        if (ThreadUtil.isWorkThread()) {
            return null;
        }
        return DialogUtil.showCommonDialog(this, title, message, confirm, cancel,
            commonDialogCallback);
    }

    /**
     * throttleFirst passes the first tap in each one-second window: taps at 0, 400 and 1200 ms
     * call the listener at 0 and 1200 ms; stream errors are ignored.
     */
    public static void preventRepeatedClick(final View v, final View.OnClickListener listener) {
        RxView.clicks(v).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                listener.onClick(v);
            }
        });
    }
}
