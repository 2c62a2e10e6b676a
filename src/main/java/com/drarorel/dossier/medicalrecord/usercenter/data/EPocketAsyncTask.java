/*
 * Runs a network request on a worker thread and turns its raw response into a BaseObjectVO for the
 * UI. The caller sets an EpocketAsyncTaskInterface before execution. doInBackground asks it for
 * the response string and parses it, and onPostExecuteUtil sends the result either to the success
 * callback or to error handling. Error handling clears the stored user on session error codes and
 * shows a toast. The finish callback runs in every case.
 */
package com.drarorel.dossier.medicalrecord.usercenter.data;

import android.content.Context;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.AlvaTor.netdata.BaseAsyncTask;
import com.AlvaTor.netdata.BaseObjectVO;
import com.drarorel.dossier.util.NewReturnDataUtil;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * 网络请求异步执行方法
 * 使用说明：
 *          获取一个{@code EPocketAsyncTask}的实例，并通过{@code AsyncTask#execute()}
 * 以在工作线程中运行任务。
 */
public class EPocketAsyncTask extends BaseAsyncTask<String, Integer, BaseObjectVO>
{
	/**
	 * These three server error codes are all treated as a lost session and clear the stored user
	 * info.
	 */
	public static final String SESSIONKEY_LOSE_EFFECT = "20001";
	public static final String SESSIONKEY_UNLOGIN = "20002";
	public static final String SESSIONKEY_OUT_TIME = "20003";
	private Context mcontext;
	/**
	 * Also changes result handling: when false, any non-null result goes to the success callback,
	 * including a failed one, and no error toast is shown.
	 */
	private boolean isNeedProgressBar;
	private EpocketAsyncTaskInterface epocketAsyncInter = null;

	/**
	 * Not assigned by the factory; created tasks are not retained here.
	 */
	private static EPocketAsyncTask epocketAsyncTask = null;

	// 返回结果类型
	private boolean isNewResultObjectVO;

	public EPocketAsyncTask(Context pocketMgrActivity, boolean isneedProgressBar, boolean isNeedNet)
	{
		super(pocketMgrActivity, isneedProgressBar, isNeedNet);
		mcontext = pocketMgrActivity;
		this.isNeedProgressBar = isneedProgressBar;
	}

	/**
	 * Tasks made here always require a network connection.
	 */
	public static EPocketAsyncTask getNetTaskInstance(Context mcontext, boolean isneedProgressBar)
	{
		return new EPocketAsyncTask(mcontext, isneedProgressBar, true);
	}

	public static interface EpocketAsyncTaskInterface
	{
		public String epocketDoInBackground(String... params);

		public void epocketOnPostExecuteSuccessResult(BaseObjectVO result);

		public void epocketAfterFinishTask();
	}

	@Override
	protected void onPreExecuteUtil()
	{
	}

	/**
	 * 后台任务执行完成的，并更改UI
	 */
	@Override
	protected void onPostExecuteUtil(BaseObjectVO result)
	{
		if (result != null)
		{ 
			// Example: a failed result with the progress bar off still reaches the success
			// callback, which must then check isResultObj itself.
			if (result.isResultObj() || isNeedProgressBar == false)
			{ 
				if (epocketAsyncInter != null)
				{
					epocketAsyncInter.epocketOnPostExecuteSuccessResult(result);
				}
			}
			else
			{
				String errorCode = result.getErrorCode();
				if (errorCode != null)
				{
					if (errorCode.equals(SESSIONKEY_LOSE_EFFECT)
							|| errorCode.equals(SESSIONKEY_OUT_TIME)
							|| errorCode.equals(SESSIONKEY_UNLOGIN))
					{
						SessionKeyOutTimeUtil();
					}
				}
 
				// The server's reason is shown when present; otherwise a generic network-error
				// message is shown.
				if (result.getReason() != null)
				{
					Toast.makeText(mcontext, result.getReason(), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Runs after success, failure or a null result, so callers can always rely on it for
		// cleanup.
		if (epocketAsyncInter != null)
		{
			epocketAsyncInter.epocketAfterFinishTask();
		}
	}

	@Override
	protected void onCanceledUtil()
	{

	}

	public void setEpocketAsyncInter(EpocketAsyncTaskInterface epocketAsyncInter)
	{
		this.epocketAsyncInter = epocketAsyncInter;
	}

	public void setNewResultObjectVO(boolean isNewResultObjectVO)
	{
		this.isNewResultObjectVO = isNewResultObjectVO;
	}

	private void SessionKeyOutTimeUtil()
	{
	    UserSystemUtil.clearUserInfo();
	}

	@Override
	protected BaseObjectVO doInBackground(String... params)
	{
		// Stays null only when the task may not run; with no callback, or when the callback
		// returns null, an empty BaseObjectVO is returned instead.
		BaseObjectVO returnObj = null;
		if (isCanRunInBackground())
		{
			returnObj = new BaseObjectVO();
			if (epocketAsyncInter != null)
			{
				UserSystemUtil.getUserToken();
				String returnData = epocketAsyncInter.epocketDoInBackground(params);
				if (returnData != null)
				{
					// 正常情况
					if (isNewResultObjectVO)
					{
						returnObj = NewReturnDataUtil.getBaseObjectResult(returnData);
					}
					else
					{
						returnObj = NewReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
			}
		}

		return returnObj;
	}
}
