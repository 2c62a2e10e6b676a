/*
 * Fixes BaseAsyncTask's type parameters to String inputs, Integer progress and a BaseObjectVO
 * result, passing the progress-bar and network flags straight to the base constructor.
 */
package com.TeldeRex.Util;

import android.content.Context;

import com.AlvaTor.netdata.BaseAsyncTask;
import com.AlvaTor.netdata.BaseObjectVO;

public abstract class UserBaseAsyncTask extends BaseAsyncTask<String, Integer, BaseObjectVO> {

	public UserBaseAsyncTask(Context mcontext, boolean isNeedProgressBar,
			boolean isNeedNet) {
		super(mcontext, isNeedProgressBar, isNeedNet);
	}

}
