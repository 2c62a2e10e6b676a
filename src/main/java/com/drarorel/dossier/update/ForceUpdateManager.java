/*
 * Checks the server for an app update and shows a modal dialog only when the reply's updateStatus
 * equals FORCE_UPDATE. The dialog's confirm button starts UpdateAppService to download the APK.
 * doCheck launches an AsyncTask that fetches the update info off the main thread. onPostExecute
 * then parses the reply on the main thread, where the dialog can be shown with the stored Context.
 */
package com.drarorel.dossier.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateManager
{
	private static final String TAG = ForceUpdateManager.class.getSimpleName();
	/**
	 * Status codes compared against the server's updateStatus; only FORCE_UPDATE leads to any
	 * action in this class.
	 */
	public static int LATEST_VERSION = 0;
	public static int RECOMMEND_UPDATE = 1;
	public static int FORCE_UPDATE = 2;

	private Context context;

	public ForceUpdateManager(Context context)
	{
		this.context = context;
	}

	public void doCheck()
	{
		// 检查是否有新版本
		new CheckForceUpdate().execute();

	}

	private class CheckForceUpdate extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return HttpServese.checkUpdateInfo();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			LogUtil.d(TAG, "result:" + result);
			checkForceUpdate(result);
		}
	}

	private void checkForceUpdate(String result)
	{
		if (BaseJsonResult.isSuccessful(result))
		{
			try
			{
				final JSONObject versionData = new JSONObject(result).getJSONObject("obj");
				int forceUpdate = versionData.getInt("updateStatus");
				// A status of 0 or 1 shows nothing here; only 2 opens the dialog.
				if (forceUpdate == FORCE_UPDATE)
				{
					this.showForceUpdateDialog(versionData);
				}
			}
			catch (Exception e)
			{
				// 捕获所有异常, 在e.printstacetrace中打印log
				// clent的逻辑, 不能影响用户正常的使用
				e.printStackTrace();
			}
		}
	}

	private void showForceUpdateDialog(final JSONObject versionData) throws JSONException
	{
		// 获取绑定的版本地址
		final String downloadUrl = versionData.getString("url");
		DialogUtil.showModalDialog(context, versionData.getString("title"), versionData.getString("message"), "", "升级",
				new CommonDialogCallback()
				{
					@Override
					public void onOKButtonClick()
					{
						// The download URL read from the reply reaches the update service inside a
						// VersionInfo object, passed as an intent extra keyed "VersionInfo".
						VersionInfo versionInfo = new VersionInfo();
						versionInfo.setProductname("medchart_for_android");
						versionInfo.setApk_path(downloadUrl);
						Intent updateIntent = new Intent(context, UpdateAppService.class);
						updateIntent.putExtra("VersionInfo", versionInfo);
						context.startService(updateIntent);

						ToastWrapper.showText("开始下载...");
					}

					@Override
					public void onCancelButtonClick()
					{
						// 不需要做任何的反应.
						// 最普通的模态dialog
					}
				});

	}


}
