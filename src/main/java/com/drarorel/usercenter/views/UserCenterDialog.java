/*
 * Builds and shows XAlert dialogs for the user center: a generic two-button confirm dialog, a
 * warning notice, login prompts, a no-network prompt and two prompts that lead to login. Only
 * showCommonDialog uses the instance's two listener fields. The other methods wire fixed actions
 * into their XAlertCallback, such as opening the login screen through NewUserSystem or opening the
 * system settings.
 */
package com.drarorel.usercenter.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.R;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

public class UserCenterDialog {

    /**
     * Read when a button is pressed rather than when the dialog is built, so a listener set after
     * showCommonDialog returns still runs. Either field may stay null, and that button then calls
     * nothing here.
     */
    private OnOkButtonClickListener onOkButtonClickListener;
    private OnCancelButtonClickListener onCancelButtonClickListener;

    /**
     * Shows a dialog with a left (cancel) and a right (OK) button; their listeners are set on the
     * returned object.
     *
     * @param context   上下文
     * @param title     标题
     * @param message   信息
     * @param leftText  左侧文字
     * @param rightText 右侧文字
     * @return 对话框
     */
    public UserCenterDialog showCommonDialog(Context context, final String title, final String message, final String leftText, final String rightText) {
        // The right button maps to the OK listener and the left button to the cancel listener,
        // both read from this instance.
        XAlert.create(context).setPositiveStyle(title, message, leftText, rightText, new XAlertCallback() {


            @Override
            public void onRightButtonClick(String... args) {
                if (onOkButtonClickListener != null) {
                    onOkButtonClickListener.onClick();
                }
            }

            @Override
            public void onLeftButtonClick() {
                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick();
                }
            }

        }).show();
        return this;
    }

    public UserCenterDialog setOnOkButtonClickListener(OnOkButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public UserCenterDialog setOnCancelButtonClickListener(OnCancelButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public interface OnOkButtonClickListener {
        void onClick();
    }

    public interface OnCancelButtonClickListener {
        void onClick();
    }


    /**
     * 显示警告对话框
     *
     * @param context 上下文
     * @param message 警告信息
     */
    public XAlert showWarningDialog(Context context, final String message) {
        // Both buttons have empty handlers; the shown alert is returned so the caller can keep a
        // reference to it.
        XAlert alert = XAlert.create(context).setHinteStyle(context.getString(R.string.user_center_dialog_tips), message, new XAlertCallback() {
            @Override
            public void onRightButtonClick(String... args) {

            }

            @Override
            public void onLeftButtonClick() {

            }
        });
        alert.show();
        return alert;
    }



    /**
     * The right button opens the login screen, and the left one has no action here. The title and
     * button labels are fixed text; the second overload changes only the message.
     */
    public void showLoginDialog(Activity context) {
        XAlert.create(context)
                .setPositiveStyle("未登录", "需要您在注册登录后方可使用", "取消", "快速登录", new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... args) {
                        NewUserSystem.goToLoginActivity(context);
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                })
                .show();
    }

    public void showLoginDialog(Activity context, String message) {
        XAlert.create(context)
                .setPositiveStyle("未登录", message, "取消", "快速登录", new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... args) {
                        NewUserSystem.goToLoginActivity(context);
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                })
                .show();
    }

    public void showNoNetWorkDialog(Context context){
        // Uses the two-string setPositiveStyle overload, so no button labels are passed from here.
        // The right button opens the device's Settings screen via ACTION_SETTINGS.
        XAlert.create(context).setPositiveStyle(context.getString(R.string.user_center_no_network_dialog_title)
                ,context.getString(R.string.user_center_no_network_dialog_content), new XAlertCallback() {
            @Override
            public void onRightButtonClick(String... args) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }

            @Override
            public void onLeftButtonClick() {

            }
        }).show();
    }

    /**
     * Shows the no-network title and content strings, and its right button opens the login screen.
     * The context must be an Activity, since that handler casts it and would throw
     * ClassCastException otherwise.
     */
    public void showActivityDialog(Context context){
        XAlert.create(context).setHinteStyle(context.getString(R.string.user_center_no_network_dialog_title)
                ,context.getString(R.string.user_center_no_network_dialog_content), new XAlertCallback() {
            @Override
            public void onRightButtonClick(String... args) {
                NewUserSystem.goToLoginActivity((Activity) context);

            }

            @Override
            public void onLeftButtonClick() {

            }
        }).show();
    }

    /**
     * The right button opens the login screen, so the context must be an Activity for the cast in
     * that handler to succeed.
     */
    public void showCompletedStateDialog(final Context context){
        XAlert.create(context).setPositiveStyle(context.getString(R.string.user_center_completed_dialog_title),
                context.getString(R.string.user_center_completed_dialog_content), new XAlertCallback() {
            @Override
            public void onRightButtonClick(String... args) {
                NewUserSystem.goToLoginActivity((Activity) context);
            }

            @Override
            public void onLeftButtonClick() {

            }
        }).show();
    }
}
