/*
 * Builds and shows a two-button dialog from a custom layout, hides each title, message or button
 * whose text is null or empty, and routes button clicks to a CommonDialogCallback.
 */
package com.welveza.xslimagelib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.listener.CommonDialogCallback;

public class CommonDialogUtil {

    /**
     * Returns the dialog already showing, so the caller can dismiss it. Both buttons close it
     * before the callback runs, and a null callback just closes it.
     */
    public static Dialog showCommonDialog(Context context,String title,String content,String cancelText,String confirmText,CommonDialogCallback callback){
        View view = LayoutInflater.from(context).inflate(R.layout.xsl_image_lib_alertdialog, null);
        final Dialog dialog = new AlertDialog.Builder(context,R.style.common_dialog).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        TextView alertDialogTitleTextView = (TextView) view.findViewById(R.id.alert_dialog_title);
        TextView alertDialogContentTextView = (TextView) view.findViewById(R.id.alert_dialog_content);
        TextView alertDialogCancleTextView = (TextView) view.findViewById(R.id.alert_dialog_cancle);
        TextView alertDialogConfirmTextView = (TextView) view.findViewById(R.id.alert_dialog_confirm);
        // TextUtils.isEmpty treats null and "" alike, so passing null for a part hides it; a null
        // cancelText leaves only the confirm button.
        if(TextUtils.isEmpty(title)){
            alertDialogTitleTextView.setVisibility(View.GONE);
        }else{
            alertDialogTitleTextView.setVisibility(View.VISIBLE);
            alertDialogTitleTextView.setText(title);
        }
        if(TextUtils.isEmpty(content)){
            alertDialogContentTextView.setVisibility(View.GONE);
        }else{
            alertDialogContentTextView.setVisibility(View.VISIBLE);
            alertDialogContentTextView.setText(content);
        }
        if(TextUtils.isEmpty(cancelText)){
            alertDialogCancleTextView.setVisibility(View.GONE);
        }else{
            alertDialogCancleTextView.setVisibility(View.VISIBLE);
            alertDialogCancleTextView.setText(cancelText);
        }
        if(TextUtils.isEmpty(confirmText)){
            alertDialogConfirmTextView.setVisibility(View.GONE);
        }else{
            alertDialogConfirmTextView.setVisibility(View.VISIBLE);
            alertDialogConfirmTextView.setText(confirmText);
        }
        alertDialogCancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback can open another dialog while
                // this one is off screen. The analytics track call runs on both paths.
                dialog.dismiss();
                if(callback == null){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                callback.onCancelButtonClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alertDialogConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback == null){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                callback.onOKButtonClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return dialog;
    }
}
