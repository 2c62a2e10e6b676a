/*
 * Clears InputMethodManager's references to views of a context that is going away, so that context
 * can be garbage collected. It reads three view fields of the manager by reflection and nulls each
 * one whose view belongs to the given context. It stops at the first such view that belongs to
 * another context and leaves the remaining fields as they are.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 修复Android内存泄露工具类
 */
public class FixLeakUtil {

    /**
     * LogUtil tag
     */
    private static final String TAG = "FixLeakUtil";

    /**
     * InputMethodManager 内存泄露
     *
     * @param context [context]
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Each name is tried on its own; a field that does not exist on a given Android build
        // throws inside the try, is printed, and the loop moves on to the next name.
        String[] argArr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        for (String arg : argArr) {
            try {
                f = imm.getClass().getDeclaredField(arg);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // Null or non-View values are skipped, and the loop goes on to the next field.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == context) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        LogUtil.d(TAG, "fixInputMethodManagerLeak break, context is not suitable, get_context="
                                + v_get.getContext() + " dest_context=" + context);
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
