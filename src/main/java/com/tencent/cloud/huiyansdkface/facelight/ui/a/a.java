/*
 * Abstract base activity that lays out the window under the system bars according to API level. It
 * reads the device's EMUI version through reflection on the hidden SystemProperties class to
 * decide whether the translucent-status flag is cleared. Each new intent is also forwarded to the
 * analytics push tracker.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.reflect.Method;

public abstract class a extends Activity {
    // Reads the EMUI version from the system properties, empty if unavailable
    private String a() {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            // get is static, so the Class object passed as receiver is ignored; any reflection
            // failure, such as the class or method being absent, lands in the catch.
            return (String) getMethod.invoke(classType, "ro.build.version.emui");
        } catch (Exception e) {
            return "";
        }
    }

    private boolean b() {
        String emuiVersion = a();
        // Only that exact version string matches; the empty fallback from a() gives false.
        return "EmotionUI_3.1".equals(emuiVersion);
    }

    // Makes the status bar transparent; on API 23+ uses dark icons unless color is "black"
    public void a(String color) {
        int sdkInt = Build.VERSION.SDK_INT;
        // This range is API 12 to 18; KitKat and API 20 fall through to the final else branch.
        if (sdkInt > Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            if (!b()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // LAYOUT_STABLE appears only in the first flag set and LIGHT_STATUS_BAR only in the
            // second, so API 21 and 22 always take the first set.
            decorView.setSystemUiVisibility(sdkInt < Build.VERSION_CODES.M || "black".equals(color)
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION :
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  //设置状态栏黑色字体
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The transparent color takes effect only because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // added just before it.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
