/*
 * Builds and shows the user-account prompt dialogs: relogin after expiry, guest login or
 * registration, activation, profile completion, specialty setup and a plain info box. Each method
 * creates its dialog and calls show() before setting its image, text and buttons. Button handlers
 * hand off to IntentToUserManageActUtil and cast the context to Activity, so the caller's context
 * must be an Activity or a click throws ClassCastException. Login paths take their session-key
 * build info from EpSessionKeyUtility. Login buttons also get a new EpLoginBroadcastReceiver, so a
 * successful login turns the OCR flag on.
 */
package com.drarorel.dossier.xinshulinutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.TeldeRex.Authority.UserManageAuthorDialog;
import com.TeldeRex.Authority.UserManageLoginDialog;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.drarorel.dossier.R;

/**
 * 记录所有用户信息对话框
 * 
 */
public class EpocketUserManageConstantDialog
{
    /**
     * 当需要重新登录时的登入弹出对话框
     * 
     * @param context
     *            上下文
     */
    public static void ReLoginDialog(final Context context)
    {
        final UserManageAuthorDialog dialog = new UserManageAuthorDialog(context);
        dialog.show();
        dialog.setImageResource(R.drawable.afum_login_logo);
        SpannableString ss = new SpannableString("您的帐户已经过期\n请重新登录");
        // Colours characters 6 and 7 orange-red, the two characters 过期 ("expired"), since the end
        // index 8 is exclusive. Editing the text means recomputing these offsets.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x33, 0x00)), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setBtnName("现在登录");
        dialog.setContent(ss);
        dialog.setBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener()
        {
            @Override
            public void onButtonClick(View v)
            {
                // An account shared through SSO takes priority and sends the user to the SSO login
                // screen. Otherwise the normal login screen opens with build info made at click
                // time.
                UserInfoVO userInfo = SSOAccountShare.getInstance(context).getSSOUserInfo();
                if (userInfo != null)
                {
                    IntentToUserManageActUtil.IntentToSSOLoginAct((Activity) context, userInfo);
                }
                else
                {
                    SessionKeyBuildInfoVO vo = EpSessionKeyUtility.getInstance(context).getSessionkeyBuildeInfo();
                    IntentToUserManageActUtil.IntentToLoginAct((Activity) context, vo);
                }
            }
        });
    }

    /**
     * 未登录时的登入弹出对话框
     * 
     * @param context
     *            上下文
     */
    public static void unLoginDialog(final Context context)
    {
        final UserManageLoginDialog dialog = new UserManageLoginDialog(context);
        dialog.show();
        dialog.setImageResource(R.drawable.afum_login_logo);
        // This variant hides the text line and the upper button, keeping the logo image. It passes
        // null for the first button name and labels the others login and free registration.
        dialog.getContextTxt().setVisibility(View.GONE);
        dialog.setUpBtnVisible(View.GONE);
        dialog.setBtnName(null, "登录", "免费注册");
        // Both buttons share this one build-info object, read from preferences when the dialog
        // opens, not when a button is clicked.
        SessionKeyBuildInfoVO sessionKeyBuildeInfo = EpSessionKeyUtility.getInstance(context)
                .getSessionkeyBuildeInfo();
        dialog.setLoginBtnClickListener(sessionKeyBuildeInfo, new EpLoginBroadcastReceiver());
        dialog.setRegisterBtnClickListener(sessionKeyBuildeInfo);
    }

    /**
     * 弹出登录对话框提示用户需要登陆
     * 
     * @param context
     *            上下文
     * @param content
     *            提示文本
     */
    public static void unLoginDialog(final Context context, String content)
    {
        final UserManageLoginDialog dialog = new UserManageLoginDialog(context);
        dialog.show();
        // A text-only variant: it is titled 提示, shows the caller's message and hides the image and
        // the upper button.
        dialog.setTitleLayoutText("提示");
        dialog.setContent(content);
        dialog.getIv_pic().setVisibility(View.GONE);
        dialog.setUpBtnVisible(View.GONE);
        dialog.setBtnName(null, "取消", "马上登录");
        SessionKeyBuildInfoVO sessionKeyBuildeInfo = EpSessionKeyUtility.getInstance(context)
                .getSessionkeyBuildeInfo();
        // The right button starts login with the OCR receiver, while the left one only dismisses
        // the dialog.
        dialog.setLoginBtnClickListenerRight(sessionKeyBuildeInfo, new EpLoginBroadcastReceiver());
        dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener()
        {
            @Override
            public void onButtonClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * 账户未激活
     * 
     * @param context
     *            上下文
     */
    public static void unActivedStateDialog(final Context context)
    {
        final UserManageAuthorDialog dialog = new UserManageAuthorDialog(context);
        dialog.show();
        dialog.setImageResource(R.drawable.afum_user_activate_logo);
        SpannableString ss = new SpannableString("您还未激活\n为保证使用请激活帐户");
        // Span 0 to 5 covers the whole five-character first line 您还未激活, leaving the explanation
        // after the line break uncoloured.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x33, 0x00)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContent(ss);
        dialog.setBtnName("现在激活");
        dialog.setBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener()
        {
            @Override
            public void onButtonClick(View v)
            {
                IntentToUserManageActUtil.IntentToUserVerifyAct((Activity) context);
            }
        });
    }

    /**
     * 提示用户信息未完善
     * 
     * @param context
     *            上下文
     */
    public static void unCompletedStateDialog(final Context context)
    {
        final UserManageAuthorDialog dialog = new UserManageAuthorDialog(context);
        dialog.show();
        dialog.setImageResource(R.drawable.afum_user_info_complete_logo);
        SpannableString ss = new SpannableString("您还未完善信息\n完善信息将有利于个性化定制");
        // Span 0 to 7 covers the seven characters before the line break.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x33, 0x00)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContent(ss);
        dialog.setBtnName("现在完善");
        dialog.setBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener()
        {
            @Override
            public void onButtonClick(View v)
            {
                IntentToUserManageActUtil.IntentToRegisterSecondAct((Activity) context);
            }
        });
    }

    /**
     * 提示用户没有设置个性化专科
     * 
     * @param context
     *            上下文
     */
    public static void unSettingStateDialog(final Context context)
    {
        final UserManageAuthorDialog dialog = new UserManageAuthorDialog(context);
        dialog.show();
        dialog.setImageResource(R.drawable.afum_user_special_setting_logo);
        SpannableString ss = new SpannableString("定制感兴趣的专科");
        // The string has eight characters, so 0 to 8 colours all of it.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x33, 0x00)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContent(ss);
        dialog.setBtnName("现在设置");
        dialog.setBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener()
        {
            @Override
            public void onButtonClick(View v)
            {
                IntentToUserManageActUtil.IntentToRegisterForthAct((Activity) context);
            }
        });
    }

    /**
     * 弹出提示对话框
     * 
     * @param context
     *            上下文
     * @param title
     *            标题
     * @param message
     *            对话框内容
     */
    public static void showInfoDialog(final Context context, String title, String message)
    {
        // The second constructor argument 1 is passed to BaseDialog unchanged. Only the title with
        // its logo and the message are set here, with no button listeners.
        final BaseDialog dialog = new BaseDialog(context, 1);
        dialog.show();
        dialog.setTitle(R.drawable.common_dialog_login_logo, title);
        dialog.setContent(message);
    }
}
