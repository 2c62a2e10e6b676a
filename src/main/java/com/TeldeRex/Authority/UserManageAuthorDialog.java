/*
 * Wraps the picture-and-buttons dialog base class with simpler setters for an image, a single
 * upper button label and that button's click listener.
 */
package com.TeldeRex.Authority;

import android.content.Context;
import android.os.Bundle;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.PicReferDialog;

public class UserManageAuthorDialog extends PicReferDialog{

	public UserManageAuthorDialog(Context context) {
		super(context, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setImageResource(int imgResId){
		setImageId(imgResId);
	}


	public void setBtnName(String btnName){
		// Only the first label is given; the other two label slots are passed as null.
		setBtnName(btnName, null, null);
	}

	public void setBtnOnClickListener(AbsBaseDialog.DialogUpBtnOnClickListener btnOnClickListener){
		setDialogUpBtnOnClickListener(btnOnClickListener);
	}

}
