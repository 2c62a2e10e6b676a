package com.AlvaTor.netdata;

import android.content.Context;

/**
 * A network task whose work and result handling come from an AsyncTaskInterface: the work runs
 * in the background, then onPostExecuteDeal gets its result, and onFinishedExecute runs last,
 * also when the task was cancelled for want of a network.
 */
public class SelfAsyncTask extends BaseAsyncTask<String, Integer, BaseObjectVO> {

	public interface AsyncTaskInterface {
		BaseObjectVO doInBackgroundDeal(String... params);

		void onPostExecuteDeal(BaseObjectVO result);

		void onFinishedExecute();
	}

	private AsyncTaskInterface asyncTaskDeal;

	private SelfAsyncTask(Context context, boolean isNeedProgressBar) {
		super(context, isNeedProgressBar, true);
	}

	public static SelfAsyncTask CreateInstance(Context context, boolean isNeedProgressBar) {
		return new SelfAsyncTask(context, isNeedProgressBar);
	}

	public void setAsyncTaskDeal(AsyncTaskInterface asyncTaskDeal) {
		this.asyncTaskDeal = asyncTaskDeal;
	}

	@Override
	protected BaseObjectVO doInBackground(String... params) {
		return asyncTaskDeal.doInBackgroundDeal(params);
	}

	@Override
	protected void onPostExecuteUtil(BaseObjectVO result) {
		asyncTaskDeal.onPostExecuteDeal(result);
		asyncTaskDeal.onFinishedExecute();
	}

	@Override
	protected void onCanceledUtil() {
		asyncTaskDeal.onFinishedExecute();
	}
}
