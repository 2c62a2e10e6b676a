/*
 * Shows a plain informational dialog with the login logo, a title and a message, and offers no
 * other action.
 */
package com.TeldeRex.Authority;

import android.content.Context;

import com.AlvaTor.Dialog.BaseDialog;
import com.TeldeRex.R;

/**
 * 这个Dialog是用来进行用户管理中心提示文字说明的dialog，不包含其他功能。
 */
public class UserManageConstantDialog {

	public static void showInfoDialog(Context context,String title,String message){
		BaseDialog dialog = new BaseDialog(context,1);
		// The title and content are set after show(), once the dialog is on screen.
		dialog.show();
		dialog.setTitle(R.drawable.common_dialog_login_logo, title);
		dialog.setContent(message);
	}
}
