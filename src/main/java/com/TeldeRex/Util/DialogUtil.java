/*
 * Shows a two-button dialog built from the dialog_identity_auth layout and reports the pressed
 * button through CommonDialogCallback. An empty button text hides that button, and with a null
 * callback the buttons neither dismiss the dialog nor report anything.
 */
package com.TeldeRex.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.TeldeRex.R;

public class DialogUtil {
	/**
	 * 显示公用的对话框显示的接口
	 * 
	 * @param ctx
	 * @param content
	 * @param negativeButtonText
	 * @param positiveButtonText
	 * @param callback
	 */
	public static void showDialog(final Context ctx, String content,
			String negativeButtonText, String positiveButtonText,
			final CommonDialogCallback callback) {
		final Dialog dialog = new AlertDialog.Builder(ctx).create();
		// show() runs first because AlertDialog installs its own layout when it is first shown,
		// which would replace a content view set earlier; the findViewById calls below depend on
		// this layout being in place.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_identity_auth);
		TextView content_TextView = (TextView) dialog
				.findViewById(R.id.identity_dialog_context);
		TextView cancel_TextView = (TextView) dialog
				.findViewById(R.id.identity_dialog_cancle);
		TextView giveup_TextView = (TextView) dialog
				.findViewById(R.id.identity_dialog_give_up);

		// With empty content the layout's own text is kept.
		if (!TextUtils.isEmpty(content)) {
			content_TextView.setText(content);
		}
		if (!TextUtils.isEmpty(negativeButtonText)) {
			cancel_TextView.setText(negativeButtonText);
		} else {
			cancel_TextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(positiveButtonText)) {
			giveup_TextView.setText(positiveButtonText);
		} else {
			giveup_TextView.setVisibility(View.GONE);
		}
		cancel_TextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs.
				if (callback != null) {
					dialog.dismiss();
					callback.onCancelButtonClick();
				}
			}
		});
		giveup_TextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callback != null) {
					dialog.dismiss();
					callback.onOKButtonClick();
				}
			}
		});
	}

	/**
	 * Cancel is tied to the negative-text view and OK to the positive-text view.
	 */
	public interface CommonDialogCallback {
		public void onCancelButtonClick();

		public void onOKButtonClick();
	}
}
