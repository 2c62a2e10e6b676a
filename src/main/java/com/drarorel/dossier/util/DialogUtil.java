/*
 * Builds and shows the app's dialogs; each static method shows one at once and returns the Dialog
 * where a caller may need to dismiss or adjust it. Two styles are used. Custom layouts are
 * inflated into an AlertDialog themed R.style.dialog1, and each of their button listeners
 * dismisses the dialog and then reports the click to SensorsDataAutoTrackHelper. The others are
 * MaterialDialog builders with the light theme. The confirm-style helpers (login prompt, shared
 * record, call, modal) all go through the six-argument showCommonDialog, which leaves out any part
 * whose text is empty, and the two onboarding guides share the private showDialogbylayout.
 */
package com.drarorel.dossier.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.drarorel.dossier.R;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

/**
 * 对话框 工具
 */
public class DialogUtil {

    /**
     * 带图片的登录弹窗
     */
    public static void showPicLoginDialog(Context context, LoginAccessDialog loginAccessDialog) {
        // Inflated with no parent, so the view is attached only once it becomes the window content
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog,
                null);
        final Dialog alertDialog = new AlertDialog.Builder(context, R.style.dialog1).create();
        // show() comes before setContentView so that the content set next replaces the layout the
        // AlertDialog installs when it is first shown.
        alertDialog.show();

        alertDialog.getWindow().setContentView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageId);
        // getPicture, getTitle and getContent are handed straight to setImageResource and setText,
        // and showLoginDialog passes getTitle and getContent to getString, so all three are
        // resource ids, not text.
        imageView.setImageResource(loginAccessDialog.getPicture());

        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        titleTv.setText(loginAccessDialog.getTitle());

        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        contentTv.setText(loginAccessDialog.getContent());
        ((TextView) view.findViewById(R.id.close_tv)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close link only dismisses; no caller is told about it.
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((TextView) view.findViewById(R.id.login_tv)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses before navigating; the cast means the context passed to this method
                // must be an Activity, or this click throws ClassCastException.
                alertDialog.dismiss();
                UserSystemUtil.goToLoginActivity((Activity) context);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 登录提示框
     */
    public static void showLoginDialog(final Context context, final LoginAccessDialog access) {
        // Title and content ids are resolved to strings here; cancel does nothing, and OK opens
        // login, which again needs an Activity context.
        showCommonDialog(context, context.getString(access.getTitle()),
                context.getString(access.getContent()),
                context.getString(R.string.common_cancel),
                context.getString(R.string.login_right_now),
                new CommonDialogCallback() {
                    public void onCancelButtonClick() {
                    }

                    public void onOKButtonClick() {
                        UserSystemUtil.goToLoginActivity((Activity) context);
                    }
                });
    }

    /**
     * Shows a fixed notice about closing a patient's consultation, with a single confirm button
     * that only dismisses.
     */
    public static void showClosePatientConsultDialog(Context context, String patientName, String docName) {

        View view = LayoutInflater.from(context).inflate(R.layout.weixintips_dialog_layout,
                null);

        final Dialog alertDialog = new AlertDialog.Builder(context, R.style.dialog1).create();

        alertDialog.show();
        alertDialog.getWindow().setContentView(view);

        TextView titleTv = (TextView) view.findViewById(R.id.weixintips_dialog_title);
        TextView contentTv = (TextView) view.findViewById(R.id.weixintips_dialog_content);

        // Null or empty names fall back to the brace placeholders, so neither String.format nor
        // the concatenation below can print "null"; e.g. a null docName puts the doctor
        // placeholder inside the content sentence.
        if (TextUtils.isEmpty(patientName)) {
            patientName = "{患者姓名}";
        }
        if (TextUtils.isEmpty(docName)) {
            docName = "{医生姓名}";
        }
        // The patient name fills the single %s of the title, while the doctor name is concatenated
        // into the content line.
        titleTv.setText(String.format("%s已加入随访，关闭接受患者咨询，将不能收到患者发送的消息，但您仍可以收到患者发送的量表数据。", patientName));
        contentTv.setText("系统提示：您好，" + docName + "医生没有上线，不能回复您的问题，如果病情紧急，请尽快到医院就诊。");

        view.findViewById(R.id.weixintips_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 常见对话框
     *
     * @param context 记录上下文
     * @param title   记录标题
     * @param message 记录内容
     */
    public static Dialog showCommonDialog(Context context, String title, String message, CommonDialogCallback callback) {
        // Fills in the app's default cancel and OK strings as button texts.
        return showCommonDialog(context, title, message, context.getString(R.string.common_cancel), context.getString(R.string.common_ok), callback);
    }

    /**
     * 常见对话框
     *
     * @param context 记录上下文
     * @param title   记录标题
     * @param message 记录内容
     * @param cancel  取消按钮文字
     * @param ok      确认按钮文字
     */
    public static Dialog showCommonDialog(Context context, String title, String message, final String cancel, final String ok, final CommonDialogCallback callback) {
        // Every part is optional: an empty title, message, cancel or ok text is left out, so
        // passing empty cancel and ok gives a dialog with no buttons. A null callback is allowed
        // because each listener checks it before calling.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT);

        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message);
        }

        if (!TextUtils.isEmpty(cancel)) {
            builder.negativeText(cancel)
                    .negativeColorRes(R.color.cancel_btn)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (callback != null) {
                                callback.onCancelButtonClick();
                            }
                        }
                    });
        }
        if (!TextUtils.isEmpty(ok)) {
            builder.positiveText(ok)
                    .positiveColorRes(R.color.confirm_btn)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (callback != null) {
                                callback.onOKButtonClick();
                            }
                        }
                    });
        }
        // builder.show() builds, shows and returns the MaterialDialog, which is the Dialog that
        // showModalDialog and the other wrappers hand back.
        return builder.show();
    }

    /**
     * The common dialog, which back and taps outside do not close: one of its buttons must be chosen.
     */
    public static Dialog showModalDialog(Context context, String title, String message, String cancel, String ok, CommonDialogCallback callback) {
        Dialog dialog = showCommonDialog(context, title, message, cancel, ok, callback);
        // Applied after the dialog is already showing; from then on back and outside taps do not
        // cancel it, so with both button texts empty nothing in this class closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 提醒信息
     *
     * @param context 记录上下文
     * @param str     需要提醒的记录内容
     */
    public static void showMsgTips(Context context, String str) {
        // A one-button notice whose title and button text are fixed app strings; the button has no
        // callback attached.
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(context.getString(R.string.common_title_of_tips))
                .content(str)
                .positiveText(context.getString(R.string.common_i_know))
                .positiveColorRes(R.color.confirm_btn)
                .show();
    }

    /** Receives the text picked in showListTextChoose. */
    public interface PickCallback {
        /**
         * Receives the tapped row's text, not its position.
         */
        void getText(String text);
    }

    /** A titled list of the given texts; the one tapped goes to the callback. */
    public static Dialog showListTextChoose(Context context, String title, final PickCallback callback,
                                            String... texts) {
        // The varargs String[] is cast to CharSequence[] to pass it as the item array. The
        // callback is called without a null check, so it must not be null.
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(title)
                .items((CharSequence[]) texts)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // text is the tapped row's CharSequence, turned into a String; e.g. with
                        // texts "A" and "B", tapping the second row passes "B".
                        callback.getText(text.toString());
                    }
                })
                .show();
    }

    /** Tells why a shared record was not saved (the server's reason). */
    public static void showNoSaveSharedRecordDialog(Context context, String content) {
        // Shows the given text under the fixed tips title with one acknowledge button.
        showMsgTips(context, content);
    }

    /** Asks whether a shared record is saved among the user's own records. */
    public static Dialog showSaveSharedRecordDialog(Context context, CommonDialogCallback callback) {
        // Uses the default cancel and OK buttons; the callback decides what each answer does.
        return showCommonDialog(context, context.getString(R.string.save_shared_record_title),
                context.getString(R.string.save_shared_record_message), callback);
    }

    /**
     * 显示列表选择弹框
     *
     * @param context           记录上下文
     * @param titleResId        需要显示的标题
     * @param itemArrayResId    需要显示的记录内容列表
     * @param onItemClickOption 需要的点击事件
     */
    public static Dialog showMenuDialog(Context context,
                                        int titleResId,
                                        int itemArrayResId,
                                        final MaterialDialog.ListCallback onItemClickOption) {
        // Items come from an array resource, and the caller's ListCallback gets the position and
        // text of each tap.
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(titleResId)
                .items(itemArrayResId)
                .itemsCallback(onItemClickOption)
                .show();
    }

    /**
     * The same menu without a title.
     */
    public static Dialog showMenuDialog(Context context,
                                        int itemArrayResId,
                                        final MaterialDialog.ListCallback onItemClickOption) {
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .items(itemArrayResId)
                .itemsCallback(onItemClickOption)
                .show();
    }

    /**
     * Shows the invite code with a close icon and two share buttons. Each share button dismisses
     * first and then calls its callback method, so the callback must not be null once a share
     * button is tapped.
     */
    public static void showShareInviteDialog(Context context, String inviteCode,
                                             final ShareInviteCodeDialogCallback shareInviteCodeDialogCallback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_invite,
                null);
        final Dialog alertDialog = new AlertDialog.Builder(context, R.style.dialog1).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        TextView inviteCodeTv = (TextView) view.findViewById(R.id.invite_code);
        inviteCodeTv.setText(inviteCode);

        ImageView closeImageView = (ImageView) view.findViewById(R.id.share_invite_close_dialog);
        Button shareFriendGroupBt = (Button) view.findViewById(R.id.share_invite_friend_group);
        TextView shareWeChatTv = (TextView) view.findViewById(R.id.share_invite_weChat);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        shareFriendGroupBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                shareInviteCodeDialogCallback.onShareFriendGroupClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        shareWeChatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                shareInviteCodeDialogCallback.onShareWeChatClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Tells which share target was tapped in showShareInviteDialog; the dialog is already
     * dismissed when either method runs.
     */
    public interface ShareInviteCodeDialogCallback {


        void onShareFriendGroupClick();

        void onShareWeChatClick();
    }


    /**
     * The phone number doubles as the message text. Cancel does nothing, while OK dials the number
     * through LoadSysSoft and records the tap with MedChartDataAnalyzer.
     */
    public static Dialog showCallDialog(Context context, final String phoneNumber) {

        return showCommonDialog(context,
                context.getString(R.string.followup_call_title),
                phoneNumber,
                new CommonDialogCallback() {
                    @Override
                    public void onCancelButtonClick() {
                    }

                    @Override
                    public void onOKButtonClick() {
                        LoadSysSoft.callPhone(phoneNumber);
                        MedChartDataAnalyzer.trackClick("直接拨打浮层", "确认拨打患者电话");
                    }
                });
    }

    /**
     * The add-patient guide layout must contain a view with id confirm, since showDialogbylayout
     * wires that view to close the dialog.
     */
    public static void showAddPatientGuide(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.add_patient_guide, null);
        showDialogbylayout(context, v);
    }

    /**
     * Shows the given view as a dialog's content and makes its R.id.confirm view dismiss it.
     * Outside taps do not close it, but back still can, because the dialog stays cancelable.
     */
    private static void showDialogbylayout(Activity context, View v) {
        final Dialog alertDialog = new AlertDialog.Builder(context, R.style.dialog1).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // If getWindow() returns null the view is not attached, although the confirm listener
        // below is still set.
        if (window != null) {
            window.setContentView(v);
        }
        TextView continueTextView = (TextView) v.findViewById(R.id.confirm);
        alertDialog.setCanceledOnTouchOutside(false);
        continueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Same flow as showAddPatientGuide, with the chat-page guide layout.
     */
    public static void showChatPageGuide(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.chat_page_guide, null);
        showDialogbylayout(context, v);
    }
}
