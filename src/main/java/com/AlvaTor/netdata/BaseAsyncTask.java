package com.AlvaTor.netdata;

import android.content.Context;
import android.os.AsyncTask;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.Dialog.ProgressDialog;

/**
 * Background task of the library's screens: shows a progress dialog while it runs if asked to,
 * and when it needs the network and there is none, it is cancelled before it starts. Subclasses
 * hook in through onPreExecuteUtil, onPostExecuteUtil and onCanceledUtil.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context context;
	private final boolean isNeedProgressBar;
	private final boolean isNeedNet;
	private ProgressDialog progressDialog;

	public BaseAsyncTask(Context context, boolean isNeedProgressBar, boolean isNeedNet) {
		this.context = context;
		this.isNeedProgressBar = isNeedProgressBar;
		this.isNeedNet = isNeedNet;
	}

	protected void onPreExecuteUtil() {
	}

	protected void onPostExecuteUtil(Result result) {
	}

	protected void onCanceledUtil() {
	}

	/** False once the task was cancelled (no network when it was started). */
	protected boolean isCanRunInBackground() {
		return !isCancelled();
	}

	@Override
	protected final void onPreExecute() {
		if (isNeedNet && !CheckInternet.getInstance(context).checkInternet()) {
			cancel(true);
			return;
		}
		if (isNeedProgressBar) {
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}
		onPreExecuteUtil();
	}

	@Override
	protected final void onPostExecute(Result result) {
		dismissProgress();
		onPostExecuteUtil(result);
	}

	@Override
	protected final void onCancelled() {
		dismissProgress();
		onCanceledUtil();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
